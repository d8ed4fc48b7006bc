/*
 * Supplies Sensor.TYPE_ACCELEROMETER as the sensor type to SensorSourceBase, which receives the
 * SensorManager.
 */
package com.selrator.coreengine.obfuscated;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class MotionSensor extends SensorSourceBase {

    public MotionSensor(SensorManager sensorManager) {
        super(sensorManager);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_ACCELEROMETER;
    }
}
