/*
 * Each start method takes the listener for that one stream plus its rate setting, and each stream
 * has a matching stop method, so callers pair them stream by stream. Motion sensors take a
 * sampling period in microseconds; locations take a minimum time in milliseconds and a minimum
 * distance in meters; motion activity takes a detection interval in milliseconds; transitions take
 * a request naming the transitions to report.
 */
package com.selrator.sensor.listener;

import android.hardware.SensorEvent;
import android.location.Location;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;

/**
 * Source of the sensor streams the engine records: motion sensors, locations and activity
 * recognition. The engine's own SensorProviderManager is the default; a host may hand another
 * while the engine is shut down.
 */
public interface ISensorProvider {
    void startAccelerometerUpdates(ISensorListener<SensorEvent> sensorListener, int samplingPeriodUs);

    void startBarometerUpdates(ISensorListener<SensorEvent> sensorListener, int samplingPeriodUs);

    void startGravityUpdates(ISensorListener<SensorEvent> sensorListener, int samplingPeriodUs);

    void startGyroscopeUpdates(ISensorListener<SensorEvent> sensorListener, int samplingPeriodUs);

    void startLocationUpdates(ISensorListener<Location> sensorListener, long minTimeInMillis, float minDistanceMeters);

    void startMotionActivityUpdates(ISensorListener<ActivityRecognitionResult> sensorListener, long detectionInMillis);

    void startTransitionActivityUpdates(ISensorListener<ActivityTransitionResult> sensorListener,
                                        ActivityTransitionRequest activityTransitionRequest);

    /**
     * Stop methods take no listener, so each one ends the whole stream, whichever listener started
     * it.
     */
    void stopAccelerometerUpdates();

    void stopBarometerUpdates();

    void stopGravityUpdates();

    void stopGyroscopeUpdates();

    void stopLocationUpdates();

    void stopMotionActivityUpdates();

    void stopTransitionActivityUpdates();
}
