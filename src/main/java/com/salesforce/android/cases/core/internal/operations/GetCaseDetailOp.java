/*
 * Fetches one case detail record. The local repository is used for cache reads and writes, and the
 * remote repository for network fetches. All three hooks receive the same CaseDetailRequest, so a
 * record stored for a request is the one a later getCaseDetail with that request reads back.
 */
package com.salesforce.android.cases.core.internal.operations;

import android.support.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.service.common.utilities.control.Async;

public class GetCaseDetailOp extends CaseFetchSaveOperation<CaseDetailRequest, CaseDetailRecord> {

    public GetCaseDetailOp(@NonNull CaseDetailRequest request, @NonNull LocalRepository localRepository, @NonNull RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }

    // CaseFetchSaveOperation overrides:

    @Override
    protected String getOfflineExceptionMessage() {
        // Used by the inherited getOfflineException when the base class reports no connectivity.
        return "Cannot Get Case Detail, Offline";
    }

    @Override
    protected Async<CaseDetailRecord> fetchFromLocalRepository(@NonNull LocalRepository localRepository, @NonNull CaseDetailRequest request) {
        return localRepository.getCaseDetail(request);
    }

    @Override
    protected Async<CaseDetailRecord> fetchFromRemoteRepository(@NonNull RemoteRepository remoteRepository, @NonNull CaseDetailRequest request) {
        return remoteRepository.getCaseDetail(request);
    }

    @Override
    protected Async<Void> storeInLocalRepository(@NonNull LocalRepository localRepository, @NonNull CaseDetailRequest request, @NonNull CaseDetailRecord record) {
        // The request is passed with the record, so the store receives the same request the local
        // read later uses.
        return localRepository.setCaseDetail(request, record);
    }

}
