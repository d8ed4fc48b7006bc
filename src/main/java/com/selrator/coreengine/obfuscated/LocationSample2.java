/*
 * Wraps a GPS fix as GpsSensorData and judges whether its accuracy is acceptable against the
 * previous fix. The Location-based constructor copies the fix's fields, keeps both fixes, computes
 * the accuracy verdict once and stores the scale factor. isValid then returns that verdict, or
 * true whenever Constants.debug is set.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.location.Location;

public class LocationSample2 extends GpsSensorData {
    /**
     * Transient fields are skipped by Java serialization and by Gson's default settings, so a
     * restored sample has no Location and an isAccurate of false.
     */
    private transient boolean isAccurate;
    private transient float scaleFactor;
    private transient boolean overridden;
    private transient Location location;
    private transient Location previousLocation;

    /**
     * Built without a Location, so isAccurate stays false and isValid holds only under
     * Constants.debug; toString falls back to the superclass.
     */
    public LocationSample2(
            double latitude, double longitude, float speed, float accuracy, double altitude, float heading, long gpsTime,
            long wallClockTime) {
        super(latitude, longitude, speed, accuracy, altitude, heading, gpsTime, wallClockTime);
    }

    public void setOverridden(boolean overriden) {
        overridden = overriden;
    }

    public LocationSample2(Context context, Location location, Location previousLocation) {
        super(location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getAccuracy(), location.getAltitude(), location.getBearing(), location.getTime(), System.currentTimeMillis());
        this.location = location;
        this.previousLocation = previousLocation;
        computeAccuracy();
        // Value from BatteryChecker.getBatteryLevel divided by 100; a level of 75 gives 0.75.
        scaleFactor = BatteryChecker.getBatteryLevel(context) / 100.0f;
    }

    /**
     * A fix within 20 m passes. A worse fix passes only when the previous fix was within 20 m and
     * the two differ by at most 5 m, so 24 after 19 passes but 26 after 19 fails. Without current
     * accuracy, it passes only if a previous fix exists that also lacks accuracy.
     */
    private static synchronized boolean checkAccuracy(Location previous, Location current) {
        if (current.hasAccuracy()) {
            if (current.getAccuracy() <= 20.0F) {
                return true;
            }
            if (previous == null) {
                return false;
            } else if (current.getAccuracy() > 20.0F &&
                    previous.getAccuracy() > 20.0F) {
                return false;
            }
        } else {
            return previous != null && !previous.hasAccuracy();
        }
        //current accuracy is beyond bounds we're willing to accept
        //check against previous location
        return (!(Math.abs(previous.getAccuracy() - current.getAccuracy()) > 5.0F));
    }

    private void computeAccuracy() {
        isAccurate = LocationSample2.checkAccuracy(previousLocation, location);
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public Location getPreviousLocation() {
        return previousLocation;
    }

    @Override
    public String toString() {
        return location == null ? super.toString() : "Time : " + location.getTime() + " LatLng : " + location.getLatitude() + "," + location.getLongitude() + " Bearing : " + location.getBearing() + " Accuracy : " + location.getAccuracy() + "  Speed : " + location.getSpeed();
    }

    public Location getLocation() {
        return location;
    }

    public boolean isValid() {
        return (Constants.debug || isAccurate);
    }
}
