package com.salesforce.android.cases.core.internal.local;

import android.content.Context;

import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.cases.core.model.ListViewDescribe;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.cases.core.requests.CaseListRequest;
import com.salesforce.android.cases.core.requests.CommunitiesListRequest;
import com.salesforce.android.cases.core.requests.CommunityIdRequest;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.cases.core.requests.ListViewDescribeRequest;
import com.salesforce.android.cases.core.requests.ListViewRequest;
import com.salesforce.android.database.DatabaseReadJob;
import com.salesforce.android.database.DatabaseService;
import com.salesforce.android.database.DatabaseWriteJob;
import com.salesforce.android.service.common.http.AuthenticatedUser;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;
import com.salesforce.android.service.common.utilities.validation.Arguments;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Database access layer which translates API calls to the appropriate calls against the underlying database.
 */
public class CaseDatabase implements LocalRepository {

    /**
     * Every read and write below goes through this single service, which is chosen once in
     * Builder.build().
     */
    private final DatabaseService databaseService;

    /**
     * This is only reachable through Builder, whose build() sets databaseService before calling
     * it.
     */
    private CaseDatabase(Builder builder) {
        this.databaseService = builder.databaseService;
    }

    /**
     * Clears the cached data of the current user.
     */
    @Override
    public void clearCache() {
        // This delegates to the service, which was built for the user given to Builder.forUser, or
        // for a null user id.
        databaseService.clearCacheForCurrentUser();
    }

    /**
     * Returns an asynchronous object for executing and collecting the results of {@link CaseDetailRecord} reading operation in the database.
     *
     * @param request The {@link CaseDetailRequest} used for reading records from the database
     * @return an asynchronous object for executing and collecting the results of {@link CaseDetailRecord} reading operation in the database.
     */
    @Override
    public Async<CaseDetailRecord> getCaseDetail(CaseDetailRequest request) {
        // Each read is a job with one operation. Nothing is read before this returns; the record
        // arrives through the returned Async.
        return DatabaseReadJob.builder(CaseDetailRecord.class)
                              .addOperation(new CaseOperation.ReadCaseDetail(request))
                              .submit(databaseService);
    }

    @Override
    public Async<CaseFeed> getCaseFeed(CaseFeedRequest request) {
        return DatabaseReadJob.builder(CaseFeed.class)
                              .addOperation(new CaseOperation.ReadCaseFeed(request))
                              .submit(databaseService);
    }

    @Override
    public Async<Map<String, Boolean>> getCaseHiddenStatus() {
        // A parameterized type such as Map<String, Boolean> has no Class literal, so the generic
        // Builder constructor is used instead of builder(Class).
        return new DatabaseReadJob.Builder<Map<String, Boolean>>()
                .addOperation(new CaseOperation.ReadCaseHiddenStatus())
                .submit(databaseService);
    }

    /**
     * Returns an asynchronous object for reading the map of case ids to their last read dates from the database.
     *
     * @return an asynchronous object for executing and collecting the results of {@link Map} reading operation in the database.
     */
    @Override
    public Async<Map<String, Date>> getCaseLastReadDates() {
        // This reads the values that setCaseLastReadDate writes one case at a time, returned as a
        // map from case id to date.
        return new DatabaseReadJob.Builder<Map<String, Date>>()
                .addOperation(new CaseOperation.ReadCaseLastReadDates())
                .submit(databaseService);
    }

    /**
     * Returns an asynchronous object for executing and collecting the results of {@link CaseLayoutData} reading operation in the database.
     *
     * @param request The {@link CreateCaseQuickActionRequest} to be used in {@link CaseLayoutOperation.ReadCaseLayout}.
     * @return an asynchronous object for executing and collecting the results of {@link CaseLayoutData} reading operation in the database.
     * @see CaseLayoutOperation.ReadCaseLayout
     */
    @Override
    public Async<CaseLayoutData> getCaseLayoutData(CreateCaseQuickActionRequest request) {
        return DatabaseReadJob.builder(CaseLayoutData.class)
                              .addOperation(new CaseLayoutOperation.ReadCaseLayout(request))
                              .submit(databaseService);
    }

    /**
     * Returns an asynchronous object for executing and collecting the results of {@link List} of {@link CaseListRecord} reading operation in the database.
     *
     * @param request The {@link CaseListRequest}; not used for reading.
     * @return an asynchronous object for executing and collecting the results of {@link List} of {@link CaseListRecord} reading operation in the database.
     * @see CaseOperation.ReadCaseList
     */
    @Override
    public Async<List<CaseListRecord>> getCaseList(CaseListRequest request) {
        // The request is never passed to the operation, so every CaseListRequest reads the same
        // stored list.
        return new DatabaseReadJob.Builder<List<CaseListRecord>>()
                .addOperation(new CaseOperation.ReadCaseList())
                .submit(databaseService);
    }

