/*
 * Its only behavior is reporting Sensor.TYPE_PRESSURE as the type for the SensorSourceBase built
 * on the given SensorManager.
 */
package com.selrator.coreengine.obfuscated;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class PressureSensor extends SensorSourceBase{
    @Override
    protected int getSensorType() {
        return Sensor.TYPE_PRESSURE;
    }

    public PressureSensor(SensorManager manager) {
        super(manager);
    }
}
