/*
 * Fetch request for a case feed, identified by both a community id and a case id, which are set
 * once through the builder and read back through getters.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class CaseFeedRequest extends FetchSaveRequest {

    private final String communityId;
    private final String caseId;

    CaseFeedRequest(CaseFeedRequestBuilder builder) {
        super(builder);
        this.communityId = builder.communityId;
        this.caseId = builder.caseId;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getCommunityId() {
        return communityId;
    }

    public static class CaseFeedRequestBuilder
            extends com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest.FetchSaveRequestBuilder<CaseFeedRequestBuilder> {
        private String communityId;
        private String caseId;

        @Override
        protected CaseFeedRequestBuilder getThis() {
            return this;
        }

        /**
         * The community id comes first and the case id second; both are Strings, so swapping them
         * still compiles and silently builds a request for the wrong ids.
         */
        public CaseFeedRequestBuilder(String communityId, String caseId) {
            this.communityId = communityId;
            this.caseId = caseId;
        }

        public CaseFeedRequest build() {
            return new CaseFeedRequest(this);
        }
    }
}
