/*
 * Child handlers register and drop their Async here and report completion, errors or updates, so
 * the parent can track the children still running.
 */
package com.salesforce.android.cases.core.internal.operations;

import com.salesforce.android.service.common.utilities.control.Async;

/**
 * The parent of a multipart operation, as its child requests' handlers see it.
 */
public interface MultipartOperationObserver {
    void addAsync(Async<?> async);

    void removeAsync(Async<?> async);

    void notifyChildComplete(Async<?> sender);

    void notifyChildError(Throwable throwable);

    void notifyChildUpdated();
}
