// Stands in for the Salesforce Service SDK's database read operation (not served); the member is
// what the cases core's read operations implement.
package com.salesforce.android.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * One read of a DatabaseReadJob; null means nothing is stored.
 */
public interface DatabaseReadOperation<T> {
    T read(SQLiteDatabase db);
}
