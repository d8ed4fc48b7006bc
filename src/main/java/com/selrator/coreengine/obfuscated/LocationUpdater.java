/*
 * Adapts LocationFetcher's location registration to an ISensorListener. start registers the inner
 * LocationListener, whose location changes go straight to onSensorUpdate, and stop unregisters
 * through the base class. Errors that the base class reports through onLocationError reach the
 * same listener's onSensorError. Status callbacks and provider enable or disable callbacks are
 * ignored, so turning the provider off produces no call here.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.selrator.sensor.beans.SensorError;
import com.selrator.sensor.listener.ISensorListener;

/**
 * The location fetch SensorProviderManager starts for startLocationUpdates: GPS updates with the
 * requested minimum time and distance, each location and each error handed to the sensor listener.
 */
public class LocationUpdater extends LocationFetcher {
    private final ISensorListener<Location> sensorListener;

    /**
     * There is one listener object per instance, so every start call registers the same
     * LocationListener.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            sensorListener.onSensorUpdate(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * minTimeInMillis and minDistanceMeters are passed to LocationFetcher unchanged.
     */
    public LocationUpdater(Context context, long minTimeInMillis, float minDistanceMeters,
                           ISensorListener<Location> sensorListener) {
        super(context, minTimeInMillis, minDistanceMeters);
        this.sensorListener = sensorListener;
    }

    public void start() {
        registerLocationUpdates(locationListener);
    }

    public void stop() {
        unregisterLocationUpdates();
    }

    @Override
    protected void onLocationError(SensorError error) {
        sensorListener.onSensorError(error);
    }
}
