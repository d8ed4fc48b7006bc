/*
 * Fetch request keyed by a community URL, presumably used to resolve a community id. The create
 * factory turns caching on for it.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class CommunityIdRequest extends FetchSaveRequest {

    /**
     * Not final, unlike the fields of most requests here, but it is assigned only in the
     * constructor.
     */
    private String communityUrl;

    CommunityIdRequest(CommunityIdRequestBuilder builder) {
        super(builder);
        this.communityUrl = builder.communityUrl;
    }

    /**
     * Enables caching and returning cached results, so a repeated lookup for the same URL can be
     * answered from the cache; intermediate results stay at the base default.
     */
    public static CommunityIdRequest create(String communityUrl) {
        return new CommunityIdRequestBuilder(communityUrl)
                .cacheResults(true)
                .returnCachedResults(true)
                .build();
    }

    public String getCommunityUrl() {
        return communityUrl;
    }

    public static class CommunityIdRequestBuilder
            extends com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest.FetchSaveRequestBuilder<CommunityIdRequestBuilder> {
        private String communityUrl;

        @Override
        protected CommunityIdRequestBuilder getThis() {
            return this;
        }

        /**
         * The URL is stored exactly as passed, with no checking or normalising.
         */
        public CommunityIdRequestBuilder(String communityUrl) {
            this.communityUrl = communityUrl;
        }

        public CommunityIdRequest build() {
            return new CommunityIdRequest(this);
        }
    }
}
