// Stands in for the Salesforce Service (cases) SDK's case publisher screen (not served); SfmcSupport
// only starts it by its class.
package com.salesforce.android.cases.ui.internal.features.publisher;

import android.app.Activity;

/**
 * The screen where the member writes a new support case.
 */
public class CasePublisherActivity extends Activity {
}
