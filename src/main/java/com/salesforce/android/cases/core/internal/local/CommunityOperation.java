/*
 * Stores the community list as a single JSON row of the records table and reads it back whole.
 * GetCommunityId reads that same row, so it finds only communities written by WriteCommunities.
 * After clearCache it returns null until the list is written again.
 */
package com.salesforce.android.cases.core.internal.local;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.reflect.TypeToken;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.requests.CommunityIdRequest;
import com.salesforce.android.database.DatabaseReadOperation;
import com.salesforce.android.database.DatabaseWriteOperation;

import java.lang.reflect.Type;
import java.util.List;

import static com.salesforce.android.cases.core.internal.local.CaseDatabaseHelper.readRecord;
import static com.salesforce.android.cases.core.internal.local.CaseDatabaseHelper.writeRecord;

/**
 * Reads and writes of the one stored list of communities; a community's id is looked up in it by
 * site URL.
 */
final class CommunityOperation {
    private static final String COMMUNITIES = "communities";
    /**
     * Element type used to parse the stored JSON back into a list of Community; it is built once
     * and shared by both readers.
     */
    private static final Type COMMUNITY_LIST = new TypeToken<List<Community>>() {
    }.getType();

    private CommunityOperation() {
    }

    static class ReadCommunities implements DatabaseReadOperation<List<Community>> {
        @Override
        public List<Community> read(SQLiteDatabase db) {
            return readRecord(db, COMMUNITIES, "", COMMUNITY_LIST);
        }
    }

    static class WriteCommunities implements DatabaseWriteOperation {
        private final List<Community> data;

        WriteCommunities(List<Community> data) {
            this.data = data;
        }

        @Override
        public void write(SQLiteDatabase db) {
            // Replaces the whole stored list under the same kind and key that both readers use.
            writeRecord(db, COMMUNITIES, "", data);
        }
    }

    /** The id of the stored community whose site URL is the request's, or null. */
    static class GetCommunityId implements DatabaseReadOperation<String> {
        private final CommunityIdRequest request;

        GetCommunityId(CommunityIdRequest request) {
            this.request = request;
        }

        @Override
        public String read(SQLiteDatabase db) {
            List<Community> communities = readRecord(db, COMMUNITIES, "", COMMUNITY_LIST);
            if (communities != null) {
                for (Community community : communities) {
                    // Exact string comparison: a URL that differs only by a trailing slash or
                    // letter case does not match. The request URL is the receiver, so it must not
                    // be null, while a community without a site URL is just passed over. The first
                    // match wins.
                    if (request.getCommunityUrl().equals(community.getSiteUrl())) {
                        return community.getId();
                    }
                }
            }
            return null;
        }
    }
}
