/*
 * Selects the gyroscope as the sensor type for SensorSourceBase, passing the given SensorManager
 * straight to it.
 */
package com.selrator.coreengine.obfuscated;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class GyroscopeSensorListener extends SensorSourceBase {
    @Override
    protected int getSensorType() {
        return Sensor.TYPE_GYROSCOPE;
    }

    public GyroscopeSensorListener(SensorManager sensorManager) {
        super(sensorManager);
    }
}
