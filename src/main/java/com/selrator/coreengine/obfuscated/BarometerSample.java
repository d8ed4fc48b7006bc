/*
 * Concrete PressureReading that passes sensor time, value and receipt time straight to its parent.
 */
package com.selrator.coreengine.obfuscated;

public class BarometerSample extends PressureReading {

    public BarometerSample(long sensorTime, float value, long systemTimeStamp) {
        super(sensorTime, value, systemTimeStamp);
    }
}
