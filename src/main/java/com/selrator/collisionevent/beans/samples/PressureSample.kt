/*
 * defaultSample returns an all-zero reading and is callable from Java as a static method through
 * @JvmStatic.
 */
package com.selrator.collisionevent.beans.samples

/**
 * One barometer reading (hPa).
 */
data class PressureSample(
    val pressure: Float,
    override val timestamp: Long,
    override val systemTimestamp: Long,
) : IBaseSample {
    companion object {
        @JvmStatic
        fun defaultSample() = PressureSample(0.0f, 0L, 0L)
    }
}
