/*
 * Holds the four parts of a case feed screen while they arrive in any order, each through its own
 * setter. getResult builds a CompleteCaseFeed only once none of them is null, so a caller can ask
 * after every part and pass on null until the last one lands. The community id is kept beside the
 * parts but plays no part in completeness.
 */
package com.salesforce.android.cases.core.internal.model;

import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.CompleteCaseFeed;
import com.salesforce.android.cases.core.model.DefaultValues;

/**
 * Collects the parts of a CompleteCaseFeed as the child requests of GetCompleteCaseFeedOp return
 * them. The community id is kept so that the feed is fetched again only when it changes.
 */
public class CompleteCaseFeedModel {
    private CaseDetailRecord caseDetailRecord;
    private CaseFeed caseFeed;
    private CaseLayoutData caseLayoutData;
    private DefaultValues defaultValues;
    private String communityId;

    public void setCaseDetailRecord(CaseDetailRecord caseDetailRecord) {
        this.caseDetailRecord = caseDetailRecord;
    }

    public void setCaseFeed(CaseFeed caseFeed) {
        this.caseFeed = caseFeed;
    }

    public void setCaseLayoutData(CaseLayoutData caseLayoutData) {
        this.caseLayoutData = caseLayoutData;
    }

    public void setDefaultValues(DefaultValues defaultValues) {
        this.defaultValues = defaultValues;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    /** True once all four parts have arrived. */
    public boolean isComplete() {
        // Setting a part back to null makes the model incomplete again.
        return caseDetailRecord != null && caseFeed != null && caseLayoutData != null && defaultValues != null;
    }

    /** The complete feed, or null while a part is still missing. */
    public CompleteCaseFeed getResult() {
        if (!isComplete()) {
            return null;
        }
        // Each call builds a new CompleteCaseFeed from the current fields, so a part replaced
        // later shows in the next result but not in earlier ones.
        return new CompleteCaseFeed(caseDetailRecord, caseFeed, caseLayoutData, defaultValues);
    }
}
