/*
 * Concrete MotionSampleBase holding three axis values with a sensor time and a timestamp; every
 * argument goes straight to the parent constructor.
 */
package com.selrator.coreengine.obfuscated;

public class ExtendedSensorSample extends MotionSampleBase {
    public ExtendedSensorSample(
            float sensorX,
            float sensorY,
            float sensorZ,
            long sensorTime,
            long timeStamp) {
        super(sensorX, sensorY, sensorZ, sensorTime, timeStamp);
    }
}