    /**
     * @return an asynchronous object for executing and collecting the results of {@link List} of {@link Community} reading operation in the database.
     */
    @Override
    public Async<List<Community>> getCommunities() {
        // The communities read takes no request, so there is a single stored list.
        return new DatabaseReadJob.Builder<List<Community>>()
                .addOperation(new CommunityOperation.ReadCommunities())
                .submit(databaseService);
    }

    /**
     * @param request Community Id request.
     * @return an asynchronous object for executing the result of a {@link String} reading operation in the database.
     * @see CommunityOperation.GetCommunityId
     */
    @Override
    public Async<String> getCommunityId(CommunityIdRequest request) {
        return DatabaseReadJob.builder(String.class)
                              .addOperation(new CommunityOperation.GetCommunityId(request))
                              .submit(databaseService);
    }

    /**
     * @param request Request for the {@link DefaultValues}.
     * @return an asynchronous object for executing and collecting the results of {@link DefaultValues} reading operation in the database.
     */
    @Override
    public Async<DefaultValues> getDefaultValues(DefaultValuesRequest request) {
        return DatabaseReadJob.builder(DefaultValues.class)
                              .addOperation(new CaseLayoutOperation.ReadCaseLayoutDefaultValues(request))
                              .submit(databaseService);
    }

    /**
     * @param request Request for retrieving {@link ListViewDescribe} record.
     * @return an asynchronous object for executing the result of {@link ListViewDescribe} reading operation in the database.
     */
    @Override
    public Async<ListViewDescribe> getListViewDescribe(ListViewDescribeRequest request) {
        return DatabaseReadJob.builder(ListViewDescribe.class)
                              .addOperation(new ListViewOperation.ReadListViewDescribe(request))
                              .submit(databaseService);
    }

    /**
     * Returns the stored list view id.
     *
     * @return an asynchronous object for executing and collecting the results of {@link String} reading operation in the database.
     */
    @Override
    public Async<String> getListViewId(ListViewRequest request) {
        // The id and the label are separate operations; storeListViewId and storeListViewLabel
        // each write only one of them.
        return DatabaseReadJob.builder(String.class)
                              .addOperation(new ListViewOperation.ReadListViewId(request))
                              .submit(databaseService);
    }

    /**
     * Returns the stored list view label.
     *
     * @return an asynchronous object for executing and collecting the results of {@link String} reading operation in the database.
     */
    @Override
    public Async<String> getListViewLabel(ListViewRequest request) {
        return DatabaseReadJob.builder(String.class)
                              .addOperation(new ListViewOperation.ReadListViewLabel(request))
                              .submit(databaseService);
    }

    /**
     * Inserts the CaseDetail into the database.
     *
     * @param request The {@link CaseDetailRequest} used as the key
     * @param data    The {@link CaseDetailRecord} to be stored
     * @return an asynchronous object for executing and collecting the results of void writing operation in the database.
     */
    @Override
    public Async<Void> setCaseDetail(CaseDetailRequest request, CaseDetailRecord data) {
        // Writes are also single-operation jobs. The Async carries no value, only completion of
        // the submitted job.
        return new DatabaseWriteJob.Builder()
                .addOperation(new CaseOperation.WriteCaseDetail(request, data))
                .submit(databaseService);
    }

    /**
     * Inserts the CaseFeed into the database.
     *
     * @param request The {@link CaseFeedRequest} used as the key
     * @param data    The {@link CaseFeed} to be stored
     * @return an asynchronous object for executing and collecting the results of void writing operation in the database.
     */
    @Override
    public Async<Void> setCaseFeed(CaseFeedRequest request, CaseFeed data) {
        return new DatabaseWriteJob.Builder()
                .addOperation(new CaseOperation.WriteCaseFeed(request, data))
                .submit(databaseService);
    }

    @Override
    public Async<Void> setCaseHidden(String caseId, boolean hidden) {
        // The hidden flag is stored per case id and read back for all cases at once by
        // getCaseHiddenStatus.
        return new DatabaseWriteJob.Builder()
                .addOperation(new CaseOperation.WriteCaseHiddenStatus(caseId, hidden))
                .submit(databaseService);
    }

    /**
     * Updates a case's last read date in the database.
     *
     * @return an asynchronous object for executing and collecting the results of void writing operation in the database.
     */
    @Override
    public Async<Void> setCaseLastReadDate(String caseId, Date lastReadDate) {
        return new DatabaseWriteJob.Builder()
                .addOperation(new CaseOperation.WriteCaseLastReadDate(caseId, lastReadDate))
                .submit(databaseService);
    }

