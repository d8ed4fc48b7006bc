/*
 * A MotionEvent2 subtype whose constructor only forwards three axis values and two timestamps,
 * giving those readings their own type.
 */
package com.selrator.coreengine.obfuscated;

/**
 * Adds nothing to MotionEvent2; all five values pass through unchanged.
 */
public class GyroscopeReading extends MotionEvent2 {
    public GyroscopeReading(Float x, Float y, Float z, Long sensorTimestamp, Long timestamp) {
        super(x,y,z,sensorTimestamp,timestamp);
    }
}
