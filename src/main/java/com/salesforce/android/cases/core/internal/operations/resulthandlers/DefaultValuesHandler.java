/*
 * Receives the default values fetched for a multipart operation. It writes them into the shared
 * CompleteCaseFeedModel and then notifies the parent operation observer that the model changed.
 */
package com.salesforce.android.cases.core.internal.operations.resulthandlers;

import com.salesforce.android.cases.core.internal.model.CompleteCaseFeedModel;
import com.salesforce.android.cases.core.internal.operations.MultipartOperationObserver;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.service.common.utilities.control.Async;

/**
 * Handler class for DefaultValues Async tasks to update the model
 */
public class DefaultValuesHandler extends AbstractMultipartRequestHandler<DefaultValues>{
   private final CompleteCaseFeedModel mHelper;

   @Override
   public void handleResult(Async<?> async, DefaultValues r) {
      // The model is filled before notifyChildUpdated is called, because the parent reads the
      // model during that call to decide whether the result is ready.
      mHelper.setDefaultValues(r);
      mParent.notifyChildUpdated();
   }

    public DefaultValuesHandler(MultipartOperationObserver observer, CompleteCaseFeedModel helper) {
        super(observer);
        this.mHelper = helper;
    }
}
