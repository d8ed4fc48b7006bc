/*
 * Plain holder for the custom fields map. The field stays null until setCustomFields is called,
 * and the given map reference is stored as it is.
 */
package com.salesforce.android.cases.core.internal.http.response;

import java.util.Map;

/**
 * A case detail record as the server returns it. CaseDetailResponseAdapter adds the custom fields
 * (the keys ending in "__c").
 */
public class CaseDetailResponse {
    private Map<String, String> customFields;

    public Map<String, String> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(Map<String, String> customFields) {
        this.customFields = customFields;
    }
}
