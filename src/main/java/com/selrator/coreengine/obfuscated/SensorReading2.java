package com.selrator.coreengine.obfuscated;

/**
 * Adds nothing to MotionEvent2; all five values pass through unchanged.
 */
public class SensorReading2 extends MotionEvent2 {
    public SensorReading2(Float x, Float y, Float z, Long sensorTimestamp, Long timestamp) {
        super(x,y,z,sensorTimestamp,timestamp);
    }
}
