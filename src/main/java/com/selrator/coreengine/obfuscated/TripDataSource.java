/*
 * Supplies the latest location sample, which a tracker reads when it starts, and accepts updates
 * to trip state, range, count and time zone.
 */
package com.selrator.coreengine.obfuscated;

import com.selrator.coreengine.internalbeans.TimeZoneInfo;

public interface TripDataSource {
    LocationSample2 getLastLocation();

    Enum getState();

    void setState(int currentState);

    boolean hasFlag(int mask);

    void setRange(int range, int distance);

    void setCount(int count);

    void setTimeZone(TimeZoneInfo timeZoneInfo);

}
