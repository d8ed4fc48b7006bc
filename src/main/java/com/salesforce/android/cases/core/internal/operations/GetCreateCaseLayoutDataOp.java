/*
 * Fetches the layout data for creating a case through a quick action. Reads and writes use the
 * local repository and network fetches use the remote one, all with the same
 * CreateCaseQuickActionRequest. Unlike the sibling cacheable operations, its constructor accepts a
 * null local repository. Such an instance can still fetch remotely, but its inherited cache hooks
 * fail with IllegalStateException.
 */
package com.salesforce.android.cases.core.internal.operations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.service.common.utilities.control.Async;

class GetCreateCaseLayoutDataOp extends CaseFetchSaveOperation<CreateCaseQuickActionRequest, CaseLayoutData> {

    /**
     * A null local repository is allowed here; the base class guards the cache hooks against it.
     */
    public GetCreateCaseLayoutDataOp(@NonNull CreateCaseQuickActionRequest request, @Nullable LocalRepository localRepository, @NonNull RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }

    @Override
    protected String getOfflineExceptionMessage() {
        // Message for the OfflineException built by the base class.
        return "Cannot Get Case Layout Data, Offline";
    }

    @Override
    protected Async<CaseLayoutData> fetchFromLocalRepository(@NonNull LocalRepository localRepository, @NonNull CreateCaseQuickActionRequest request) {
        // Only reached with a non-null repository, because the base fetchFromDb checks first.
        return localRepository.getCaseLayoutData(request);
    }

    @Override
    protected Async<CaseLayoutData> fetchFromRemoteRepository(@NonNull RemoteRepository remoteRepository, @NonNull CreateCaseQuickActionRequest request) {
        return remoteRepository.getCreateCaseLayoutData(request);
    }

    @Override
    protected Async<Void> storeInLocalRepository(@NonNull LocalRepository localRepository, @NonNull CreateCaseQuickActionRequest request, @NonNull CaseLayoutData caseLayoutData) {
        // Stores the layout under the request, so a later local read with that request finds it.
        return localRepository.setCaseLayoutData(request, caseLayoutData);
    }

}
