/*
 * Save request that records whether a case is hidden, built on the SaveRequest and
 * SaveRequestBuilder types rather than FetchSaveRequest. The create factory marks it local only.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.cases.core.SaveRequestBuilder;

public class SetCaseHiddenRequest extends SaveRequest {

    private final String caseId;
    private final boolean hidden;

    /**
     * Public, unlike the package-private constructors of the fetch requests, so it can be built
     * from outside this package.
     */
    public SetCaseHiddenRequest(SetCaseHiddenRequestBuilder builder) {
        super(builder);
        caseId = builder.caseId;
        hidden = builder.hidden;
    }

    /**
     * Sets local to true and remote to false, so the hidden state is meant to be saved on the
     * local side only.
     */
    public static SetCaseHiddenRequest create(String caseId, boolean hidden) {
        return new SetCaseHiddenRequestBuilder(caseId, hidden)
                .local(true)
                .remote(false)
                .build();
    }

    public String getCaseId() {
        return caseId;
    }

    /**
     * True means the case is to be hidden and false means it is to be shown again.
     */
    public boolean isHidden() {
        return hidden;
    }

    public static class SetCaseHiddenRequestBuilder extends SaveRequestBuilder<SetCaseHiddenRequestBuilder> {
        private final String caseId;
        private final boolean hidden;

        @Override
        protected SetCaseHiddenRequestBuilder getThis() {
            return this;
        }

        /**
         * Both values are required up front and are final, so a builder is tied to one case and
         * one state.
         */
        public SetCaseHiddenRequestBuilder(String caseId, boolean hidden) {
            this.caseId = caseId;
            this.hidden = hidden;
        }

        public SetCaseHiddenRequest build() {
            return new SetCaseHiddenRequest(this);
        }
    }
}
