package com.salesforce.android.cases.core.internal.operations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.salesforce.android.cases.core.internal.http.util.CaseConstants;
import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.internal.util.StringUtils;
import com.salesforce.android.cases.core.model.CaseListFeedRecord;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.requests.CaseListRequest;
import com.salesforce.android.service.common.http.AuthenticatedUser;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.functional.Function;

import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.salesforce.android.service.common.utilities.control.BasicAsync.immediate;

/**
 * Fetches the case list and sets each record's unread and hidden flags from locally stored
 * per-case data. This happens for cached and remote results alike.
 */
public class GetCaseListOp extends CaseFetchSaveOperation<CaseListRequest, List<CaseListRecord>> {
    @NonNull
    final AuthenticatedUser mAuthenticatedUser;

    /**
     * Accepts a null LocalRepository. In that case the two status functions skip their stored-data
     * lookups.
     */
    GetCaseListOp(@NonNull CaseListRequest request, @Nullable LocalRepository localRepository, @NonNull RemoteRepository remoteRepository, @NonNull AuthenticatedUser authenticatedUser) {
        super(request, localRepository, remoteRepository);
        mAuthenticatedUser = authenticatedUser;
    }

    @Override
    protected String getOfflineExceptionMessage() {
        return "Cannot Get Case List, Offline";
    }

    @Override
    protected Async<List<CaseListRecord>> fetchFromLocalRepository(@NonNull LocalRepository localRepository, @NonNull CaseListRequest request) {
        // Unread must be set before hidden, because the hidden step reads isUnread() to decide
        // whether to unhide a case.
        return localRepository.getCaseList(request)
                .chain(new SetUnreadStatusFunction())
                .chain(new SetHiddenStatusFunction());
    }

    @Override
    protected Async<List<CaseListRecord>> fetchFromRemoteRepository(@NonNull RemoteRepository remoteRepository, @NonNull CaseListRequest request) {
        // Same order as the local path, so cached and remote lists get their flags the same way.
        return remoteRepository.getCaseList(request)
                .chain(new SetUnreadStatusFunction())
                .chain(new SetHiddenStatusFunction());
    }

    @Override
    protected Async<Void> storeInLocalRepository(@NonNull LocalRepository localRepository, @NonNull CaseListRequest request, @NonNull List<CaseListRecord> records) {
        return localRepository.setCaseList(request, records);
    }

    /**
     * Applies stored hidden flags by case id. A record whose id is not in the map keeps its
     * current flag.
     */
    private class SetHiddenStatusFunction implements Function<List<CaseListRecord>, Async<List<CaseListRecord>>> {
        @Override
        public Async<List<CaseListRecord>> apply(List<CaseListRecord> records) {
            return retrieveHidden(records);
        }

        @NonNull
        private Async<List<CaseListRecord>> retrieveHidden(@NonNull final List<CaseListRecord> records) {
            if (mLocalRepository == null) {
                return immediate();
            }

            return mLocalRepository.getCaseHiddenStatus()
                    .chain(new Function<Map<String, Boolean>, Async<List<CaseListRecord>>>() {
                        @Override
                        public Async<List<CaseListRecord>> apply(Map<String, Boolean> hiddenStatuses) {
                            for (CaseListRecord record : records) {
                                String recordId = record.getId();
                                if (hiddenStatuses.containsKey(recordId)){
                                    // A case stored as hidden that now has unread activity is
                                    // unhidden in storage. Its in-memory hidden flag is not
                                    // changed on this pass.
                                    if (hiddenStatuses.get(recordId)) {
                                        if(record.isUnread()) {
                                            if (StringUtils.isNotEmpty(record.getId())) {
                                                // The result of setCaseHidden is not waited on.
                                                mLocalRepository.setCaseHidden(record.getId(), false);
                                            }
                                        } else {
                                            record.setHidden(true);
                                        }
                                    } else {
                                        record.setHidden(false);
                                    }
                                }
                            }
                            // Records are changed in place and the same list is returned.
                            return immediate(records);
                        }
                    });
        }
    }

            /**
             * Sets each record's unread flag from the last-read dates stored per case id.
             */
            private class SetUnreadStatusFunction implements Function<List<CaseListRecord>, Async<List<CaseListRecord>>> {
        @Override
        public Async<List<CaseListRecord>> apply(List<CaseListRecord> records) {
            return retrieveLastReadDate(records);
        }

        /**
         * Unread only when the latest feed entry was modified strictly after the last read and was
         * written by someone other than the signed-in user. For example, with a read at 10:00, an
         * entry at 10:05 by another user gives true. An entry at 10:00, or one by this user, gives
         * false.
         */
        private boolean isUnread(@NonNull CaseListRecord record, @NonNull Date lastReadDate) {
            CaseListFeedRecord latestFeedRecord = record.getLatestFeedRecord();
            if (latestFeedRecord != null) {
                Date lastModifiedDate = latestFeedRecord.getLastModifiedDate();
                if (lastModifiedDate != null) {
                    if (!lastModifiedDate.after(lastReadDate)) {
                        return false;
                    }

                    String latestFeedAuthorId = latestFeedRecord.getCreatedById();
                    // An entry with no author id is never counted as unread.
                    if (latestFeedAuthorId == null || latestFeedAuthorId.isEmpty()) {
                        return false;
                    }

                    return !mAuthenticatedUser.getUserId().equals(latestFeedAuthorId);
                }
            }
            return false;
        }

        @NonNull
        private Async<List<CaseListRecord>> retrieveLastReadDate(@NonNull final List<CaseListRecord> records) {
            if (mLocalRepository == null) {
                return immediate();
            }

            return mLocalRepository.getCaseLastReadDates()
                    .chain(new Function<Map<String, Date>, Async<List<CaseListRecord>>>() {
                        @Override
                        public Async<List<CaseListRecord>> apply(Map<String, Date> lastReadDates) {
                            for (CaseListRecord record : records) {
                                String recordId = record.getId();
                                if (lastReadDates.containsKey(recordId)) {
                                    record.setUnread(isUnread(record, lastReadDates.get(recordId)));
                                } else {
                                    // Cases with no stored last-read date are compared against
                                    // CaseConstants.NO_DATE.
                                    record.setUnread(isUnread(record, CaseConstants.NO_DATE));
                                }
                            }
                            return immediate(records);
                        }
                    });
        }
    }
}
