// Stands in for the Salesforce Service SDK's database write operation (not served); the member is
// what the cases core's write operations implement.
package com.salesforce.android.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * One write of a DatabaseWriteJob.
 */
public interface DatabaseWriteOperation {
    void write(SQLiteDatabase db);
}
