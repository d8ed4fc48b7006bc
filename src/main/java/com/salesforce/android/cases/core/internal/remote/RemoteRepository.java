/*
 * Forwards each case operation (creating a case, loading details, feeds, lists, list views,
 * communities, layout data, default values and list view descriptions, posting comments and
 * clearing the cache) to an internal HTTP service and returns that service's Async result
 * unchanged. The only work done here is the connectivity check, which asks Android's
 * ConnectivityManager for the active network. Instances come from Builder, whose build() creates a
 * default internal service from the context and CaseConfiguration when none is present. The class
 * implements the fetchsave HttpService interface but delegates to a different type with the same
 * simple name in the cases internal http package, which is why that type is always written fully
 * qualified.
 */
package com.salesforce.android.cases.core.internal.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.salesforce.android.cases.core.CaseConfiguration;
import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.model.CommentPost;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.model.CreateCaseRecordResult;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.cases.core.model.ListView;
import com.salesforce.android.cases.core.model.ListViewDescribe;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.cases.core.requests.CaseListRequest;
import com.salesforce.android.cases.core.requests.CommentPostRequest;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.cases.core.requests.CreateCaseRecordRequest;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.cases.core.requests.ListViewDescribeRequest;
import com.salesforce.android.service.common.fetchsave.internal.http.HttpService;
import com.salesforce.android.service.common.utilities.control.Async;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Backend Service built to fetch data from an external source.
 */
public class RemoteRepository implements HttpService {

    /**
     * Used only by isConnected to look up the connectivity system service.
     */
    private final Context mContext;
    /**
     * This is the delegate for every request method here; it is not the interface this class
     * implements, despite the shared simple name.
     */
    private com.salesforce.android.cases.core.internal.http.HttpService httpService;

    /**
     * The service is taken from the builder and checked before anything else is assigned. Going
     * through Builder.build() always fills it first; passing a builder that never ran build()
     * fails here with IllegalStateException.
     */
    public RemoteRepository(Builder builder) {
        httpService = builder.getHttpService();
        if (httpService == null) {
            throw new IllegalStateException("HttpService cannot be null.");
        }
        mContext = builder.context;
    }

    /**
     * Only captures the context and configuration; nothing is created until build() runs.
     */
    public static Builder builder(Context context, CaseConfiguration config) {
        return new Builder(context, config);
    }

    /**
     * Delegated entirely; what is cleared is decided by the internal service.
     */
    public void clearCache() {
        httpService.clearCache();
    }

    public Async<CreateCaseRecordResult> createCase(CreateCaseRecordRequest request) {
        return httpService.createCase(request);
    }

    public Async<CaseDetailRecord> getCaseDetail(CaseDetailRequest request) {
        return httpService.getCaseDetail(request);
    }

    public Async<CaseFeed> getCaseFeed(CaseFeedRequest request) {
        return httpService.getCaseFeed(request);
    }

    public Async<List<CaseListRecord>> getCaseList(CaseListRequest request) {
        return httpService.getCaseList(request);
    }

    public Async<List<ListView>> getCaseListViews() {
        return httpService.getCaseListViews();
    }

    public Async<List<Community>> getCommunities() {
        return httpService.getCommunities();
    }

    public Async<CaseLayoutData> getCreateCaseLayoutData(CreateCaseQuickActionRequest request) {
        return httpService.getCreateCaseLayoutData(request);
    }

    public Async<DefaultValues> getDefaultValues(DefaultValuesRequest request) {
        return httpService.getDefaultValues(request);
    }

    public Async<ListViewDescribe> getListViewDescribe(ListViewDescribeRequest request) {
        return httpService.getListViewDescribe(request);
    }

    /**
     * Reports false when there is no active network at all, because getActiveNetworkInfo returns
     * null then, and otherwise reports the active network's own connected state.
     */
    @Override
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public Async<CommentPost> postComment(CommentPostRequest request) {
        return httpService.postComment(request);
    }

    public static class Builder {

        private final Context context;
        private final CaseConfiguration configuration;
        private com.salesforce.android.cases.core.internal.http.HttpService httpService;

        Builder(Context context, CaseConfiguration config) {
            this.context = context;
            this.configuration = config;
        }

        /**
         * The default internal service is created only when none was set, so a later build() on
         * the same builder reuses the first service. The checked security exceptions are passed on
         * to the caller.
         */
        public RemoteRepository build() throws NoSuchAlgorithmException, KeyManagementException {
            if (httpService == null) {
                httpService = com.salesforce.android.cases.core.internal.http.HttpService.builder(context,
                        configuration).build();
            }
            return new RemoteRepository(this);
        }

        /**
         * Package-private accessor read by the RemoteRepository constructor; it returns null until
         * build() has run.
         */
        com.salesforce.android.cases.core.internal.http.HttpService getHttpService() {
            return httpService;
        }
    }
}
