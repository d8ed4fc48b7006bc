/*
 * Fetches default field values for a request. Reads go to the local repository, network fetches to
 * the remote one, and results are stored back under the same request. In GetCompleteCaseFeedOp the
 * request is built from a quick action name, the same one used for the layout data part.
 */
package com.salesforce.android.cases.core.internal.operations;

import android.support.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.service.common.utilities.control.Async;

/**
 * {@link FetchSaveOp} wrapper for {@link DefaultValuesRequest}
 */
public class GetDefaultValuesOp extends CaseFetchSaveOperation<DefaultValuesRequest, DefaultValues> {

    public GetDefaultValuesOp(@NonNull DefaultValuesRequest request, @NonNull LocalRepository localRepository, @NonNull RemoteRepository remoteRepository) {
        // Both repositories are passed through; the base class holds them and hands them to the
        // hooks below.
        super(request, localRepository, remoteRepository);
    }

    @Override
    protected String getOfflineExceptionMessage() {
        // Message for the OfflineException built by the base class.
        return "Cannot Get Default Values, Offline";
    }

    @Override
    protected Async<DefaultValues> fetchFromLocalRepository(@NonNull LocalRepository localRepository, @NonNull DefaultValuesRequest request) {
        // Cache read keyed by the full request; the base class calls this only after confirming a
        // local repository exists.
        return localRepository.getDefaultValues(request);
    }

    @Override
    protected Async<DefaultValues> fetchFromRemoteRepository(@NonNull RemoteRepository remoteRepository, @NonNull DefaultValuesRequest request) {
        return remoteRepository.getDefaultValues(request);
    }

    @Override
    protected Async<Void> storeInLocalRepository(@NonNull LocalRepository localRepository, @NonNull DefaultValuesRequest request, @NonNull DefaultValues defaultValues) {
        // Pairs with the local read above: what is stored under a request is what that request
        // reads back.
        return localRepository.setDefaultValues(request, defaultValues);
    }

}
