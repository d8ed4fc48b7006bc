/*
 * Wraps each cached list-view value in a small read or write object that is handed an open
 * SQLiteDatabase and forwards to CaseDatabaseHelper's readRecord or writeRecord. Three kinds of
 * record are kept apart by a key name. The describe is keyed by list view id, while the id and the
 * label are both keyed by case list name. A read and a write of the same kind use the same key
 * name and the same request getter, so a read looks under exactly the key its write used. Each
 * object keeps only the request it was built with, plus the value for writes. The database always
 * comes from whoever runs it.
 */
package com.salesforce.android.cases.core.internal.local;

import android.database.sqlite.SQLiteDatabase;

import com.salesforce.android.cases.core.model.ListViewDescribe;
import com.salesforce.android.cases.core.requests.ListViewDescribeRequest;
import com.salesforce.android.cases.core.requests.ListViewRequest;
import com.salesforce.android.database.DatabaseReadOperation;
import com.salesforce.android.database.DatabaseWriteOperation;

import static com.salesforce.android.cases.core.internal.local.CaseDatabaseHelper.readRecord;
import static com.salesforce.android.cases.core.internal.local.CaseDatabaseHelper.writeRecord;

/**
 * Reads and writes of list views: the describe by list view id, the id and the label by case list
 * name.
 */
final class ListViewOperation {
    /**
     * These names are passed as the second argument of readRecord and writeRecord. The id and
     * label records share the case list name as their key, so only these names tell them apart.
     */
    private static final String LIST_VIEW_DESCRIBE = "list_view_describe";
    private static final String LIST_VIEW_ID = "list_view_id";
    private static final String LIST_VIEW_LABEL = "list_view_label";

    /**
     * Private, so the class serves only as a holder of the nested operations and is never
     * instantiated.
     */
    private ListViewOperation() {
    }

    static class ReadListViewDescribe implements DatabaseReadOperation<ListViewDescribe> {
        private final ListViewDescribeRequest request;

        ReadListViewDescribe(ListViewDescribeRequest request) {
            this.request = request;
        }

        @Override
        public ListViewDescribe read(SQLiteDatabase db) {
            // Looks up by list view id under LIST_VIEW_DESCRIBE and asks for a ListViewDescribe
            // back, the same name and key WriteListViewDescribe stores under.
            return readRecord(db, LIST_VIEW_DESCRIBE, request.getListViewId(), ListViewDescribe.class);
        }
    }

    static class WriteListViewDescribe implements DatabaseWriteOperation {
        private final ListViewDescribeRequest request;
        private final ListViewDescribe data;

        WriteListViewDescribe(ListViewDescribeRequest request, ListViewDescribe data) {
            this.request = request;
            this.data = data;
        }

        @Override
        public void write(SQLiteDatabase db) {
            writeRecord(db, LIST_VIEW_DESCRIBE, request.getListViewId(), data);
        }
    }

    static class ReadListViewId implements DatabaseReadOperation<String> {
        private final ListViewRequest request;

        ReadListViewId(ListViewRequest request) {
            this.request = request;
        }

        @Override
        public String read(SQLiteDatabase db) {
            // Keyed by case list name, as ReadListViewLabel is, but under a different name, so one
            // ListViewRequest can read back both the id and the label.
            return readRecord(db, LIST_VIEW_ID, request.getCaseListName(), String.class);
        }
    }

    static class WriteListViewId implements DatabaseWriteOperation {
        private final ListViewRequest request;
        private final String listViewId;

        WriteListViewId(ListViewRequest request, String listViewId) {
            this.request = request;
            this.listViewId = listViewId;
        }

        @Override
        public void write(SQLiteDatabase db) {
            // Stores the id under the case list name, the key ReadListViewId reads with.
            writeRecord(db, LIST_VIEW_ID, request.getCaseListName(), listViewId);
        }
    }

    static class ReadListViewLabel implements DatabaseReadOperation<String> {
        private final ListViewRequest request;

        ReadListViewLabel(ListViewRequest request) {
            this.request = request;
        }

        @Override
        public String read(SQLiteDatabase db) {
            return readRecord(db, LIST_VIEW_LABEL, request.getCaseListName(), String.class);
        }
    }

    static class WriteListViewLabel implements DatabaseWriteOperation {
        private final ListViewRequest request;
        private final String listViewLabel;

        WriteListViewLabel(ListViewRequest request, String listViewLabel) {
            this.request = request;
            this.listViewLabel = listViewLabel;
        }

        @Override
        public void write(SQLiteDatabase db) {
            writeRecord(db, LIST_VIEW_LABEL, request.getCaseListName(), listViewLabel);
        }
    }
}
