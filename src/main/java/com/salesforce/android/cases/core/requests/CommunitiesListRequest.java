/*
 * Fetch request for the community list; it carries no parameters of its own, only the flags
 * inherited from FetchSaveRequest.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

/**
 * Request to fetch the list of communities.
 */
public class CommunitiesListRequest extends FetchSaveRequest {

    /**
     * Accepts any FetchSaveRequestBuilder, raw-typed, because there are no subclass fields to
     * copy.
     */
    CommunitiesListRequest(com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest.FetchSaveRequestBuilder builder) {
        super(builder);
    }

    /**
     * Turns on caching and returning cached results, and leaves returning intermediate results at
     * whatever the base builder defaults to.
     */
    public static CommunitiesListRequest create() {
        return new CommunitiesListRequestBuilder()
                .returnCachedResults(true)
                .cacheResults(true)
                .build();
    }

    public static class CommunitiesListRequestBuilder
            extends com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest.FetchSaveRequestBuilder<CommunitiesListRequestBuilder> {
        @Override
        protected CommunitiesListRequestBuilder getThis() {
            return this;
        }

        public CommunitiesListRequest build() {
            return new CommunitiesListRequest(this);
        }
    }
}
