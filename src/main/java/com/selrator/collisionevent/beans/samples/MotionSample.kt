/*
 * magnitude is recomputed on each read and is not a constructor property, so it is left out of
 * equals, hashCode and copy. defaultSample returns an all-zero sample whose magnitude is 0.
 */
package com.selrator.collisionevent.beans.samples

import kotlin.math.sqrt

/**
 * One accelerometer or gyroscope reading on three axes; the magnitude is the length of the
 * (x, y, z) vector, e.g. 3, 4 and 0 give 5.
 */
data class MotionSample(
    val x: Float,
    val y: Float,
    val z: Float,
    override val timestamp: Long,
    override val systemTimestamp: Long,
) : IBaseSample {
    val magnitude: Float
        get() = sqrt(x * x + y * y + z * z)

    companion object {
        @JvmStatic
        fun defaultSample() = MotionSample(0.0f, 0.0f, 0.0f, 0L, 0L)
    }
}
