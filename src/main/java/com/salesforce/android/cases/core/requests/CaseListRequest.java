/*
 * Wraps a query string in a fetch request.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

/**
 * Request to list cases for a given query.
 */
public class CaseListRequest extends FetchSaveRequest {

    private final String query;

    CaseListRequest(CaseListRequestBuilder builder) {
        super(builder);
        this.query = builder.query;
    }

    /**
     * The usual entry point, which turns on caching, returning cached results and returning
     * intermediate results. The base FetchSaveRequest then decides how these flags combine when
     * the list is served.
     */
    public static CaseListRequest create(String query) {
        return new CaseListRequestBuilder(query)
                .cacheResults(true)
                .returnCachedResults(true)
                .returnIntermediateResults(true)
                .build();
    }

    public String getQuery() {
        return query;
    }

    public static class CaseListRequestBuilder
            extends com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest.FetchSaveRequestBuilder<CaseListRequestBuilder> {
        private String query;

        /**
         * Self-reference that keeps inherited chained calls such as cacheResults(true) typed as
         * CaseListRequestBuilder, so build() is still reachable at the end of the chain.
         */
        @Override
        protected CaseListRequestBuilder getThis() {
            return this;
        }

        public CaseListRequestBuilder(String query) {
            this.query = query;
        }

        public CaseListRequest build() {
            return new CaseListRequest(this);
        }
    }
}
