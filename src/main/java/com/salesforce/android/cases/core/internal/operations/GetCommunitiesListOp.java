/*
 * Fetches the list of communities, with a local cache. Both reads ignore the request: neither
 * repository's getCommunities takes one. So the list read does not vary with the request, while
 * the store still receives it.
 */
package com.salesforce.android.cases.core.internal.operations;

import android.support.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.requests.CommunitiesListRequest;
import com.salesforce.android.service.common.utilities.control.Async;

import java.util.List;

public class GetCommunitiesListOp extends CaseFetchSaveOperation<CommunitiesListRequest, List<Community>> {

    public GetCommunitiesListOp(@NonNull CommunitiesListRequest request, @NonNull LocalRepository localRepository, @NonNull RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }

    @Override
    protected String getOfflineExceptionMessage() {
        // Message for the OfflineException raised by the base class.
        return "Cannot Get Communities List, Offline";
    }

    @Override
    protected Async<List<Community>> fetchFromLocalRepository(@NonNull LocalRepository localRepository, @NonNull CommunitiesListRequest request) {
        // The request is not forwarded, so every communities request reads the same cached list.
        return localRepository.getCommunities();
    }

    @Override
    protected Async<List<Community>> fetchFromRemoteRepository(@NonNull RemoteRepository remoteRepository, @NonNull CommunitiesListRequest request) {
        // The remote call likewise takes no request and returns the full list.
        return remoteRepository.getCommunities();
    }

    @Override
    protected Async<Void> storeInLocalRepository(@NonNull LocalRepository localRepository, @NonNull CommunitiesListRequest request, @NonNull List<Community> communities) {
        // Unlike the reads, the store receives the request together with the list.
        return localRepository.setCommunities(request, communities);
    }

}
