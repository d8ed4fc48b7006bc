/*
 * Fetches a list view description. The local repository is the cache and the remote repository the
 * network source, and every hook passes the same ListViewDescribeRequest through unchanged. The
 * base FetchSaveOp decides which hooks run and in what order.
 */
package com.salesforce.android.cases.core.internal.operations;

import android.support.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.ListViewDescribe;
import com.salesforce.android.cases.core.requests.ListViewDescribeRequest;
import com.salesforce.android.service.common.utilities.control.Async;

public class GetListViewDescribeOp extends CaseFetchSaveOperation<ListViewDescribeRequest, ListViewDescribe> {

    public GetListViewDescribeOp(@NonNull ListViewDescribeRequest request
            , @NonNull LocalRepository localRepository
            , @NonNull RemoteRepository remoteRepository) {

        // Both repositories go to the base class, which keeps them and supplies them to the hooks.
        super(request, localRepository, remoteRepository);
    }

    @Override
    protected String getOfflineExceptionMessage() {
        // Message for the OfflineException that the inherited getOfflineException builds.
        return "Cannot Get List View Description, Offline";
    }

    @Override
    protected Async<ListViewDescribe> fetchFromLocalRepository(
            @NonNull LocalRepository localRepository, @NonNull ListViewDescribeRequest request
    ) {
        // Cache read, reached only after the base class's null check on the local repository.
        return localRepository.getListViewDescribe(request);
    }

    @Override
    protected Async<ListViewDescribe> fetchFromRemoteRepository(
            @NonNull RemoteRepository remoteRepository, @NonNull ListViewDescribeRequest request
    ) {
        // Remote fetch with the same request the cache uses, so a result stored by the hook below
        // matches later reads.
        return remoteRepository.getListViewDescribe(request);
    }

    @Override
    protected Async<Void> storeInLocalRepository(@NonNull LocalRepository localRepository, @NonNull ListViewDescribeRequest request, @NonNull ListViewDescribe describe) {
        // Writes the description under its request, so the next cached read for that request can
        // return it.
        return localRepository.setListViewDescribe(request, describe);
    }
}
