/*
 * Fans location fixes out to registered listeners from one shared dispatcher. The first
 * registerListener starts either the sensor provider or a MockLocationProvider, chosen by
 * MockTripConfig, and both feed sensorListener. Removing the last listener stops that source and
 * clears the static instance, so the next getInstance builds a new one. Each non-null fix becomes
 * a LocationSample2 paired with the previous fix and is delivered synchronously to every listener
 * under the dispatcher's lock. Sensor errors are republished through ErrorManager as
 * CoreEngineError values.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.location.Location;

import com.selrator.coreengine.beans.CoreEngineError;
import com.selrator.sensor.beans.SensorError;
import com.selrator.sensor.listener.ISensorListener;
import com.selrator.sensor.listener.ISensorProvider;

import java.util.ArrayList;
import java.util.List;

public class LocationDispatcher {

    private final Context mContext;

    /**
     * Created on the first getInstance call. The context passed to later calls is ignored until
     * the instance is cleared.
     */
    private static LocationDispatcher instance;
    private List<LocationUpdateListener> listeners = new ArrayList<>();
    private Location lastLocation;

    private MockLocationProvider mockLocationProvider;

    private final ISensorListener<Location> sensorListener = new ISensorListener<Location>() {
        @Override
        public void onSensorUpdate(Location location) {
            if (location != null) {
                pushLocationUpdate(location);
            }
        }

        @Override
        public void onSensorError(SensorError sensorError) {
            DiagnosticLogger.logDebugTagged( "LD_MGR", "onSensorError",
                    String.valueOf(sensorError.getErrorCode()));
            // Code 220100 is republished as 70001, with the LocalizedDescription entry cast to
            // String. Other codes keep their own value and pass the entry through String.valueOf.
            if (220100 == sensorError.getErrorCode()) {

                    ErrorManager.getInstance().publishError(
                            new CoreEngineError(70001, (String) sensorError.getAdditionalInfo().get("LocalizedDescription")));

            } else {
                ErrorManager.getInstance().publishError(
                        new CoreEngineError(sensorError.getErrorCode(), String.valueOf(sensorError.getAdditionalInfo().get("LocalizedDescription"))));
            }
        }
    };

    public static LocationDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationDispatcher.class) {
                if (instance == null) {
                    instance = new LocationDispatcher(context);
                }
            }
        }
        return instance;
    }

    private void startMockLocationFetch() {
        DiagnosticLogger.logDebug( "LD_MGR", "startMockLocationFetch");
        mockLocationProvider = new MockLocationProvider(mContext);
        mockLocationProvider.startLocationFetch(sensorListener);
    }

    private void startLocationFetch() {
        ISensorProvider sensorProvider = SensorListenerManager.getInstance(mContext).getSensorProvider();
        if (sensorProvider != null) {
            DiagnosticLogger.logDebugToFile( true, Constants.statePrefix + "LD_MGR",
                    "startLocationFetch", "Default sensor Provider: " + (sensorProvider instanceof SensorProviderManager));
            sensorProvider.startLocationUpdates(sensorListener, 1000, 0);
        } else {
            DiagnosticLogger.logDebugTagged( "LD_MGR", "startLocationFetch", "Sensor Provider instance is NULL");
        }
    }

    /**
     * Replaces the previous point used to build the next LocationSample2.
     */
    void setLastLocation(Location location) {
        lastLocation = location;
    }


    void registerListener(LocationUpdateListener listener) {
        synchronized (this) {
            listeners.add(listener);
            // Only the step from zero to one listener starts fetching. It also clears lastLocation
            // so the first sample after a start is not paired with a fix from an earlier session.
            if (listeners.size() == 1) {
                lastLocation = null;
                if (!MockTripConfig.getInstance().isStarted()) {
                    startLocationFetch();
                } else {
                    startMockLocationFetch();
                }
            }
        }
        DiagnosticLogger.logDebugToFile( true, Constants.statePrefix + "LD_MGR",
                "registerForLocationUpdates", "Listener Size: " + listeners.size());
    }

    void unregisterListener(LocationUpdateListener listener) {
        synchronized (this) {
            listeners.remove(listener);
            // When the last listener leaves, the source is stopped. Because instance is nulled,
            // the next getInstance returns a new dispatcher rather than this one.
            if (listeners.size() == 0) {
                if (!MockTripConfig.getInstance().isStarted()) {
                    stopLocationFetch();
                } else {
                    stopMockLocationFetch();
                }
                lastLocation = null;
                instance = null;
            }
        }
        DiagnosticLogger.logDebugToFile( true, Constants.statePrefix + "LD_MGR",
                "unRegisterFromLocationUpdates", "Listener Size: " + listeners.size());
    }

    /**
     * Pushes the given location update to all the registered listeners
     * synchronously.
     */
    private boolean pushLocationUpdate(Location location) {
        synchronized (this) {
            if (listeners.size() > 0) {
                // The sample pairs the new fix with the previous one, and lastLocation advances
                // only after every listener has run. The lock is held throughout, so registrations
                // from other threads wait until delivery finishes.
                LocationSample2 locationSample = new LocationSample2(mContext, location, lastLocation);
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onLocationUpdate(locationSample);
                    }
                    lastLocation = location;
                    return true;
            } else {
                DiagnosticLogger.logDebugTagged( "LD_MGR", "pushLocationUpdateInternal",
                        "Not pushing, listener size :" + listeners.size());
            }
            // Returns false when no listener is registered; the fix is dropped and lastLocation
            // stays unchanged.
            return false;
        }
    }

    private LocationDispatcher(Context context) {
        mContext = context;
    }

    /* Stops GPS trip polling*/
    private void stopLocationFetch() {
        ISensorProvider sensorProvider = SensorListenerManager.getInstance(mContext).getSensorProvider();
        if (sensorProvider != null) {
            DiagnosticLogger.logDebugToFile( true, Constants.statePrefix + "LD_MGR",
                    "stopLocationFetch", "");
            sensorProvider.stopLocationUpdates();
        } else {
            DiagnosticLogger.logDebugTagged( "LD_MGR", "stopLocationFetch", "Sensor Provider instance is NULL");
        }
    }

    private void stopMockLocationFetch() {
        DiagnosticLogger.logDebug( "LD_MGR", "stopMockLocationFetch");
        // The null check lets a second stop pass quietly. The provider is dropped so the next mock
        // start creates a fresh one.
        if (mockLocationProvider != null) {
            mockLocationProvider.stopLocationFetch();
            mockLocationProvider = null;
        }
    }


    public interface LocationUpdateListener {
        void onLocationUpdate(LocationSample2 location);
    }
}
