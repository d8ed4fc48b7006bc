/*
 * MotionSample and PressureSample implement both timestamps as constructor properties, so both
 * timestamps take part in their equals.
 */
package com.selrator.collisionevent.beans.samples

/**
 * A sensor sample as the collision model reads it: the sensor's own timestamp (nanoseconds since
 * boot) and the wall-clock time it was received.
 */
interface IBaseSample {
    val timestamp: Long
    val systemTimestamp: Long
}
