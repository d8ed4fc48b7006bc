/*
 * Fetch request for the description of one list view, identified by its id.
 * RemoteRepository.getListViewDescribe forwards it to the internal service.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

public class ListViewDescribeRequest extends FetchSaveRequest {

    private final String listViewId;

    ListViewDescribeRequest(ListViewDescribeRequestBuilder builder) {
        super(builder);
        this.listViewId = builder.listViewId;
    }

    /**
     * Enables caching and returning cached results but explicitly turns off returning intermediate
     * results. The caller therefore waits for a single final description instead of a cached value
     * followed by another one.
     */
    public static ListViewDescribeRequest create(String id) {
        return new ListViewDescribeRequestBuilder(id)
                .cacheResults(true)
                .returnCachedResults(true)
                .returnIntermediateResults(false)
                .build();
    }

    /**
     * The id passed to create() or to the builder, unchanged.
     */
    public String getListViewId() {
        return listViewId;
    }

    public static class ListViewDescribeRequestBuilder
            extends com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest.FetchSaveRequestBuilder<ListViewDescribeRequestBuilder> {
        private String listViewId;

        @Override
        protected ListViewDescribeRequestBuilder getThis() {
            return this;
        }

        /**
         * Stores the id exactly as passed.
         */
        public ListViewDescribeRequestBuilder(String listViewId) {
            this.listViewId = listViewId;
        }

        public ListViewDescribeRequest build() {
            return new ListViewDescribeRequest(this);
        }
    }
}
