// Stands in for the Salesforce Service SDK's Arguments (not served); written from the cases core's
// CaseDatabase.
package com.salesforce.android.service.common.utilities.validation;

/**
 * Argument checks that fail at once.
 */
public final class Arguments {
    private Arguments() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
