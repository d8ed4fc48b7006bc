/*
 * Null-safe emptiness check on any CharSequence.
 */
package com.salesforce.android.cases.core.internal.util;

/**
 * String checks of the cases core.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNotEmpty(CharSequence value) {
        // A value of only spaces still counts as not empty.
        return value != null && value.length() > 0;
    }
}
