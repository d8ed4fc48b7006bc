// Stands in for the Salesforce Service (cases) SDK's CaseUIConfiguration (not served); only what
// SfmcSupport calls, written from that call.
package com.salesforce.android.cases.ui;

import com.salesforce.android.cases.core.CaseConfiguration;

/**
 * The cases UI's settings: the case configuration it works with.
 */
public class CaseUIConfiguration {
    private final CaseConfiguration caseConfiguration;

    private CaseUIConfiguration(CaseConfiguration caseConfiguration) {
        this.caseConfiguration = caseConfiguration;
    }

    public static CaseUIConfiguration create(CaseConfiguration caseConfiguration) {
        return new CaseUIConfiguration(caseConfiguration);
    }
}
