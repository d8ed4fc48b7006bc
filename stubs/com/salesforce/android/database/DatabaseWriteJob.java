// Stands in for the Salesforce Service SDK's DatabaseWriteJob (not served); only the members the
// cases core's CaseDatabase calls, written from those calls.
package com.salesforce.android.database;

import android.database.sqlite.SQLiteDatabase;

import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its operations in one transaction; the returned Async completes, or carries the error and
 * nothing of the job is kept.
 */
public class DatabaseWriteJob {
    private final List<DatabaseWriteOperation> operations;

    private DatabaseWriteJob(Builder builder) {
        operations = builder.operations;
    }

    private Async<Void> run(DatabaseService service) {
        BasicAsync<Void> async = BasicAsync.create();
        SQLiteDatabase db = service.getWritableDatabase();
        db.beginTransaction();
        try {
            for (DatabaseWriteOperation operation : operations) {
                operation.write(db);
            }
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            async.setError(e);
        } finally {
            db.endTransaction();
        }
        async.complete();
        return async;
    }

    public static class Builder {
        private final List<DatabaseWriteOperation> operations = new ArrayList<>();

        public Builder addOperation(DatabaseWriteOperation operation) {
            operations.add(operation);
            return this;
        }

        public Async<Void> submit(DatabaseService service) {
            return new DatabaseWriteJob(this).run(service);
        }
    }
}
