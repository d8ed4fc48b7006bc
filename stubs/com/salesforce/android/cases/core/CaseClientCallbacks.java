// Stands in for the Salesforce Service (cases) SDK's CaseClientCallbacks (not served); only what
// SfmcSupport calls, written from that call.
package com.salesforce.android.cases.core;

import java.util.Map;

/**
 * Asked by the cases UI, when a case is submitted, for the hidden field values (field name to value)
 * that go with it.
 */
public interface CaseClientCallbacks {
    Map<String, String> getHiddenFields();
}
