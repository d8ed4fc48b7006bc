/*
 * Wraps a quick action's layout and default values in read and write operations on the shared
 * records table. Each class captures its request, plus its data for writes, at construction and
 * does its work later in read or write, through CaseDatabaseHelper's JSON helpers. A read finds
 * only what the matching write stored under the same kind and quick action name. It returns null
 * when nothing was stored.
 */
package com.salesforce.android.cases.core.internal.local;

import android.database.sqlite.SQLiteDatabase;

import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.database.DatabaseReadOperation;
import com.salesforce.android.database.DatabaseWriteOperation;

import static com.salesforce.android.cases.core.internal.local.CaseDatabaseHelper.readRecord;
import static com.salesforce.android.cases.core.internal.local.CaseDatabaseHelper.writeRecord;

/**
 * Reads and writes of the create-case quick action's layout and default values, by action name.
 */
final class CaseLayoutOperation {
    /**
     * Kind values for the records table; they keep the layout and the default values of the same
     * action name in separate rows.
     */
    private static final String CASE_LAYOUT = "case_layout";
    private static final String DEFAULT_VALUES = "default_values";

    private CaseLayoutOperation() {
    }

    static class ReadCaseLayout implements DatabaseReadOperation<CaseLayoutData> {
        private final CreateCaseQuickActionRequest request;

        ReadCaseLayout(CreateCaseQuickActionRequest request) {
            this.request = request;
        }

        @Override
        public CaseLayoutData read(SQLiteDatabase db) {
            // Keyed by the action name alone, so two requests naming the same action share one
            // stored layout.
            return readRecord(db, CASE_LAYOUT, request.getQuickActionName(), CaseLayoutData.class);
        }
    }

    static class WriteCaseLayout implements DatabaseWriteOperation {
        private final CreateCaseQuickActionRequest request;
        private final CaseLayoutData data;

        WriteCaseLayout(CreateCaseQuickActionRequest request, CaseLayoutData data) {
            this.request = request;
            this.data = data;
        }

        @Override
        public void write(SQLiteDatabase db) {
            // Replaces any layout stored earlier for this action name.
            writeRecord(db, CASE_LAYOUT, request.getQuickActionName(), data);
        }
    }

    static class ReadCaseLayoutDefaultValues implements DatabaseReadOperation<DefaultValues> {
        private final DefaultValuesRequest request;

        ReadCaseLayoutDefaultValues(DefaultValuesRequest request) {
            this.request = request;
        }

        @Override
        public DefaultValues read(SQLiteDatabase db) {
            // Returns null until WriteCaseLayoutDefaultValues has stored values for this action
            // name, or after the cache was cleared.
            return readRecord(db, DEFAULT_VALUES, request.getQuickActionName(), DefaultValues.class);
        }
    }

    static class WriteCaseLayoutDefaultValues implements DatabaseWriteOperation {
        private final DefaultValuesRequest request;
        private final DefaultValues data;

        WriteCaseLayoutDefaultValues(DefaultValuesRequest request, DefaultValues data) {
            this.request = request;
            this.data = data;
        }

        @Override
        public void write(SQLiteDatabase db) {
            // Overwrites the previous default values stored for the action.
            writeRecord(db, DEFAULT_VALUES, request.getQuickActionName(), data);
        }
    }
}
