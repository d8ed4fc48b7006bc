/*
 * Routes each sensor listener to a lazily created manager, choosing the live or simulated path
 * from MockTripConfig on every add and remove. Each manager captures the context and
 * ISensorProvider held at the moment it is built. After a manager is dropped, the next add builds
 * a new one from the provider current at that time. Location and fused-location listeners go
 * instead to the LocationDispatcher and FusedLocationDataManager created once in the constructor.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.location.Location;

import com.selrator.sensor.listener.ISensorProvider;

/**
 * Process-wide singleton. It creates one manager per sensor type on first add and drops it when an
 * unregister call returns true.
 */
public class SensorListenerManager {

    /**
     * Set once by getInstance and never cleared or replaced.
     */
    private static SensorListenerManager instance;

    /**
     * Read only when a sensor manager is created; if setSensorProvider has not run yet, managers
     * are built with a null provider.
     */
    private ISensorProvider sensorProvider;
    private AccelerometerSensorManager gpsSensor;
    private GravitySensorManager accelerometerSensor;
    private BarometerManager magnetometerSensor;
    private GyroscopeManager gyroscopeSensor;
    private final FusedLocationDataManager eventMonitor;
    private final LocationDispatcher driveDetector;

    /**
     * Passed to every manager created later, including ones built long after the first getInstance
     * call.
     */
    private Context context;

    /**
     * The Context from the first call is kept for the life of the process, and later contexts are
     * ignored.
     */
    public static SensorListenerManager getInstance(Context context) {
        // The unlocked first check lets every call after creation return without taking the lock.
        if (instance == null) {
            synchronized (SensorListenerManager.class) {
                // Checked again under the lock so two threads passing the first check still create
                // only one instance.
                if (instance == null)
                    instance = new SensorListenerManager(context);
            }
        }

        return instance;
    }

    void removeAccelerometerListener(SensorUpdateListener<MotionSampleBase> listener) {
        if(accelerometerSensor == null){
            return;
        }
        Boolean unregisterResult;
        // The simulation or live path is chosen from the mock trip flag at removal time. If the
        // flag changed since the add, removal goes to the other path.
        if (MockTripConfig.getInstance().isStarted()) {
            unregisterResult = accelerometerSensor.unregisterSimulationListener(listener);
        }
        else {
            unregisterResult = accelerometerSensor.unregisterListener(listener);
        }
        // On true the manager is dropped and the next add builds a new one. A null result would
        // throw when unboxed.
        if(unregisterResult){
            accelerometerSensor = null;
        }
    }

    /**
     * Duplicate adds are not checked here; a listener added twice is left to GravitySensorManager
     * to handle.
     */
    void addAccelerometerListener(SensorUpdateListener<MotionSampleBase> listener, int rate) {
        if (accelerometerSensor == null) {
            // Built with the provider current at this moment. setSensorProvider afterwards does
            // not change managers already created.
            accelerometerSensor = new GravitySensorManager(context, sensorProvider);
        }
        if (MockTripConfig.getInstance().isStarted()) {
            accelerometerSensor.registerSimulationListener(listener);
        }
        else {
            accelerometerSensor.registerListener(listener, rate);
        }

    }

    /**
     * Follows the same lazy-create-then-register steps as the accelerometer, applied to gpsSensor
     * and an AccelerometerSensorManager.
     */
    void addGpsListener(SensorUpdateListener<MotionSampleWithMagnitude> listener, int rate) {
        if (gpsSensor == null) {
            gpsSensor = new AccelerometerSensorManager(context, sensorProvider);
        }
        if (MockTripConfig.getInstance().isStarted()) {
            gpsSensor.registerSimulationListener(listener);
        }
        else {
            gpsSensor.registerListener(listener, rate);
        }
    }

    public void removeGpsListener(SensorUpdateListener<MotionSampleWithMagnitude> listener){
        if(gpsSensor == null){
            return;
        }
        // Starts as false, but both branches overwrite it before it is tested.
        Boolean unregisterResult = false;
        if (MockTripConfig.getInstance().isStarted()) {
            unregisterResult = gpsSensor.unregisterSimulationListener(listener);
        }
        else {
            unregisterResult = gpsSensor.unregisterListener(listener);
        }
        if(unregisterResult){
            gpsSensor = null;
        }
    }

