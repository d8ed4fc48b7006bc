/*
 * Stores a case's hidden flag through the local repository, using the request's case id and hidden
 * value. Only the local save is overridden, so a request that also asks for a remote save gets
 * SaveOp's default remote step.
 */
package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.requests.SetCaseHiddenRequest;
import com.salesforce.android.service.common.utilities.control.Async;

public class SetCaseHiddenOp extends SaveOp<SetCaseHiddenRequest, Void> {
    @NonNull
    @Override
    protected Async<Void> saveToLocalRepository(LocalRepository localRepository, SetCaseHiddenRequest request) {
        // The Void result means returnValue carries no data, only completion or error.
        return localRepository.setCaseHidden(request.getCaseId(), request.isHidden());
    }

    public SetCaseHiddenOp(SetCaseHiddenRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }
}
