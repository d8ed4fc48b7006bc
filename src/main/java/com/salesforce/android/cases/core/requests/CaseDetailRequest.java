/*
 * Fetch request that carries the id of a single case, with its caching behaviour taken from the
 * inherited FetchSaveRequestBuilder settings.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class CaseDetailRequest extends FetchSaveRequest {

    private final String caseId;

    CaseDetailRequest(CaseDetailRequestBuilder builder) {
        super(builder);
        this.caseId = builder.caseId;
    }

    public String getCaseId() {
        return caseId;
    }

    public static class CaseDetailRequestBuilder
            extends com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest.FetchSaveRequestBuilder<CaseDetailRequestBuilder> {
        private final String caseId;

        /**
         * Returns the concrete builder type so the inherited chained setters keep returning
         * CaseDetailRequestBuilder instead of the generic base builder.
         */
        @Override
        protected CaseDetailRequestBuilder getThis() {
            return this;
        }

        public CaseDetailRequestBuilder(String caseId) {
            this.caseId = caseId;
        }

        public CaseDetailRequest build() {
            return new CaseDetailRequest(this);
        }

    }
}