    /**
     * On BarometerManager, registerListener is the simulated call and registerListenerWithRate the
     * live one. On the accelerometer and GPS managers, registerListener is the live call.
     */
    void addMagnetometerListener(SensorUpdateListener<PressureReading> listener, int rate) {
        if (magnetometerSensor == null) {
            magnetometerSensor = new BarometerManager(context,sensorProvider);
        }

        if (MockTripConfig.getInstance().isStarted()) {
            // Simulation registration takes no rate, so the rate only applies to live sensors.
            magnetometerSensor.registerListener(listener);
        }
        else {
            magnetometerSensor.registerListenerWithRate(listener, rate);
        }
    }
    public void removeMagnetometerListener(SensorUpdateListener<PressureReading> listener){
        if(magnetometerSensor == null){
            return;
        }
        Boolean unregisterResult = false;
        if (MockTripConfig.getInstance().isStarted()) {
            unregisterResult = magnetometerSensor.unregisterSimulationListener(listener);
        }
        else {
            unregisterResult = magnetometerSensor.unregisterListener(listener);
        }
        if(unregisterResult){
            magnetometerSensor = null;
        }
    }

    /**
     * Same split as the magnetometer: registerListener is the simulated call and registerWithRate
     * the live one.
     */
    void addGyroscopeListener(SensorUpdateListener<ThreeAxisSensorData> listener, int rate) {
        if (gyroscopeSensor == null) {
            gyroscopeSensor = new GyroscopeManager(context,sensorProvider);
        }

        if (MockTripConfig.getInstance().isStarted()) {
            gyroscopeSensor.registerListener(listener);
        }
        else {
            gyroscopeSensor.registerWithRate(listener, rate);
        }
    }
    /**
     * Does nothing when no gyroscope manager exists; otherwise gyroscopeSensor is cleared only on
     * a true unregister result.
     */
    public void removeGyroscopeListener(SensorUpdateListener<ThreeAxisSensorData> listener){
        if(gyroscopeSensor == null){
            return;
        }
        Boolean unregisterResult = false;
        if (MockTripConfig.getInstance().isStarted()) {
            unregisterResult = gyroscopeSensor.unregisterSimulationListener(listener);
        }
        else {
            unregisterResult = gyroscopeSensor.unregisterListener(listener);
        }
        if(unregisterResult){
            gyroscopeSensor = null;
        }
    }

    /**
     * Location and drive listeners go to the instances created in the constructor, which are never
     * replaced.
     */
    public void addLocationListener(LocationDispatcher.LocationUpdateListener listener) {
        driveDetector.registerListener(listener);
    }

    public void removeLocationListener(LocationDispatcher.LocationUpdateListener listener) {
        if (driveDetector != null) {
            driveDetector.unregisterListener(listener);
        }
    }

    void dispatchLocation(Location location) {
        // Hands the given location to the dispatcher as its last location.
        driveDetector.setLastLocation(location);
    }

    /**
     * Both drive methods go straight to the FusedLocationDataManager from the constructor; the
     * mock trip flag is not consulted for them.
     */
    public void addDriveListener(FusedLocationDataManager.FusedLocationUpdateListener listener) {
        eventMonitor.registerFusedLocationUpdates(listener);
    }

    public void removeDriveListener(FusedLocationDataManager.FusedLocationUpdateListener listener) {
        eventMonitor.unregisterFusedLocationUpdates(listener);
    }

    public ISensorProvider getSensorProvider() {
        return sensorProvider;
    }

    public void setSensorProvider(ISensorProvider sensorProvider) {
        this.sensorProvider = sensorProvider;
    }

    /**
     * Private; instances come only from getInstance. Construction also obtains the
     * LocationDispatcher instance and creates the fused location manager.
     */
    private SensorListenerManager(Context context) {
        // The context is stored first because the dispatcher and the fused manager are both built
        // from this.context.
        this.context = context;
        driveDetector = LocationDispatcher.getInstance(this.context);
        eventMonitor = new FusedLocationDataManager(this.context);
    }


    /**
     * Delivers one sample per call; the type parameter fixes which sample class a listener
     * accepts, for example PressureReading for the magnetometer methods.
     */
    public interface SensorUpdateListener<T> {
        void onSensorUpdate(T data);
    }
}
