// Stands in for the Salesforce Service SDK's Function (not served); written from the cases core's
// calls.
package com.salesforce.android.service.common.utilities.functional;

/**
 * Turns a value of one type into another (used with Async.map and Async.chain).
 */
public interface Function<A, B> {
    B apply(A a);
}
