/*
 * Save request that records when a case was last read, pairing a case id with a Date. The create
 * factory flags it local only, with remote off, in the same way as SetCaseHiddenRequest.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.cases.core.SaveRequestBuilder;

import java.util.Date;

public class SetCaseLastReadDateRequest extends SaveRequest {

    private final String caseId;
    /**
     * Holds the same Date object the caller passed, because no copy is made anywhere on the path,
     * so later changes to that Date are visible through this request.
     */
    private final Date lastReadDate;

    public SetCaseLastReadDateRequest(SetCaseLastReadDateRequestBuilder builder) {
        super(builder);
        caseId = builder.caseId;
        lastReadDate = builder.lastReadDate;
    }

    /**
     * Sets local to true and remote to false, so the read date is meant to be stored on the local
     * side only.
     */
    public static SetCaseLastReadDateRequest create(String caseId, Date lastReadDate) {
        return new SetCaseLastReadDateRequestBuilder(caseId, lastReadDate)
                .local(true)
                .remote(false)
                .build();
    }

    public String getCaseId() {
        return caseId;
    }

    /**
     * Returns the stored Date reference itself, not a copy.
     */
    public Date getLastReadDate() {
        return lastReadDate;
    }

    public static class SetCaseLastReadDateRequestBuilder extends SaveRequestBuilder<SetCaseLastReadDateRequestBuilder> {
        private final String caseId;
        private final Date lastReadDate;

        @Override
        protected SetCaseLastReadDateRequestBuilder getThis() {
            return this;
        }

        /**
         * The case id comes first, then the date; both are stored as given, with no null check.
         */
        public SetCaseLastReadDateRequestBuilder(String caseId, Date lastReadDate) {
            this.caseId = caseId;
            this.lastReadDate = lastReadDate;
        }

        public SetCaseLastReadDateRequest build() {
            return new SetCaseLastReadDateRequest(this);
        }
    }
}
