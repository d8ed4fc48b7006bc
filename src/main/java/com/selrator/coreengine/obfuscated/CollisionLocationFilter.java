/*
 * Tells whether a collision happened inside a known ski or roller-coaster zone, by checking that a
 * reference GPS fix and the current fix both lie within the radius of the same zone. Zones come
 * from GeoSpatialZones as comma-separated strings, and distances come from
 * TripUtils.haversineDistance. The logger is optional and only receives diagnostics.
 */
package com.selrator.coreengine.obfuscated;

public class CollisionLocationFilter {
    public boolean checkGeoSpatialCollision(GpsSensorData gpsSensorData, GpsSensorData referenceGpsData, Logger logger, String tripType) {
        // If either fix is null, no zone is tested and the result is false.
        if (!(gpsSensorData == null || referenceGpsData == null)) {
            String[] zones = null;
            if (tripType.equalsIgnoreCase("SKI")) {
                zones = new GeoSpatialZones().skiZones;
            } else if (tripType.equalsIgnoreCase("ROLLER_COASTER")) {
                zones = new GeoSpatialZones().rollerCoasterZones;
            }
            // Trip types other than SKI or ROLLER_COASTER (case-insensitive) leave zones null and
            // always yield false.
            if (zones != null) {
                // Each zone is "latitude,longitude,radius"
                for (String zone : zones) {
                    // A zone string with fewer than three fields, or with non-numeric parts,
                    // throws here, and the exception leaves the method.
                    String[] split = zone.split(",");
                    double haversineDistance = TripUtils.haversineDistance(new MutablePair<Double, Double>(Double.valueOf(split[0]), Double.valueOf(split[1])), new MutablePair<Double, Double>(referenceGpsData.getLatitude(), referenceGpsData.getLongitude()));
                    // The reference fix is tested first, and the current fix is measured only when
                    // the reference fix is inside the zone. The method returns true at the first
                    // zone that holds both. For example, radius 500 with D1 = 320 and D2 = 610
                    // moves on to the next zone.
                    if (haversineDistance <= Double.valueOf(split[2]).doubleValue()) {
                        if (logger != null) {
                            logger.logWithLevel(true, "CollisionTag ", "determineGeoSpatialTrip", tripType + " distance D1 = " + haversineDistance);
                        }
                        double haversineDistance2 = TripUtils.haversineDistance(new MutablePair<Double, Double>(Double.valueOf(split[0]), Double.valueOf(split[1])), new MutablePair<Double, Double>(gpsSensorData.getLatitude(), gpsSensorData.getLongitude()));
                        if (logger != null) {
                            logger.logWithLevel(true, "CollisionTag ", "determineGeoSpatialTrip", tripType + " distance D2 = " + haversineDistance2);
                        }
                        if (haversineDistance2 <= Double.valueOf(split[2]).doubleValue()) {
                            if (logger != null) {
                                if (tripType.equalsIgnoreCase("SKI")) {
                                    String message = "Ski filter: A collision event is detected at ski location with (Lat,Lon) = " + split[0] + ", " + split[1];
                                    logger.logMessage("CollisionTag " + message + "\n");
                                    logger.logWithLevel(true, "CollisionTag ", "determineGeoSpatialTrip", message);
                                } else if (tripType.equalsIgnoreCase("ROLLER_COASTER")) {
                                    String message = "Roller coaster filter: A collision event is detected at an amusement park with (Lat,Lon) = " + split[0] + ", " + split[1];
                                    logger.logMessage("CollisionTag " + message + "\n");
                                    logger.logWithLevel(true, "CollisionTag ", "determineGeoSpatialTrip", message);
                                }
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
