// Stands in for the Salesforce Service (cases) SDK's CaseConfiguration (not served); only what
// SfmcSupport and RemoteRepository use, written from those calls.
package com.salesforce.android.cases.core;

/**
 * The community the cases are sent to, the quick action that creates a case there, and the app's
 * callbacks. Made with the Builder.
 */
public class CaseConfiguration {
    private final String communityUrl;
    private final String createCaseActionName;
    private final CaseClientCallbacks callbacks;

    private CaseConfiguration(Builder builder) {
        communityUrl = builder.communityUrl;
        createCaseActionName = builder.createCaseActionName;
        callbacks = builder.callbacks;
    }

    public String getCommunityUrl() {
        return communityUrl;
    }

    public static class Builder {
        private final String communityUrl;
        private final String createCaseActionName;
        private CaseClientCallbacks callbacks;

        public Builder(String communityUrl, String createCaseActionName) {
            this.communityUrl = communityUrl;
            this.createCaseActionName = createCaseActionName;
        }

        public Builder callbacks(CaseClientCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public CaseConfiguration build() {
            return new CaseConfiguration(this);
        }
    }
}
