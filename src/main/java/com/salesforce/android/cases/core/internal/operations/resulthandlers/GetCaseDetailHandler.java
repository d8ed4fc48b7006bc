/*
 * Receives a case detail record for a multipart operation. It copies the record into the shared
 * CompleteCaseFeedModel, then alerts the parent observer that the model was updated.
 */
package com.salesforce.android.cases.core.internal.operations.resulthandlers;

import com.salesforce.android.cases.core.internal.model.CompleteCaseFeedModel;
import com.salesforce.android.cases.core.internal.operations.MultipartOperationObserver;
import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.service.common.utilities.control.Async;

/**
 * Async Handler
 */
public class GetCaseDetailHandler extends AbstractMultipartRequestHandler<CaseDetailRecord> {
    private final CompleteCaseFeedModel mHelper;

    @Override
    public void handleResult(Async<?> async, CaseDetailRecord r) {
        // The record is set first so that the parent's completeness check, run inside
        // notifyChildUpdated, includes it.
        mHelper.setCaseDetailRecord(r);
        mParent.notifyChildUpdated();
    }

    public GetCaseDetailHandler(MultipartOperationObserver observer, CompleteCaseFeedModel helper) {
        super(observer);
        this.mHelper = helper;
    }
}
