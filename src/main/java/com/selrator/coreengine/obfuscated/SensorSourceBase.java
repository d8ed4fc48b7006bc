/*
 * Wraps one Android SensorManager sensor and forwards each SensorEvent to a single
 * ISensorListener. Subclasses choose the sensor through getSensorType. connect stores the listener
 * and registers an internal SensorEventListener for that type at the given rate, while disconnect
 * unregisters it for whichever type is passed in. Accuracy changes are ignored.
 */
package com.selrator.coreengine.obfuscated;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.selrator.sensor.listener.ISensorListener;

abstract class SensorSourceBase {

    private SensorManager sensorManager;
    /**
     * Replaced on each connect and never cleared; events that arrive while it is null are dropped.
     */
    private ISensorListener<SensorEvent> listener;

    SensorSourceBase(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    protected abstract int getSensorType();

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (null != listener) {
                listener.onSensorUpdate(event);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void disconnect(int mType) {
        DiagnosticLogger.logDebug("MS_MGR_B", "disconnect");
        Sensor sensor = sensorManager.getDefaultSensor(mType);
        sensorManager.unregisterListener(sensorEventListener, sensor);
    }

    public void connect(ISensorListener<SensorEvent> sensorListener, int rate) {
        DiagnosticLogger.logDebug("MS_MGR_B", "connect");
        listener = sensorListener;
        // getDefaultSensor returns null when the device lacks this type, and registerListener then
        // registers nothing and returns false.
        Sensor sensor = sensorManager.getDefaultSensor(getSensorType());
        sensorManager.registerListener(sensorEventListener, sensor, rate);
    }
}
