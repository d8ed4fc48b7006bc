// Stands in for the Salesforce Service SDK's AuthenticatedUser (not served); written from the cases
// core's CaseDatabase and GetCaseListOp.
package com.salesforce.android.service.common.http;

/**
 * The signed-in community user whose data is stored and compared against feed authors.
 */
public class AuthenticatedUser {
    private final String userId;

    public AuthenticatedUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
