/*
 * Receives the case layout data fetched for a multipart operation. It writes the data into the
 * shared CompleteCaseFeedModel and tells the parent operation that one part has changed.
 */
package com.salesforce.android.cases.core.internal.operations.resulthandlers;

import com.salesforce.android.cases.core.internal.model.CompleteCaseFeedModel;
import com.salesforce.android.cases.core.internal.operations.MultipartOperationObserver;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.service.common.utilities.control.Async;

/**
 * Handler Class for QuickActions Async tasks to update the model
 */
public class CreateCaseQuickActionHandler extends AbstractMultipartRequestHandler<CaseLayoutData> {
    private final CompleteCaseFeedModel mHelper;

    @Override
    public void handleResult(Async<?> async, CaseLayoutData r) {
        // The model is updated before the parent is notified, so the parent's completeness check
        // in notifyChildUpdated already sees this layout data.
        mHelper.setCaseLayoutData(r);
        mParent.notifyChildUpdated();
    }

    public CreateCaseQuickActionHandler(MultipartOperationObserver observer, CompleteCaseFeedModel helper) {
        super(observer);
        this.mHelper = helper;
    }
}
