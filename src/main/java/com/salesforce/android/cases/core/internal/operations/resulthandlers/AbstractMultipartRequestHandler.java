/*
 * Implements the error and completion callbacks of Async.Handler by forwarding them to the parent,
 * leaving only the result callback to subclasses.
 */
package com.salesforce.android.cases.core.internal.operations.resulthandlers;

import com.salesforce.android.cases.core.internal.operations.MultipartOperationObserver;
import com.salesforce.android.service.common.utilities.control.Async;

/**
 * Handler of one child request of a multipart operation: subclasses put the result into the
 * shared model; errors and completion go straight to the parent.
 */
public abstract class AbstractMultipartRequestHandler<T> implements Async.Handler<T> {
    protected final MultipartOperationObserver mParent;

    protected AbstractMultipartRequestHandler(MultipartOperationObserver observer) {
        mParent = observer;
    }

    @Override
    public void handleError(Async<?> async, Throwable throwable) {
        // Only the throwable is passed on, so the parent cannot tell which child failed, whereas
        // completion passes the child's Async itself.
        mParent.notifyChildError(throwable);
    }

    @Override
    public void handleComplete(Async<?> async) {
        mParent.notifyChildComplete(async);
    }
}
