/*
 * Fetch request naming a case list. Caching is forced on by the builder's overrides, not by
 * setters.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class ListViewRequest extends FetchSaveRequest {

    private String caseListName;

    ListViewRequest(ListViewRequestBuilder builder) {
        super(builder);
        this.caseListName = builder.caseListName;
    }

    /**
     * Sets only the intermediate-results flag to false; caching and returning cached results come
     * from the overridden methods below.
     */
    public static ListViewRequest create(String caseListName) {
        return new ListViewRequestBuilder(caseListName)
                .returnIntermediateResults(false)
                .build();
    }

    /**
     * The list name given to the builder.
     */
    public String getCaseListName() {
        return caseListName;
    }

    public static class ListViewRequestBuilder
            extends com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest.FetchSaveRequestBuilder<ListViewRequestBuilder> {
        private final String caseListName;

        @Override
        protected ListViewRequestBuilder getThis() {
            return this;
        }

        public ListViewRequestBuilder(String caseListName) {
            this.caseListName = caseListName;
        }

        public ListViewRequest build() {
            return new ListViewRequest(this);
        }

        /**
         * Always reports true, so code that reads this flag from the builder sees caching on even
         * if cacheResults(false) was chained earlier.
         */
        @Override
        public boolean cacheResults() {
            return true;
        }

        /**
         * Likewise fixed to true, so cached results are always allowed for this request, whatever
         * the caller set.
         */
        @Override
        public boolean returnCachedResults() {
            return true;
        }
    }


}
