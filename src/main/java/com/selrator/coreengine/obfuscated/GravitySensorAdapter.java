/*
 * Supplies the gravity sensor type to SensorSourceBase, which is built on the given SensorManager;
 * all other handling comes from the base class.
 */
package com.selrator.coreengine.obfuscated;

import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Connects SensorSourceBase to the sensor type returned below.
 */
public class GravitySensorAdapter extends SensorSourceBase {
    public GravitySensorAdapter(SensorManager sensorManager) {
        super(sensorManager);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_GRAVITY;
    }
}
