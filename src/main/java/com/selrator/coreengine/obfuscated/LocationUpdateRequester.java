/*
 * Registers and removes a listener for GPS-provider updates on the system LocationManager, using
 * the minimum time and distance fixed at construction. A started flag makes repeated start calls
 * register only once.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationUpdateRequester {

    private boolean started;
    private final long minTimeMs;
    private final float minDistanceM;
    private final LocationListener listener;
    private final LocationManager locationManager;
    protected final Context context;

    LocationUpdateRequester(
            Context context,
            LocationListener listener,
            long minTimeMs,
            float minDistanceM ) {

        this.context = context;
        this.listener = listener;
        this.minTimeMs = minTimeMs;
        this.minDistanceM = minDistanceM;

        locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
    }

    boolean isStarted() {
        return started;
    }

    /**
     * Start a location request with the specified min distance and time.
     */
    void start() {
        // The flag keeps a second start from registering the same listener again until stop clears
        // it.
        if ( !started ) {
            started = true;
            locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, minTimeMs, minDistanceM, listener );
        }
    }

    /**
     * Stop updating locations.
     */
    void stop() {

        DiagnosticLogger.logDebug("GPS_L_PVR", "stopLocationFetch");
        // Removal runs whether or not start was called, and the flag is cleared afterwards so a
        // later start registers again.
        locationManager.removeUpdates( listener );
        started = false;
    }
}
