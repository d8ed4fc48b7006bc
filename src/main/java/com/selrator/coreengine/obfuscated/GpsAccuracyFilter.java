/*
 * Decides from the reported accuracy alone whether a GPS sample is dropped. Example: accuracy 12.5
 * passes, while 0.0, -3.0 or exactly 163.0 are dropped, each logged with its value through the
 * given Logger.
 */
package com.selrator.coreengine.obfuscated;

public class GpsAccuracyFilter {
    /**
     * Returns true when the sample should be dropped, and logs each drop. A null accuracy throws
     * NullPointerException when it is unboxed for the first comparison.
     */
    public boolean shouldFilter(GpsSensorData gpsSensorData, Logger logger) {
        boolean filtered;
        // Accuracy of 163 or more, or not above zero, is rejected
        if (gpsSensorData.getAccuracy() >= 163.0F || gpsSensorData.getAccuracy().floatValue() <= 0.0) {
            filtered = true;
        } else {
            filtered = false;
        }
        if (filtered) {
            logger.logWithLevel(true, "ACC_FLTR", "filterLocation", "Location Filtered, Accuracy : " + gpsSensorData.getAccuracy());
        }
        return filtered;
    }
}
