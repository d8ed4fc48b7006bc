// Stands in for the Salesforce Service (cases) SDK's CaseUIClient (not served); SfmcSupport only
// receives it, so it carries the context and configuration it was made for.
package com.salesforce.android.cases.ui;

import android.content.Context;

/**
 * The cases UI, ready to use: made by CaseUI.uiClient once the UI has been configured.
 */
public class CaseUIClient {
    private final Context context;
    private final CaseUIConfiguration configuration;

    CaseUIClient(Context context, CaseUIConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
    }
}
