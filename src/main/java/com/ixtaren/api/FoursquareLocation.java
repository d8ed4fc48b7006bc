package com.ixtaren.api;

import android.location.Location;

/**
 * A location fix as the SDK keeps it: coordinates, accuracy in metres and the fix time in epoch
 * milliseconds.
 */
public class FoursquareLocation {
    private final double lat;
    private final double lng;
    private float accuracy;
    private long time;

    public FoursquareLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public FoursquareLocation(Location location) {
        this(location.getLatitude(), location.getLongitude());
        accuracy = location.getAccuracy();
        time = location.getTime();
    }

    /** Sets the fix time and returns this location. */
    public FoursquareLocation time(long time) {
        this.time = time;
        return this;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public long getTime() {
        return time;
    }
}
