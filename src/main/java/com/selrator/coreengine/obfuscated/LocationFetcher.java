/*
 * Base for components that receive platform location updates. registerLocationUpdates builds a
 * LocationUpdateRequester with the interval and minimum distance given at construction.
 * startLocationFetch then checks location permissions on the main thread and starts the requester,
 * or reports a SensorError with code 220100 through the subclass's onLocationError.
 * unregisterLocationUpdates posts a stop of the current requester. Starts and stops run on the
 * main looper in the order they were posted, so the requester field may change before a posted
 * task runs.
 */
package com.selrator.coreengine.obfuscated;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.selrator.sensor.beans.SensorError;

public abstract class LocationFetcher {
    protected final Context context;
    /**
     * Tasks are posted to the main looper, so permission checks and the requester's start and stop
     * run on the main thread whichever thread calls in.
     */
    private Handler handler;
    private LocationUpdateRequester locationSensor;
    private long intervalMs;
    private float minDistance;


    void unregisterLocationUpdates(){
        DiagnosticLogger.logDebug("LOC_MGR_B", "unregisterFromLocationUpdates - " +
                "Unregister from Location updates");
        stopLocationFetch();
    }


    void registerLocationUpdates(LocationListener locationListener) {
        DiagnosticLogger.logDebug("LOC_MGR_B", "onConnect - register for Location updates" +
                " via ISensorListener");
        // A requester that reports itself started makes this call a no-op; a requester that is not
        // started is replaced by a new one.
        if (locationSensor != null && locationSensor.isStarted()) {
            DiagnosticLogger.logDebugTagged("LOC_MGR_B", "onConnect",
                    "Location fetch is already in progress");
            return;
        }
        locationSensor = new LocationUpdateRequester(context, locationListener, intervalMs,
                minDistance);
        startLocationFetch();
    }

    LocationFetcher(Context context, long intervalMs, float minDistance) {
        // Only the application context is kept, not the context passed in.
        this.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        this.intervalMs = intervalMs;
        this.minDistance = minDistance;
    }

    private void startLocationFetch() {
        // Captured at call time, so the posted task starts the requester made by this call even if
        // the field is replaced before the task runs.
        final LocationUpdateRequester requester = locationSensor;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Above API level P, background location is checked too, so all three permissions
                // must be granted; older versions need only fine and coarse location.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        DiagnosticLogger.logDebugToFile(true, "LOC_MGR_B", "startLocationFetch", "No Location permission");

                        onLocationError(new SensorError(220100, "Location permission is needed 'always' to operate"));
                        return;
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        DiagnosticLogger.logDebugToFile(true, "LOC_MGR_B", "startLocationFetch", "No Location permission");

                        onLocationError(new SensorError(220100, "Location Permission denied"));
                        return;
                    }
                }
                requester.start();
            }
        });
    }

    private void stopLocationFetch() {
        final LocationUpdateRequester requester = locationSensor;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (requester != null) {
                    requester.stop();
                    // Clears the field only if no newer requester was registered in the meantime,
                    // so a later registration is not lost.
                    if (locationSensor == requester) {
                        locationSensor = null;
                    }
                }
            }
        });
    }

    protected abstract void onLocationError(SensorError error);
}
