/*
 * Read-only id, developer name and label with getters only, so a ListView is never changed once
 * built; a getter returns null if its field was not filled.
 */
package com.salesforce.android.cases.core.model;

/**
 * One list view of cases, as the community lists them: found by developer name, shown by label.
 */
public class ListView {
    private String id;
    private String developerName;
    private String label;

    public String getId() {
        return id;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public String getLabel() {
        return label;
    }
}
