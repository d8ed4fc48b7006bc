/*
 * Holds the US locale constant and a six-value StatusLevel enum, LEVEL_0 to LEVEL_5.
 */
package com.selrator.coreengine.obfuscated;

import java.util.Locale;

public class LocaleConstants {
    public static final Locale US_LOCALE = Locale.US;

    public enum StatusLevel {
        LEVEL_0,
        LEVEL_1,
        LEVEL_2,
        LEVEL_3,
        LEVEL_4,
        LEVEL_5
    }
}
