// Stands in for the Salesforce Service SDK's OfflineException (not served); written from the cases
// core's operations.
package com.salesforce.android.service.common.fetchsave.exceptions;

/**
 * An operation needed the network and there was none.
 */
public class OfflineException extends Exception {
    public OfflineException(String message) {
        super(message);
    }
}
