/*
 * KernelTripManager and KernelTripRecorder take this as their logger and call logTagged; the
 * recorder also calls logCode with a bypassing filter's priority.
 */
package com.selrator.coreengine.obfuscated;

import java.util.TimeZone;

/**
 * Logging sink that also exposes an on/off state and a time zone.
 */
public interface KernelCallbacks {
    boolean isEnabled();

    void logCode(int code);

    TimeZone getTimeZone();

    @Deprecated
    void logTagged(boolean ignore, String tag, String method, String... lines);

    void logEvent(TripStatisticsDetail collisionData);

    void logLines(String... lines);

}