    /**
     * Inserts the {@link CaseLayoutData} into the database.
     *
     * @param request {@link CreateCaseQuickActionRequest} used for inserting data into the database.
     * @param data    {@link CaseLayoutData} to be written to the database.
     * @return an asynchronous object for executing and collecting the results of void writing operation in the database.
     * @see CaseLayoutOperation.WriteCaseLayout
     */
    @Override
    public Async<Void> setCaseLayoutData(CreateCaseQuickActionRequest request, CaseLayoutData data) {
        return new DatabaseWriteJob.Builder()
                .addOperation(new CaseLayoutOperation.WriteCaseLayout(request, data))
                .submit(databaseService);
    }

    /**
     * Inserts the {@link List} of {@link CaseListRecord} into the database.
     *
     * @param request {@link CaseListRequest}; not used for writing.
     * @param data    The {@link List} of {@link CaseListRecord} to be stored.
     * @return an asynchronous object for executing and collecting the results of void writing operation in the database.
     * @see CaseOperation.WriteCaseList
     */
    @Override
    public Async<Void> setCaseList(CaseListRequest request, List<CaseListRecord> data) {
        // The request is dropped here as well, so this write is not keyed by request and matches
        // getCaseList.
        return new DatabaseWriteJob.Builder()
                .addOperation(new CaseOperation.WriteCaseList(data))
                .submit(databaseService);
    }

    /**
     * Inserts the given {@link List} of {@link Community} into the database.
     *
     * @param request {@link CommunitiesListRequest}; not used for writing.
     * @param data    The {@link List} of {@link Community} to be inserted into the database.
     * @return an asynchronous object for executing and collecting the results of void writing operation in the database.
     * @see CommunityOperation.WriteCommunities
     */
    @Override
    public Async<Void> setCommunities(CommunitiesListRequest request, List<Community> data) {
        // Like setCaseList, the request is not passed on; the stored communities are not keyed by
        // it.
        return new DatabaseWriteJob.Builder()
                .addOperation(new CommunityOperation.WriteCommunities(data))
                .submit(databaseService);
    }

    /**
     * Inserts the {@link DefaultValues} into database.
     *
     * @param request {@link DefaultValuesRequest} used to insert into the database.
     * @param data    {@link DefaultValues} to be stored.
     * @return an asynchronous object for executing and collecting the results of void writing operation in the database.
     * @see CaseLayoutOperation.WriteCaseLayoutDefaultValues
     */
    @Override
    public Async<Void> setDefaultValues(DefaultValuesRequest request, DefaultValues data) {
        return new DatabaseWriteJob.Builder()
                .addOperation(new CaseLayoutOperation.WriteCaseLayoutDefaultValues(request, data))
                .submit(databaseService);
    }

    @Override
    public Async<Void> setListViewDescribe(ListViewDescribeRequest request, ListViewDescribe data) {
        return new DatabaseWriteJob.Builder()
                .addOperation(new ListViewOperation.WriteListViewDescribe(request, data))
                .submit(databaseService);
    }

    @Override
    public Async<Void> storeCommunityId(CommunityIdRequest request, String data) {
        // This completes at once and submits no database job, so this method does not write the
        // given id.
        return BasicAsync.immediate();
    }

    @Override
    public Async<Void> storeListViewId(ListViewRequest request, String listViewId) {
        return new DatabaseWriteJob.Builder()
                .addOperation(new ListViewOperation.WriteListViewId(request, listViewId))
                .submit(databaseService);
    }

    @Override
    public Async<Void> storeListViewLabel(ListViewRequest request, String listViewLabel) {
        return new DatabaseWriteJob.Builder()
                .addOperation(new ListViewOperation.WriteListViewLabel(request, listViewLabel))
                .submit(databaseService);
    }

    /**
     * with(Context) is required. forUser and databaseService are optional.
     */
    public static class Builder {

        Context context;
        AuthenticatedUser authUser;
        DatabaseService databaseService;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder forUser(AuthenticatedUser authenticatedUser) {
            this.authUser = authenticatedUser;
            return this;
        }

        /**
         * This is package-private, so only code in this package can supply a ready service. When
         * set, build() uses it instead of creating one from the context and user.
         */
        Builder databaseService(DatabaseService dbService) {
            this.databaseService = dbService;
            return this;
        }

        public CaseDatabase build() {
            // The context is checked even when a service was injected, so build() always needs
            // with(Context) first.
            Arguments.checkNotNull(context);

            // Without forUser, the service is built with a null user id rather than failing here.
            final String userId = authUser == null ? null : authUser.getUserId();

            // The created service is stored back on the Builder. A second build() on the same
            // Builder therefore reuses it, and both CaseDatabase instances share one service.
            if (databaseService == null) {
                databaseService = DatabaseService.builder()
                                                 .with(context)
                                                 .forUser(userId)
                                                 .databaseHelper(new CaseDatabaseHelper())
                                                 .build();
            }

            // The new instance copies the service reference, so later changes to this Builder do
            // not affect it.
            return new CaseDatabase(this);
        }
    }
}
