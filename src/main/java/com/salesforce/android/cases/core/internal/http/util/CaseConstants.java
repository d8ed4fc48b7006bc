/*
 * Holds shared constants only; the private constructor keeps the class from being instantiated.
 */
package com.salesforce.android.cases.core.internal.http.util;

import java.util.Date;

/**
 * Constants of the cases core.
 */
public final class CaseConstants {
    /** Stands for "never": the start of the epoch, before every real date. */
    public static final Date NO_DATE = new Date(0);

    private CaseConstants() {
    }
}
