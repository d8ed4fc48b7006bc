/*
 * Adds to a three-axis sample the Euclidean length of its axes, computed once at construction.
 */
package com.selrator.coreengine.obfuscated

import kotlin.math.sqrt

// Motion samples carry a magnitude computed from their three axes
abstract class MotionSampleWithMagnitude(
    xAxis: Float, yAxis: Float, zAxis: Float, sensorTime: Long, timeReceived: Long
) : ThreeAxisSensorData(xAxis, yAxis, zAxis, sensorTime, timeReceived) {
    @Transient
    val magnitude: Float = computeMagnitude()

    private fun computeMagnitude(): Float =
        sqrt(
            (getAxisX() * getAxisX() +
                    getAxisY() * getAxisY() +
                    getAxisZ() * getAxisZ()).toDouble()
        ).toFloat()
}
