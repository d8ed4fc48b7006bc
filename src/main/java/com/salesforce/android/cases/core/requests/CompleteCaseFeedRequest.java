/*
 * Fetch request that bundles a case id, a quick action name and a community URL into one request.
 * There is no create() factory here, so caching behaviour is whatever the caller chains on the
 * builder or the base defaults provide.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class CompleteCaseFeedRequest extends FetchSaveRequest {

    private final String caseId;
    private final String quickActionName;
    private final String communityUrl;

    /**
     * Copies the three builder fields; the request exposes them only through getters.
     */
    CompleteCaseFeedRequest(CompleteCaseFeedRequestBuilder builder) {
        super(builder);
        this.caseId = builder.caseId;
        this.quickActionName = builder.quickActionName;
        this.communityUrl = builder.communityUrl;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getCommunityUrl() {
        return communityUrl;
    }

    public String getQuickActionName() {
        return quickActionName;
    }

    public static class CompleteCaseFeedRequestBuilder
            extends com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest.FetchSaveRequestBuilder<CompleteCaseFeedRequestBuilder> {
        private final String caseId;
        private final String quickActionName;
        private final String communityUrl;

        @Override
        protected CompleteCaseFeedRequestBuilder getThis() {
            return this;
        }

        /**
         * The argument order is case id, quick action name, community URL. All three are Strings,
         * and this order differs from CaseFeedRequest, where the community comes before the case.
         */
        public CompleteCaseFeedRequestBuilder(String caseId, String quickActionName, String communityUrl) {
            this.caseId = caseId;
            this.quickActionName = quickActionName;
            this.communityUrl = communityUrl;
        }

        /**
         * Builds with whatever flags were chained onto this builder, because no defaults are
         * applied here.
         */
        public CompleteCaseFeedRequest build() {
            return new CompleteCaseFeedRequest(this);
        }
    }
}
