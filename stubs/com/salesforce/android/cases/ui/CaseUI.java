// Stands in for the Salesforce Service (cases) SDK's CaseUI (not served); only what SfmcSupport
// calls, written from those calls.
package com.salesforce.android.cases.ui;

import android.content.Context;

import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;

/**
 * The entry to the cases UI for an application: with(context) gives the one instance, configure
 * keeps the configuration, and uiClient hands out a client for it (an error while none is set).
 */
public class CaseUI {
    private static CaseUI instance;

    private final Context context;
    private CaseUIConfiguration configuration;

    private CaseUI(Context context) {
        this.context = context;
    }

    public static synchronized CaseUI with(Context context) {
        if (instance == null) {
            instance = new CaseUI(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public CaseUI configure(CaseUIConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public Async<CaseUIClient> uiClient() {
        if (configuration == null) {
            return BasicAsync.error(new IllegalStateException("CaseUI is not configured"));
        }
        return BasicAsync.immediate(new CaseUIClient(context, configuration));
    }
}
