package com.selrator.coreengine.obfuscated;

/**
 * Static helpers for location-based rates and unit conversions.
 */
public class LocationMath {

    /**
     * Always reports that the location data is not simulated.
     */
    public static boolean isSimulated() {
        // cannot determine where data came from
        return false;
    }

    /**
     * Reads indices 0 and 2. Index 1 is read only when point 2 has zero speed, and index 3 only
     * when point 2 also differs from point 1 by at least 3.58. Sensor times are in ms, and the
     * span must lie in (0, 10] s. Example: speeds 20 and 14 over 3000 ms give -2. Returns 0 when
     * the span is out of range or a sharp change is found.
     */
    public static double computeDecelRate(BoundedList<GpsSensorData> locationPoints) {
        GpsSensorData first = locationPoints.get(0);
        GpsSensorData last = locationPoints.get(2);

        double decelRate;
        double timeDifference;

        // If there are big jumps in speed between consecutive points, or the time difference
        // between the first and last point is greater than 10 seconds or not positive,
        // discard the deceleration rate.
        if (hasSharpChange(locationPoints) || (((last.getSensorTime() - first.getSensorTime()) / 1000.0) > 10)
                || (((last.getSensorTime() - first.getSensorTime()) / 1000.0) <= 0)) {
            decelRate = 0;
        } else {
            timeDifference = (last.getSensorTime() - first.getSensorTime()) / 1000.0;
            decelRate = (last.getSpeed() - first.getSpeed()) / timeDifference;
        }

        return decelRate;
    }

    /**
     * True for a drop to exactly 0 at point 2 that differs from both neighbours by at least 3.58
     * in speed units.
     */
    private static boolean hasSharpChange(BoundedList<GpsSensorData> locationPoints) {
        return locationPoints.get(2).getSpeed() == 0
                && Math.abs(locationPoints.get(2).getSpeed() - locationPoints.get(1).getSpeed()) >= 3.58f
                && Math.abs(locationPoints.get(2).getSpeed() - locationPoints.get(3).getSpeed()) >= 3.58f;
    }


    /** Checks the time gaps between three location points. Returns 3 if both gaps are
     * between 1.5 and 2.5 seconds, 1 if only the first is, 2 if only the second is, else 0.
     *
     * @param loc0      (location 0 for interpolation)
     * @param loc1      (location 1 for interpolation)
     * @param loc2      (location 2 for interpolation)
     * @param collision logging object
     **/
    public static int interpolationType(GpsSensorData loc0, GpsSensorData loc1, GpsSensorData loc2, KernelCallbacks collision) {
        try {
            if (loc0 != null && loc1 != null && loc2 != null) {
                long timeStamp0 = loc0.getSensorTime();
                long timeStamp1 = loc1.getSensorTime();
                long timeStamp2 = loc2.getSensorTime();
                // Gaps are in the units of getSensorTime and are tested against 1500 to 2500.
                double time1 = (timeStamp2 - timeStamp1);
                double time0 = (timeStamp1 - timeStamp0);

                // check for time from previous point to current point
                if (time0 >= 1500 && time0 <= 2500) {

                    // check for time from current point to next point
                    if (time1 >= 1500 && time1 <= 2500) {
                        return 3;
                    } else {
                        return 1;
                    }
                } else {

                    // check for time from current point to next point
                    if (time1 >= 1500 && time1 <= 2500) {
                        return 2;
                    }
                }
            }
        } catch (Exception ex) {
            DiagnosticLogger.logWithLevel(true, "E_UTIL", "checkForInterpolation", "Exception: " + ex.getLocalizedMessage());
        }
        return 0;
    }

    /**
     * Null in gives null out; the output is "latitude,longitude" with no spaces.
     */
    public static String formatLocation(GpsSensorData context) {
        String format = null;
        if (context != null) {
            format = context.getLatitude() + "," + context.getLongitude();
        }
        return format;
    }

    /**
     * 1 m/s is 2.23694 mph, so 10 m/s gives 22.37.
     */
    public static float toMph(double speedMps) {
        return (float) (speedMps * 2.23694);
    }

    /**
     * Example: 1609.34 m gives about 1.0 mile.
     */
    public static float metersToMiles(float meters) {
        return ((meters / 1000) * 0.621371f);
    }
}
