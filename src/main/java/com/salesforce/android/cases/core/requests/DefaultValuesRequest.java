/*
 * Fetch request for the default field values of a named case-creation quick action.
 * RemoteRepository.getDefaultValues passes it to the internal service.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

/**
 * Request for default values for the quick case create action.
 */
public class DefaultValuesRequest extends FetchSaveRequest {
    /**
     * Not final, but only the constructor assigns it.
     */
    private String quickActionName;

    DefaultValuesRequest(DefaultValuesRequestBuilder builder) {
        super(builder);
        this.quickActionName = builder.quickActionName;
    }

    /**
     * Enables caching and returning cached results for this action name, and leaves returning
     * intermediate results at the builder default.
     */
    public static DefaultValuesRequest create(String quickActionName) {
        return new DefaultValuesRequestBuilder(quickActionName).cacheResults(true).returnCachedResults(true).build();
    }

    public String getQuickActionName() {
        return quickActionName;
    }

    public static class DefaultValuesRequestBuilder
            extends com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest.FetchSaveRequestBuilder<DefaultValuesRequestBuilder> {
        /**
         * Final in the builder, so the action name can only be set through the constructor.
         */
        private final String quickActionName;

        @Override
        protected DefaultValuesRequestBuilder getThis() {
            return this;
        }

        /**
         * Stores the name exactly as passed.
         */
        public DefaultValuesRequestBuilder(String quickActionName) {
            this.quickActionName = quickActionName;
        }

        public DefaultValuesRequest build() {
            return new DefaultValuesRequest(this);
        }
    }
}
