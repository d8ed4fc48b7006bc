/*
 * Stores a fetched case feed in the shared CompleteCaseFeedModel and notifies the parent multipart
 * operation. GetCommunitiesResultsHandler attaches it to each case feed fetch it starts.
 */
package com.salesforce.android.cases.core.internal.operations.resulthandlers;

import com.salesforce.android.cases.core.internal.model.CompleteCaseFeedModel;
import com.salesforce.android.cases.core.internal.operations.MultipartOperationObserver;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.service.common.utilities.control.Async;

/**
 * Async Handler
 */
public class GetCaseFeedHandler extends AbstractMultipartRequestHandler<CaseFeed> {
    private final CompleteCaseFeedModel mHelper;

    @Override
    public void handleResult(Async<?> async, CaseFeed r) {
        // The model is updated before the notification, since the parent checks the model during
        // notifyChildUpdated.
        mHelper.setCaseFeed(r);
        mParent.notifyChildUpdated();
    }

    public GetCaseFeedHandler(MultipartOperationObserver observer, CompleteCaseFeedModel helper) {
        super(observer);
        this.mHelper = helper;
    }
}
