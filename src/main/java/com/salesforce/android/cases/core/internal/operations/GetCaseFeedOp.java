/*
 * Fetches the feed for a case. Each of the three hooks maps directly onto the local or remote
 * repository call of the same purpose and receives the same CaseFeedRequest. Results can therefore
 * be read from cache, fetched remotely, and written back.
 */
package com.salesforce.android.cases.core.internal.operations;

import android.support.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.service.common.utilities.control.Async;

public class GetCaseFeedOp extends CaseFetchSaveOperation<CaseFeedRequest, CaseFeed> {

    public GetCaseFeedOp(@NonNull CaseFeedRequest request, @NonNull LocalRepository localRepository, @NonNull RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }

    @Override
    protected String getOfflineExceptionMessage() {
        // Message carried by the OfflineException that the base class builds.
        return "Cannot Get Case Feed, Offline";
    }

    @Override
    protected Async<CaseFeed> fetchFromLocalRepository(@NonNull LocalRepository localRepository, @NonNull CaseFeedRequest request) {
        return localRepository.getCaseFeed(request);
    }

    @Override
    protected Async<CaseFeed> fetchFromRemoteRepository(@NonNull RemoteRepository remoteRepository, @NonNull CaseFeedRequest request) {
        return remoteRepository.getCaseFeed(request);
    }

    @Override
    protected Async<Void> storeInLocalRepository(@NonNull LocalRepository localRepository, @NonNull CaseFeedRequest request, @NonNull CaseFeed feed) {
        // Stores the feed together with its request, the same request a later local read will
        // pass.
        return localRepository.setCaseFeed(request, feed);
    }

}
