// Stands in for the Salesforce Service SDK's fetch-save HttpService (not served); written from the
// cases core's RemoteRepository and CaseFetchSaveOperation.
package com.salesforce.android.service.common.fetchsave.internal.http;

/**
 * The remote side of a fetch-save operation, asked before each remote fetch.
 */
public interface HttpService {
    boolean isConnected();
}
