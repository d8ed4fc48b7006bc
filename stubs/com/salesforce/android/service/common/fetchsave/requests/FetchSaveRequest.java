// Stands in for the Salesforce Service SDK's FetchSaveRequest (not served); only the members the
// cases core calls, written from its request builders and operations.
package com.salesforce.android.service.common.fetchsave.requests;

/**
 * A fetch that may be served from the local cache and whose results may be cached. The flags are
 * read from the builder's getters when the request is built, so a builder that overrides a getter
 * decides that flag whatever its setter was given.
 */
public class FetchSaveRequest {

    private final boolean cacheResults;
    private final boolean returnCachedResults;
    private final boolean returnIntermediateResults;

    protected FetchSaveRequest(FetchSaveRequestBuilder<?> builder) {
        cacheResults = builder.cacheResults();
        returnCachedResults = builder.returnCachedResults();
        returnIntermediateResults = builder.returnIntermediateResults();
    }

    public boolean cacheResults() {
        return cacheResults;
    }

    public boolean returnCachedResults() {
        return returnCachedResults;
    }

    public boolean returnIntermediateResults() {
        return returnIntermediateResults;
    }

    public abstract static class FetchSaveRequestBuilder<B extends FetchSaveRequestBuilder<B>> {
        private boolean cacheResults;
        private boolean returnCachedResults;
        private boolean returnIntermediateResults;

        protected abstract B getThis();

        public B cacheResults(boolean cacheResults) {
            this.cacheResults = cacheResults;
            return getThis();
        }

        public B returnCachedResults(boolean returnCachedResults) {
            this.returnCachedResults = returnCachedResults;
            return getThis();
        }

        public B returnIntermediateResults(boolean returnIntermediateResults) {
            this.returnIntermediateResults = returnIntermediateResults;
            return getThis();
        }

        public boolean cacheResults() {
            return cacheResults;
        }

        public boolean returnCachedResults() {
            return returnCachedResults;
        }

        public boolean returnIntermediateResults() {
            return returnIntermediateResults;
        }
    }
}
