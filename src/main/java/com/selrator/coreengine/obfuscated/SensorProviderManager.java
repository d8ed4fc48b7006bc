/*
 * Gives callers one entry point for starting and stopping device sensing: accelerometer,
 * barometer, gravity and gyroscope streams, platform and fused location updates, and
 * activity-recognition and activity-transition updates delivered either to a listener or by
 * broadcast. Each start method creates the helper for its source, keeps it in a field and connects
 * or starts it, and the matching stop method disconnects that helper and clears the field. Most
 * start methods first validate their parameters and report a 220300 SensorError to the listener
 * when they are out of range. A null listener is only logged and a null error receiver is ignored,
 * since neither leaves anyone to notify. The four raw sensor helpers share one lazily fetched
 * SensorManager.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;

import com.selrator.sensor.beans.SensorError;
import com.selrator.sensor.listener.ISensorListener;
import com.selrator.sensor.listener.ISensorProvider;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;

import java.util.List;

public class SensorProviderManager implements ISensorProvider {

    /**
     * Kept as given; getSensorManager goes through its application context, while the location and
     * activity helpers receive it directly.
     */
    private final Context context;
    /**
     * Cached by getSensorManager; read it only through that method so the lookup happens on first
     * use.
     */
    private SensorManager sensorManager;
    /**
     * This and the following helper fields each hold the instance from the latest matching start
     * call, or null before any start and after the matching stop.
     */
    private LocationUpdater locationUpdater;
    private MotionActivitySensor activityCallbackManager;
    private ActivityTransitionSensor transitionCallbackManager;
    private ActivityReceiverManager activityBroadcastManager;
    private BroadcastSensorReceiver transitionBroadcastManager;
    private FusedLocationController fusedLocationUpdater;

    /**
     * Raw sensor helpers, each built on the shared SensorManager and disconnected with its own
     * Sensor type constant.
     */
    private MotionSensor accelerometerSensor;
    private PressureSensor barometerSensor;
    private GravitySensorAdapter gravitySensor;
    private GyroscopeSensorListener gyroscopeSensor;

    /**
     * Fetches SENSOR_SERVICE once from the application context and returns the cached manager on
     * every later call.
     */
    private SensorManager getSensorManager() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) this.context.getApplicationContext()
                    .getSystemService(Context.SENSOR_SERVICE);
        }
        return sensorManager;
    }

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static SensorProviderManager instance = null;

    // Lazily created singleton
    public static SensorProviderManager getInstance(Context context) {
        // The outer test skips locking once the instance exists, and the inner test stops a thread
        // that waited on the lock from creating a second one. Only the first call's context is
        // used; later calls return the existing instance whatever context they pass.
        if (instance == null) {
            synchronized (SensorProviderManager.class) {
                if (instance == null) {
                    instance = new SensorProviderManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Activity recognition delivered by broadcast; a null errorReceiver means nothing starts and
     * nothing is reported, and detectionInMillis is passed on without any range check.
     */
    public void startMotionActivityBroadcast(SensorErrorReceiver errorReceiver, long detectionInMillis) {

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "startMotionActivityUpdates",
                "SensorBroadcastReceiver - detectionInMillis : " + detectionInMillis);

        if (errorReceiver != null) {
            activityBroadcastManager = new ActivityReceiverManager(context, detectionInMillis, errorReceiver);
            activityBroadcastManager.connect();
        }
    }

    /**
     * activityTransitionRequest must be non-null because its toString is read for the log before
     * any check; a null errorReceiver starts nothing.
     */
    public void startTransitionActivityBroadcast(SensorErrorReceiver errorReceiver,
                                                 ActivityTransitionRequest activityTransitionRequest) {

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "startTransitionActivityUpdates",
                "SensorBroadcastReceiver - " + activityTransitionRequest.toString());

        if (errorReceiver != null) {
            transitionBroadcastManager = new BroadcastSensorReceiver(context, activityTransitionRequest, errorReceiver);
            transitionBroadcastManager.connect();
        }
    }

    /* --
        API Usage:
            1. FusedLocationUpdates
            2. Accelerometer/ Gyroscope/ Gravity/ Barometer
            3. Location Updates.
     */

    public void startFusedLocationUpdates2(ISensorListener<List<Location>> sensorListener,
                                          long minTimeInMillis, int priority) {

        // Without a listener there is nowhere to send an error, so the call is only logged at a
        // raised level.
        if (sensorListener == null) {
            DiagnosticLogger.logWithLevel(true, Constants.statePrefix + "SP_MGR", "startFusedLocationUpdates",
                    "sensorListener NULL");
            return;
        }

        // Zero is accepted for both values and only negatives are rejected; for example priority
        // -1 sends the 220300 error and no controller is created.
        if (minTimeInMillis < 0 || priority < 0) {
            SensorError sensorError = new SensorError(220300,
                    "Invalid params passed to startFusedLocationUpdates() API.");

            sensorListener.onSensorError(sensorError);
            return;
        }

        // The controller is connected immediately after creation, and its reference is what
        // stopFusedLocationUpdates later disconnects.
        fusedLocationUpdater = new FusedLocationController(context, minTimeInMillis, priority, sensorListener);
        fusedLocationUpdater.connect();
    }

    /**
     * When no fused updates were started, this only clears the already-null field.
     */
    public void stopFusedLocationUpdates() {

        if (fusedLocationUpdater != null) {
            fusedLocationUpdater.disconnect();
        }

        fusedLocationUpdater = null;
    }

    /**
     * Disconnects the broadcast activity manager if present and drops it, so a later start builds
     * a fresh one.
     */
    public void stopMotionActivityBroadcast() {

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "stopMotionActivityUpdatesFromBroadCast",
                "stop activityBroadcastManager");

        if (activityBroadcastManager != null) {
            activityBroadcastManager.disconnect();
            activityBroadcastManager = null;
        }
    }

    /**
     * Stops only broadcast transitions; listener-based transitions are stopped by
     * stopTransitionActivityUpdates.
     */
    public void stopTransitionActivityBroadcast() {

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "stopTransitionActivityUpdates",
                "stop transitionBroadcastManager");

        if (transitionBroadcastManager != null) {
            transitionBroadcastManager.disconnect();
            transitionBroadcastManager = null;
        }
    }

    /**
     * samplingPeriodUs must be at least 1; 0 or a negative value sends the 220300 error to the
     * listener and registers nothing.
     */
    @Override
    public void startAccelerometerUpdates(ISensorListener<SensorEvent> sensorListener, int samplingPeriodUs) {

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "startAccelerometerUpdates",
                "");

        if (sensorListener == null) {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "startAccelerometerUpdates",
                    "sensorListener NULL");
            return;
        }

        // Stricter than the location checks: zero is rejected here, while the location methods
        // accept zero.
        if (samplingPeriodUs <= 0) {
            SensorError sensorError = new SensorError(220300,
                    "Invalid params passed to startAccelerometerUpdates() API.");

            sensorListener.onSensorError(sensorError);
            return;
        }

        accelerometerSensor = new MotionSensor(getSensorManager());
        accelerometerSensor.connect(sensorListener, samplingPeriodUs);
    }

    /**
     * Same listener and period checks as the accelerometer path; this helper is later stopped with
     * Sensor.TYPE_PRESSURE.
     */
    @Override
    public void startBarometerUpdates(ISensorListener<SensorEvent> sensorListener, int samplingPeriodUs) {

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "startBarometerUpdates",
                "");

        if (sensorListener == null) {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "startBarometerUpdates",
                    "sensorListener NULL");
            return;
        }

        if (samplingPeriodUs <= 0) {
            SensorError sensorError = new SensorError(220300,
                    "Invalid params passed to startBarometerUpdates() API.");

            sensorListener.onSensorError(sensorError);
            return;
        }

        barometerSensor = new PressureSensor(getSensorManager());
        barometerSensor.connect(sensorListener, samplingPeriodUs);
    }

    /**
     * Same checks as the other raw sensors; this helper is later stopped with Sensor.TYPE_GRAVITY.
     */
    @Override
    public void startGravityUpdates(ISensorListener<SensorEvent> sensorListener, int samplingPeriodUs) {

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "startGravityUpdates",
                "");

        if (sensorListener == null) {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "startGravityUpdates",
                    "sensorListener NULL");
            return;
        }

        if (samplingPeriodUs <= 0) {
            SensorError sensorError = new SensorError(220300,
                    "Invalid params passed to startGravityUpdates() API.");

            sensorListener.onSensorError(sensorError);
            return;
        }

        gravitySensor = new GravitySensorAdapter(getSensorManager());
        gravitySensor.connect(sensorListener, samplingPeriodUs);
    }

    /**
     * Same checks as the other raw sensors; this helper is later stopped with
     * Sensor.TYPE_GYROSCOPE.
     */
    @Override
    public void startGyroscopeUpdates(ISensorListener<SensorEvent> sensorListener, int samplingPeriodUs) {
        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "startGyroscopeUpdates",
                "");

        if (sensorListener == null) {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "startGyroscopeUpdates",
                    "sensorListener NULL");
            return;
        }

        if (samplingPeriodUs <= 0) {
            SensorError sensorError = new SensorError(220300,
                    "Invalid params passed to startGyroscopeUpdates() API.");

            sensorListener.onSensorError(sensorError);
            return;
        }

        gyroscopeSensor = new GyroscopeSensorListener(getSensorManager());
        gyroscopeSensor.connect(sensorListener, samplingPeriodUs);
    }

    /**
     * Platform location path through LocationUpdater, separate from the fused path; zero time and
     * distance are accepted, while negatives such as -1 meters are rejected with 220300.
     */
    @Override
    public void startLocationUpdates(ISensorListener<Location> sensorListener, long minTimeInMillis, float minDistanceMeters) {

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "startLocationUpdates",
                "ISensorListener - minTimeInMillis : " + minTimeInMillis + ", " + "minDistanceMeters : " + minDistanceMeters);

        if (sensorListener == null) {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "startLocationUpdates",
                    "sensorListener NULL");
            return;
        }

        if (minTimeInMillis < 0 || minDistanceMeters < 0) {
            SensorError sensorError = new SensorError(220300,
                    "Invalid params passed to startLocationUpdates() API.");

            sensorListener.onSensorError(sensorError);
            return;
        }

        // Create Location Manager and Start
        locationUpdater = new LocationUpdater(context, minTimeInMillis, minDistanceMeters, sensorListener);
        // LocationUpdater is driven by start and stop, unlike the other helpers, which use connect
        // and disconnect.
        locationUpdater.start();
    }

    /**
     * Listener-based activity recognition; a detectionInMillis of 0 passes and only negative
     * intervals are rejected.
     */
    @Override
    public void startMotionActivityUpdates(ISensorListener<ActivityRecognitionResult> sensorListener,
                                           long detectionInMillis) {

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "startMotionActivityUpdates",
                "ISensorListener - detectionInMillis : " + detectionInMillis);

        if (sensorListener == null) {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "startMotionActivityUpdates",
                    "sensorListener NULL");
            return;
        }

        if (detectionInMillis < 0) {
            SensorError sensorError = new SensorError(220300,
                    "Invalid params passed to startMotionActivityUpdates() API.");

            sensorListener.onSensorError(sensorError);
            return;
        }

        // Start Activity Callback Manager
        activityCallbackManager = new MotionActivitySensor(context, detectionInMillis, sensorListener);
        activityCallbackManager.connect();
    }

    @Override
    public void startTransitionActivityUpdates(ISensorListener<ActivityTransitionResult> sensorListener,
                                               ActivityTransitionRequest activityTransitionRequest) {

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "startTransitionActivityUpdates",
                "sensorListener");

        if (sensorListener == null) {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "startTransitionActivityUpdates",
                    "sensorListener NULL");
            return;
        }

        // The request is the only parameter checked here; a null one is reported to the listener
        // as 220300.
        if (activityTransitionRequest == null) {
            SensorError sensorError = new SensorError(220300,
                    "Invalid params passed to startTransitionActivityUpdates() API.");

            sensorListener.onSensorError(sensorError);
            return;
        }

        // Start Transition Manager
        transitionCallbackManager = new ActivityTransitionSensor(context, activityTransitionRequest, sensorListener);
        transitionCallbackManager.connect();
    }

    /**
     * Disconnects with TYPE_ACCELEROMETER; when nothing was started, only the log line runs.
     */
    @Override
    public void stopAccelerometerUpdates() {

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "stopAccelerometerUpdates",
                "");

        if (accelerometerSensor != null) {
            accelerometerSensor.disconnect(Sensor.TYPE_ACCELEROMETER);
            accelerometerSensor = null;
        }
    }

    /**
     * Disconnects with TYPE_PRESSURE and clears the field; when nothing was started, only the log
     * line runs.
     */
    @Override
    public void stopBarometerUpdates() {

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "stopBarometerUpdates",
                "");

        if (barometerSensor != null) {
            barometerSensor.disconnect(Sensor.TYPE_PRESSURE);
            barometerSensor = null;
        }
    }

    /**
     * Disconnects with TYPE_GRAVITY and clears the field; when nothing was started, only the log
     * line runs.
     */
    @Override
    public void stopGravityUpdates() {

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "stopGravityUpdates",
                "");

        if (gravitySensor != null) {
            gravitySensor.disconnect(Sensor.TYPE_GRAVITY);
            gravitySensor = null;
        }
    }

    /**
     * Disconnects with TYPE_GYROSCOPE and clears the field; when nothing was started, only the log
     * line runs.
     */
    @Override
    public void stopGyroscopeUpdates() {

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "stopGyroscopeUpdates",
                "");

        if (gyroscopeSensor != null) {
            gyroscopeSensor.disconnect(Sensor.TYPE_GYROSCOPE);
            gyroscopeSensor = null;
        }
    }

    /**
     * Stops the platform location helper if present; the field is cleared either way.
     */
    @Override
    public void stopLocationUpdates() {

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "stopLocationUpdates",
                "");

        if (locationUpdater != null) {
            locationUpdater.stop();
        }

        locationUpdater = null;
    }

    /**
     * Disconnects the listener-based activity helper; the broadcast one from
     * startMotionActivityBroadcast needs stopMotionActivityBroadcast.
     */
    @Override
    public void stopMotionActivityUpdates() {

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "stopMotionActivityUpdates",
                "stop activityCallbackManager");

        if (activityCallbackManager != null) {
            activityCallbackManager.disconnect();
            activityCallbackManager = null;
        }
    }

    /**
     * Stops transitions sent to a listener; broadcast transitions need
     * stopTransitionActivityBroadcast.
     */
    @Override
    public void stopTransitionActivityUpdates() {

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "SP_MGR", "stopTransitionActivityUpdates",
                "stop transitionCallbackManager");

        if (transitionCallbackManager != null) {
            transitionCallbackManager.disconnect();
            transitionCallbackManager = null;
        }
    }

    /**
     * An object built here bypasses the shared instance, so it has its own helper fields and
     * SensorManager cache, separate from the one getInstance returns.
     */
    public SensorProviderManager(Context context) {
        this.context = context;
    }
}
