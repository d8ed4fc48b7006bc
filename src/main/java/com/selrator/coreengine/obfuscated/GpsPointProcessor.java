package com.selrator.coreengine.obfuscated;

/**
 * Provides functionality for populating and processing {@link GpsSensorData} point instances.
 */
public class GpsPointProcessor {


    /**
     * Computes and populates the derived/calculated data of the given point.
     * Computed fields include:
     * - Distance traveled (in miles) calculated using the Haversine formula.
     * - A boolean speed consistency value.
     * <p>
     * This method stores the computed values on the {@link GpsSensorData} instance.
     *
     * @param point The {@link GpsSensorData} instance to which the computed values should be applied.
     */
    public static void computeDerivedFields(GpsSensorData point) {
        // Measured from the previous coordinates to the current ones, so the previous coordinates
        // must be set first.
        float meters = (float) GeoMath.INSTANCE.haversineDistance(
                point.getPrevLocLatitude(),
                point.getPrevLocLongitude(),
                point.getLatitude(),
                point.getLongitude()
        );
        point.setDistanceMiles(TripUtil.metersToMiles(meters));
        boolean valid = isSpeedConsistent(
                point.getSpeedMph(),
                point.getAccuracy());
        point.setSpeedConsistent(valid);
    }

    /**
     * Sets the previous fix's position and accuracy on the given point and computes its derived
     * fields. Does nothing when both coordinates are zero.
     *
     * @param tripPoint The {@link GpsSensorData} point to populate.
     * @param Lat       Previous latitude.
     * @param Long      Previous longitude.
     * @param Speed     Previous accuracy (callers pass the previous fix's accuracy).
     */
    public static void populatePoint(GpsSensorData tripPoint, double Lat, double Long, float Speed) {
        // Coordinates of exactly (0, 0) leave the point unchanged, and its derived fields are not
        // computed.
        if (Lat == 0 && Long == 0) {
            return;
        }
        tripPoint.setPrevLocLatitude(Lat);
        tripPoint.setPrevLocLongitude(Long);
        tripPoint.setPrevLocHorizontalAccuracy(Speed);
        computeDerivedFields(tripPoint);
    }

    /**
     * Returns true when {@code derivedSpeed} is at most 20; otherwise false when both values
     * exceed 20, else whether they differ by no more than 5.
     *
     * @param deviceSpeed  First compared value.
     * @param derivedSpeed Second compared value.
     * @return Whether the values are considered consistent.
     */
    static boolean isSpeedConsistent(float deviceSpeed,
                                     float derivedSpeed) {
        // Values up to and including 20 are always consistent.
        if (derivedSpeed <= 20f) {
            return true;
        }
        if (derivedSpeed > 20f && deviceSpeed > 20f) {
            return false;
        }
        // A difference of exactly 5 still counts as consistent. Derived 23 with device 19 is true;
        // derived 25 with device 18 is false.
        return !(Math.abs(deviceSpeed - derivedSpeed) > 5f);
    }


}
