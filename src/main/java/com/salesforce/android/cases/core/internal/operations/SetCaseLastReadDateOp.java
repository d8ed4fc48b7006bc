/*
 * Records the date a case was last read, in the local repository only, using the request's case id
 * and date. SaveOp decides whether this local step runs, based on the request's flags.
 */
package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.requests.SetCaseLastReadDateRequest;
import com.salesforce.android.service.common.utilities.control.Async;

public class SetCaseLastReadDateOp extends SaveOp<SetCaseLastReadDateRequest, Void> {
    @NonNull
    @Override
    protected Async<Void> saveToLocalRepository(LocalRepository localRepository, SetCaseLastReadDateRequest request) {
        // The date is passed through exactly as the request holds it. The Void result signals only
        // completion or error.
        return localRepository.setCaseLastReadDate(request.getCaseId(), request.getLastReadDate());
    }

    public SetCaseLastReadDateOp(SetCaseLastReadDateRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }
}
