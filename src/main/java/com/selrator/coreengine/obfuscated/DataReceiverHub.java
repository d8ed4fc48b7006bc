/*
 * Lazily created, process-wide entry point that forwards listener registration and location input
 * to the SensorListenerManager singleton. Every method is a one-line delegation, and the only
 * state the hub keeps is the manager reference. Interval values are passed through unchanged as
 * durationMS. onLocation pushes a location into the manager's dispatch path, and registerProvider
 * replaces the provider the manager reads from.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.location.Location;

import com.selrator.sensor.listener.ISensorProvider;

/**
 * Facade over the SensorListenerManager singleton. The names differ from the sensors they reach: activity
 * goes to accelerometer, speed to gyroscope, trip to magnetometer, motion to GPS, and binding to
 * the drive listeners.
 */
public class DataReceiverHub  {
    private static DataReceiverHub          instance    = null;
    private        SensorListenerManager    dataReceiver;

    /**
     * Uses double-checked creation. Only the first call's context is used; later calls return the
     * existing hub whatever context they pass.
     */
    public static DataReceiverHub getInstance( final Context context ) {
        if ( instance == null ) {
            synchronized( DataReceiverHub.class ) {
                if ( instance == null ) {
                    instance = new DataReceiverHub( context );
                }
            }
        }
        return instance;
    }

    /**
     * Overloaded by listener type: a FusedLocationUpdateListener is removed from the drive
     * listeners, while the LocationUpdateListener overload goes to the location listeners.
     */
    public void removeActivityListenerBinding(FusedLocationDataManager.FusedLocationUpdateListener listener) {
        this.dataReceiver.removeDriveListener( listener );
    }

    public void removeActivityListener(SensorListenerManager.SensorUpdateListener<MotionSampleBase> listener) {
        this.dataReceiver.removeAccelerometerListener( listener );
    }

    public void removeSpeedListener( SensorListenerManager.SensorUpdateListener<ThreeAxisSensorData> listener) {
        this.dataReceiver.removeGyroscopeListener( listener );
    }

    public void onLocation(final Location location) {
        dataReceiver.dispatchLocation( location );
    }

    /**
     * This overload works on the location listener list, not the drive list.
     */
    public void removeActivityListenerBinding(LocationDispatcher.LocationUpdateListener listener) {
        this.dataReceiver.removeLocationListener( listener );
    }

    /**
     * durationMS is handed to the manager as is, with no range check here.
     */
    public void addActivityListenerWithInterval(SensorListenerManager.SensorUpdateListener<MotionSampleBase> listener, int durationMS) {
        this.dataReceiver.addAccelerometerListener( listener, durationMS );
    }

    public void addSpeedListenerWithInterval( SensorListenerManager.SensorUpdateListener<ThreeAxisSensorData> listener, int durationMS) {
        this.dataReceiver.addGyroscopeListener( listener, durationMS );
    }

    /**
     * To undo this, call removeActivityListenerBinding with the same FusedLocationUpdateListener.
     */
    public void addActivityListenerBinding(FusedLocationDataManager.FusedLocationUpdateListener listener) {
        this.dataReceiver.addDriveListener( listener );
    }

    public void removeTripListener( SensorListenerManager.SensorUpdateListener<PressureReading> listener ) {
        this.dataReceiver.removeMagnetometerListener( listener );
    }

    public void addActivityListenerBinding(LocationDispatcher.LocationUpdateListener listener) {
        this.dataReceiver.addLocationListener( listener );
    }

    public void addTripListenerWithInterval( SensorListenerManager.SensorUpdateListener<PressureReading> listener, int durationMS ) {
        this.dataReceiver.addMagnetometerListener( listener, durationMS );
    }

    public void removeMotionListener( SensorListenerManager.SensorUpdateListener<MotionSampleWithMagnitude> listener ) {
        this.dataReceiver.removeGpsListener( listener );
    }

    public void addMotionListenerWithInterval( SensorListenerManager.SensorUpdateListener<MotionSampleWithMagnitude> listener, int durationMS ) {
        this.dataReceiver.addGpsListener( listener, durationMS );
    }

    public void registerProvider( ISensorProvider provider ){
        dataReceiver.setSensorProvider( provider );
    }

    /**
     * The constructor is private, so the hub can only be obtained through getInstance. It holds
     * the manager's shared instance rather than creating its own.
     */
    private DataReceiverHub( final Context context ) {
        DiagnosticLogger.logDebugToFile( true,"DR",
                "Constructor", "Creating new DataReceiver instance." );
        this.dataReceiver = SensorListenerManager.getInstance( context );
    }
}
