// Stands in for the Salesforce Service SDK's DatabaseService (not served); only the members the
// cases core's CaseDatabase and the jobs call, written from those calls.
package com.salesforce.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One SQLite store per user, laid out by a DatabaseHelper. Jobs submitted to it run on the
 * caller's thread.
 */
public class DatabaseService {
    private final DatabaseHelper databaseHelper;
    private final SQLiteOpenHelper openHelper;

    private DatabaseService(Builder builder) {
        databaseHelper = builder.databaseHelper;
        String name = builder.userId == null
                ? databaseHelper.getDatabaseName()
                : databaseHelper.getDatabaseName() + "_" + builder.userId;
        openHelper = new SQLiteOpenHelper(builder.context, name + ".db", null, databaseHelper.getVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                databaseHelper.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                databaseHelper.onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Removes the cached data of the user this service was built for. */
    public void clearCacheForCurrentUser() {
        databaseHelper.clearCache(openHelper.getWritableDatabase());
    }

    SQLiteDatabase getReadableDatabase() {
        return openHelper.getReadableDatabase();
    }

    SQLiteDatabase getWritableDatabase() {
        return openHelper.getWritableDatabase();
    }

    public static class Builder {
        private Context context;
        private String userId;
        private DatabaseHelper databaseHelper;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder forUser(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder databaseHelper(DatabaseHelper databaseHelper) {
            this.databaseHelper = databaseHelper;
            return this;
        }

        public DatabaseService build() {
            return new DatabaseService(this);
        }
    }
}
