/*
 * Creates a case through the remote repository alone. It has no cache: no local repository is
 * given, and the local hooks are not overridden.
 */
package com.salesforce.android.cases.core.internal.operations;

import android.support.annotation.NonNull;

import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.CreateCaseRecordResult;
import com.salesforce.android.cases.core.requests.CreateCaseRecordRequest;
import com.salesforce.android.service.common.utilities.control.Async;

class CreateCaseRecordOp extends CaseFetchSaveOperation<CreateCaseRecordRequest, CreateCaseRecordResult> {

    public CreateCaseRecordOp(@NonNull CreateCaseRecordRequest request, @NonNull RemoteRepository remoteRepository) {
        // Passing null means any call to the inherited cache hooks yields an IllegalStateException
        // result.
        super(request, null, remoteRepository);
    }

    // CaseFetchSaveOperation overrides:

    @Override
    protected String getOfflineExceptionMessage() {
        return "Cannot Create Case, Offline";
    }

    @Override
    protected Async<CreateCaseRecordResult> fetchFromRemoteRepository(@NonNull RemoteRepository remoteRepository, @NonNull CreateCaseRecordRequest request) {
        return remoteRepository.createCase(request);
    }

}
