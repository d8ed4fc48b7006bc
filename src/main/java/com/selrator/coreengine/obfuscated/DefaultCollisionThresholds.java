/*
 * Holds one three-axis acceleration reading with its sensor and system timestamps, adding nothing
 * to MotionSampleWithMagnitude.
 */
package com.selrator.coreengine.obfuscated;

public class DefaultCollisionThresholds extends MotionSampleWithMagnitude {

    public DefaultCollisionThresholds(float accelerationX, float accelerationY, float accelerationZ, long sensorTime, long systemTimeStamp) {
        super(accelerationX, accelerationY, accelerationZ, sensorTime, systemTimeStamp);
    }

}
