/*
 * Turns the case-related reads and writes into operation objects for the cases store. Detail, feed
 * and list are stored as JSON rows of the records table through readRecord and writeRecord, each
 * under its own kind and key, and clearCache drops them. Hidden flags and last read dates go to
 * case_status through writeCaseStatus, one column at a time. They are read back as maps keyed by
 * case id. Each operation captures its inputs at construction and touches the database only when
 * read or write is called.
 */
package com.salesforce.android.cases.core.internal.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.reflect.TypeToken;
import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.database.DatabaseReadOperation;
import com.salesforce.android.database.DatabaseWriteOperation;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.salesforce.android.cases.core.internal.local.CaseDatabaseHelper.COLUMN_CASE_ID;
import static com.salesforce.android.cases.core.internal.local.CaseDatabaseHelper.COLUMN_HIDDEN;
import static com.salesforce.android.cases.core.internal.local.CaseDatabaseHelper.COLUMN_LAST_READ_DATE;
import static com.salesforce.android.cases.core.internal.local.CaseDatabaseHelper.TABLE_CASE_STATUS;
import static com.salesforce.android.cases.core.internal.local.CaseDatabaseHelper.readRecord;
import static com.salesforce.android.cases.core.internal.local.CaseDatabaseHelper.writeCaseStatus;
import static com.salesforce.android.cases.core.internal.local.CaseDatabaseHelper.writeRecord;

/**
 * Reads and writes of cases: detail by case id, feed by community and case id, the one case list,
 * and the per-case hidden flags and last read dates.
 */
final class CaseOperation {
    /**
     * Kinds in the records table. The same key under different kinds never collides, because the
     * primary key includes the kind.
     */
    private static final String CASE_DETAIL = "case_detail";
    private static final String CASE_FEED = "case_feed";
    private static final String CASE_LIST = "case_list";

    private CaseOperation() {
    }

    /**
     * Feeds are fetched per community, so the key joins both ids. Example: community c1 and case
     * k7 give "c1/k7", so the same case in two communities is stored twice.
     */
    private static String feedKey(CaseFeedRequest request) {
        return request.getCommunityId() + "/" + request.getCaseId();
    }

    static class ReadCaseDetail implements DatabaseReadOperation<CaseDetailRecord> {
        private final CaseDetailRequest request;

        ReadCaseDetail(CaseDetailRequest request) {
            this.request = request;
        }

        @Override
        public CaseDetailRecord read(SQLiteDatabase db) {
            // Returns null when the detail of this case id was never written or the cache was
            // cleared.
            return readRecord(db, CASE_DETAIL, request.getCaseId(), CaseDetailRecord.class);
        }
    }

    static class WriteCaseDetail implements DatabaseWriteOperation {
        private final CaseDetailRequest request;
        private final CaseDetailRecord data;

        WriteCaseDetail(CaseDetailRequest request, CaseDetailRecord data) {
            this.request = request;
            this.data = data;
        }

        @Override
        public void write(SQLiteDatabase db) {
            // Replaces the stored detail of the same case id.
            writeRecord(db, CASE_DETAIL, request.getCaseId(), data);
        }
    }

    static class ReadCaseFeed implements DatabaseReadOperation<CaseFeed> {
        private final CaseFeedRequest request;

        ReadCaseFeed(CaseFeedRequest request) {
            this.request = request;
        }

        @Override
        public CaseFeed read(SQLiteDatabase db) {
            // Builds the key with the same feedKey as WriteCaseFeed, so a read finds the feed
            // written for the same community and case.
            return readRecord(db, CASE_FEED, feedKey(request), CaseFeed.class);
        }
    }

    static class WriteCaseFeed implements DatabaseWriteOperation {
        private final CaseFeedRequest request;
        private final CaseFeed data;

        WriteCaseFeed(CaseFeedRequest request, CaseFeed data) {
            this.request = request;
            this.data = data;
        }

        @Override
        public void write(SQLiteDatabase db) {
            writeRecord(db, CASE_FEED, feedKey(request), data);
        }
    }

    static class ReadCaseList implements DatabaseReadOperation<List<CaseListRecord>> {
        @Override
        public List<CaseListRecord> read(SQLiteDatabase db) {
            // Uses the same fixed key as WriteCaseList, so there is one stored case list, whatever
            // query produced it.
            return readRecord(db, CASE_LIST, "", new TypeToken<List<CaseListRecord>>() {
            }.getType());
        }
    }

    static class WriteCaseList implements DatabaseWriteOperation {
        private final List<CaseListRecord> data;

        WriteCaseList(List<CaseListRecord> data) {
            this.data = data;
        }

        @Override
        public void write(SQLiteDatabase db) {
            // Each write replaces the whole stored list; nothing is merged.
            writeRecord(db, CASE_LIST, "", data);
        }
    }

    /** Case id to hidden flag, for every case whose flag was set. */
    static class ReadCaseHiddenStatus implements DatabaseReadOperation<Map<String, Boolean>> {
        @Override
        public Map<String, Boolean> read(SQLiteDatabase db) {
            Map<String, Boolean> statuses = new HashMap<>();
            // Rows that carry only a last read date have hidden NULL and are skipped, so the map
            // holds only cases whose flag was written.
            Cursor cursor = db.query(TABLE_CASE_STATUS, new String[]{COLUMN_CASE_ID, COLUMN_HIDDEN},
                    COLUMN_HIDDEN + " IS NOT NULL", null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    // WriteCaseHiddenStatus stores 1 or 0; any non-zero value reads as true.
                    statuses.put(cursor.getString(0), cursor.getInt(1) != 0);
                }
            } finally {
                cursor.close();
            }
            // Empty, not null, when no flag was set.
            return statuses;
        }
    }

    static class WriteCaseHiddenStatus implements DatabaseWriteOperation {
        private final String caseId;
        private final boolean hidden;

        WriteCaseHiddenStatus(String caseId, boolean hidden) {
            this.caseId = caseId;
            this.hidden = hidden;
        }

        @Override
        public void write(SQLiteDatabase db) {
            // Only the hidden column changes; an existing last read date of the same case is kept.
            writeCaseStatus(db, caseId, COLUMN_HIDDEN, hidden ? 1 : 0);
        }
    }

    /** Case id to last read date, for every case read on this device. */
    static class ReadCaseLastReadDates implements DatabaseReadOperation<Map<String, Date>> {
        @Override
        public Map<String, Date> read(SQLiteDatabase db) {
            Map<String, Date> dates = new HashMap<>();
            Cursor cursor = db.query(TABLE_CASE_STATUS, new String[]{COLUMN_CASE_ID, COLUMN_LAST_READ_DATE},
                    COLUMN_LAST_READ_DATE + " IS NOT NULL", null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    // WriteCaseLastReadDate stores milliseconds since the epoch, so new
                    // Date(millis) gives back the same instant.
                    dates.put(cursor.getString(0), new Date(cursor.getLong(1)));
                }
            } finally {
                cursor.close();
            }
            // Empty, not null, when no case has a read date.
            return dates;
        }
    }

    static class WriteCaseLastReadDate implements DatabaseWriteOperation {
        private final String caseId;
        private final Date lastReadDate;

        WriteCaseLastReadDate(String caseId, Date lastReadDate) {
            this.caseId = caseId;
            this.lastReadDate = lastReadDate;
        }

        @Override
        public void write(SQLiteDatabase db) {
            // lastReadDate must not be null, since getTime is called on it; the hidden flag of the
            // same case is kept.
            writeCaseStatus(db, caseId, COLUMN_LAST_READ_DATE, lastReadDate.getTime());
        }
    }
}
