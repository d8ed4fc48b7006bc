// Stands in for the Salesforce Service SDK's DatabaseReadJob (not served); only the members the
// cases core's CaseDatabase calls, written from those calls.
package com.salesforce.android.database;

import android.database.sqlite.SQLiteDatabase;

import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads through its operations in order; each non-null value read is a result of the returned
 * Async, a failure its error.
 */
public class DatabaseReadJob<T> {
    private final List<DatabaseReadOperation<? extends T>> operations;

    private DatabaseReadJob(Builder<T> builder) {
        operations = builder.operations;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>();
    }

    private Async<T> run(DatabaseService service) {
        BasicAsync<T> async = BasicAsync.create();
        try {
            SQLiteDatabase db = service.getReadableDatabase();
            for (DatabaseReadOperation<? extends T> operation : operations) {
                T value = operation.read(db);
                if (value != null) {
                    async.setResult(value);
                }
            }
        } catch (RuntimeException e) {
            async.setError(e);
        }
        async.complete();
        return async;
    }

    public static class Builder<T> {
        private final List<DatabaseReadOperation<? extends T>> operations = new ArrayList<>();

        public Builder<T> addOperation(DatabaseReadOperation<? extends T> operation) {
            operations.add(operation);
            return this;
        }

        public Async<T> submit(DatabaseService service) {
            return new DatabaseReadJob<>(this).run(service);
        }
    }
}
