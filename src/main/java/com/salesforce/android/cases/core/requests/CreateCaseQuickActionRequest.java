/*
 * Holds the name of the case-creation quick action whose layout data is requested.
 * RemoteRepository.getCreateCaseLayoutData passes it to the internal service.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

/**
 * Request for layout data of the quick action for case create.
 */
public class CreateCaseQuickActionRequest extends FetchSaveRequest {
    private final String quickActionName;

    CreateCaseQuickActionRequest(CreateCaseQuickActionRequestBuilder builder) {
        super(builder);
        quickActionName = builder.quickActionName;
    }

    /**
     * Enables caching and returning cached results, so layout data for the same action name can be
     * served again from the cache.
     */
    public static CreateCaseQuickActionRequest create(String quickActionName) {
        return new CreateCaseQuickActionRequestBuilder(quickActionName)
                .cacheResults(true)
                .returnCachedResults(true)
                .build();
    }

    /**
     * The name given to the builder, unchanged.
     */
    public String getQuickActionName() {
        return quickActionName;
    }

    public static class CreateCaseQuickActionRequestBuilder
            extends com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest.FetchSaveRequestBuilder<CreateCaseQuickActionRequestBuilder> {
        private final String quickActionName;

        @Override
        protected CreateCaseQuickActionRequestBuilder getThis() {
            return this;
        }

        /**
         * The parameter is named pathName but is stored as the quick action name; no
         * transformation is applied between the two.
         */
        public CreateCaseQuickActionRequestBuilder(String pathName) {
            this.quickActionName = pathName;
        }

        public CreateCaseQuickActionRequest build() {
            return new CreateCaseQuickActionRequest(this);
        }
    }
}
