/*
 * Immutable bundle of the four parts. CompleteCaseFeedModel builds one only when every part is
 * non-null, so the getters never return null on those instances. The constructor itself checks
 * nothing, so one built directly can hold a null part.
 */
package com.salesforce.android.cases.core.model;

/**
 * Everything the case feed screen shows for one case: its detail record, its feed, and the
 * create-case layout and default values.
 */
public class CompleteCaseFeed {
    private final CaseDetailRecord caseDetailRecord;
    private final CaseFeed caseFeed;
    private final CaseLayoutData caseLayoutData;
    private final DefaultValues defaultValues;

    public CompleteCaseFeed(CaseDetailRecord caseDetailRecord, CaseFeed caseFeed,
                            CaseLayoutData caseLayoutData, DefaultValues defaultValues) {
        this.caseDetailRecord = caseDetailRecord;
        this.caseFeed = caseFeed;
        this.caseLayoutData = caseLayoutData;
        this.defaultValues = defaultValues;
    }

    public CaseDetailRecord getCaseDetailRecord() {
        return caseDetailRecord;
    }

    public CaseFeed getCaseFeed() {
        return caseFeed;
    }

    public CaseLayoutData getCaseLayoutData() {
        return caseLayoutData;
    }

    public DefaultValues getDefaultValues() {
        return defaultValues;
    }
}
