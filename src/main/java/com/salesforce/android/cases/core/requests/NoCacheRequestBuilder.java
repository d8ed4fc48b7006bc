/*
 * Fixes both cache flags of FetchSaveRequestBuilder at false by override, so only a subclass
 * overriding them again could change that. The self type B keeps chained setters returning the
 * concrete builder.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

/**
 * Builder for requests that post to the server (a comment, a new case): their results are never
 * cached nor answered from the cache, whatever the setters were given.
 */
public abstract class NoCacheRequestBuilder<B extends NoCacheRequestBuilder<B>>
        extends FetchSaveRequest.FetchSaveRequestBuilder<B> {

    @Override
    public boolean cacheResults() {
        return false;
    }

    @Override
    public boolean returnCachedResults() {
        return false;
    }
}
