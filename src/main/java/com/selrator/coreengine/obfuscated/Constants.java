/*
 * Holds engine-wide settings: locale, debug flags, log prefixes, the two-value ReportMode, trip
 * point statuses and the update interval.
 */
package com.selrator.coreengine.obfuscated;

import java.util.Locale;

// Shared engine constants
public class Constants {

    // supported locale/language
    public static final Locale locale = Locale.US;
    public static boolean debug;
    public static final boolean verbose = false;
    public static final boolean trace = debug;
    public static String auditPrefix = " Audit: ";
    public static String statePrefix = " State: ";
    public enum ReportMode {
        A,
        T
    }

    public static class Intervals {
        public static final long intervalMs;
        static {
            // Set once, when Intervals is first used, from the value of debug at that moment: true
            // gives 1000 ms and false gives 10 * 1000 = 10000 ms.
            intervalMs = debug ? 1000 : 10 * 1000;
        }
    }

    public enum TripPointStatus {
        tp_val,
        tp_inval,
        tp_false,
        tp_unprocessed
    }
}
