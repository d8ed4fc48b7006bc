/*
 * Point filter that drops GPS points arriving less than 700 ms of sensor time after the last
 * accepted point.
 */
package com.selrator.coreengine.obfuscated;

public class LocationDurationFilter implements PointFilter {
    private long lastTimestamp = 0L;
    private final KernelCallbacks logger;

    public LocationDurationFilter(KernelCallbacks logger) {
        this.logger = logger;
    }

    @Override
    public boolean isFiltered(GpsSensorData location) {
        // lastTimestamp starts at 0. For example, points at 1000, 1500 and 1800 give intervals of
        // 1000, 500 and 800, so 1000 and 1800 are kept and 1500 is dropped.
        final long sensorInterval = location.getSensorTime() - lastTimestamp;

        // Drop points that arrive less than 700 ms after the last accepted one
        if (sensorInterval < 700L) {
            logger.logTagged(false, "GI_F", "filterLocation", "Filtered point: " + location.toString()
                    + " - Duration: " + sensorInterval);
            return true;
        }

        // Only accepted points move the reference, so a run of dropped points cannot keep pushing
        // it forward.
        lastTimestamp = location.getSensorTime();
        return false;
    }

    @Override
    public int getPriority() {
        return -1;
    }

    @Override
    public boolean shouldBypass() {
        return false;
    }
}
