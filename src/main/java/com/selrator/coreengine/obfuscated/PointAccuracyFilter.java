package com.selrator.coreengine.obfuscated;

/**
 * {@link PointAccuracyFilter}
 * Filters out data points whose location accuracy is 163 or greater, or not positive.
 */
public class PointAccuracyFilter implements PointFilter {

    private final KernelCallbacks logger;


    @Override
    public int getPriority() {
        // Fixed at -1 for every instance.
        return -1;
    }

    /**
     * Indicates if this point should be filtered according to the criteria of this implementation.
     *
     * @param location The {@link GpsSensorData} point.
     * @return True if this point should be filtered, otherwise false.
     */
    @Override
    public boolean isFiltered(GpsSensorData location) {
        // Same limits as LocationAccuracyFilter; keep the two in step. Accuracy 0 or 200 is
        // filtered, 10 is kept.
        boolean isFiltered = location.getAccuracy() >= 163.0F ||
                location.getAccuracy() <= 0;
        if (isFiltered) {
            // log only...
            logger.logTagged(false, "A_F", "filterLocation",
                    "Filtered point: " + location.toString());
        }
        return isFiltered;
    }

    @Override
    public boolean shouldBypass() {
        // This filter is never bypassed.
        return false;
    }

    public PointAccuracyFilter(KernelCallbacks logger) {
        this.logger = logger;
    }
}
