// Stands in for the Salesforce Service SDK's database helper contract (not served); the members are
// what DatabaseService needs from the cases core's CaseDatabaseHelper.
package com.salesforce.android.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * The schema of one store: its name and version, how its tables are made and upgraded, and how its
 * cached data is removed.
 */
public interface DatabaseHelper {
    String getDatabaseName();

    int getVersion();

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    void clearCache(SQLiteDatabase db);
}
