// Stands in for the Salesforce Service SDK's Operation (not served); written from the cases core's
// operations.
package com.salesforce.android.service.common.fetchsave.internal.operations;

import com.salesforce.android.service.common.utilities.control.Async;

/**
 * A unit of work that is started once and reports through its return value.
 */
public interface Operation<T> {
    Operation<T> start();

    Async<T> getReturnValue();
}
