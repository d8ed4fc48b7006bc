package com.selrator.coreengine.obfuscated;

/**
 * Rejects fixes with negative speed. Zero and positive speeds pass.
 */
public class InvalidLocationFilter implements PointFilter {
    private final KernelCallbacks logger;

    /**
     * This should be the first filter to be called to ensure that no valid point becomes corrupted
     * after smoothing.
     *
     * @param logSink to perform the logging with
     */
    public InvalidLocationFilter(KernelCallbacks logSink) {
        logger = logSink;
    }

    @Override
    public int getPriority() {
        // Since shouldBypass is false, KernelTripRecorder never logs this priority code when the filter
        // rejects a fix.
        return -1;
    }

    @Override
    public boolean shouldBypass() {
        return false;
    }

    @Override
    public boolean isFiltered(GpsSensorData location) {
        if (location.getSpeed() < 0) {
            logger.logTagged(false, "GNS_F", "filterLocation", "Filtered point: " + location.toString());
            return true;
        }
        return false;
    }
}
