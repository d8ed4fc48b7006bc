/*
 * Plain holder for the quick action's default field values. The field stays null until setFields
 * is called, and the given map reference is stored as it is.
 */
package com.salesforce.android.cases.core.internal.http.response;

import java.util.Map;

/**
 * The default field values of the create-case quick action. DefaultValuesResponseAdapter fills the
 * fields with every key of the reply except "attributes".
 */
public class DefaultValuesResponse {
    private Map<String, String> fields;

    public Map<String, String> getFields() {
        return fields;
    }

    public void setFields(Map<String, String> fields) {
        this.fields = fields;
    }
}
