/*
 * Works out the length of the three-axis reading once, when the object is built, and keeps it as a
 * transient field.
 */
package com.selrator.coreengine.obfuscated

internal abstract class MotionEvent2(
    xAxis: Float,
    yAxis: Float,
    zAxis: Float,
    sensorTime: Long,
    timeReceived: Long
) : ThreeAxisSensorData(
    xAxis,
    yAxis,
    zAxis,
    sensorTime,
    timeReceived
) {

    // Magnitude of the three axis values
    @Transient
    private val magnitude: Float = computeMagnitude()

    private fun computeMagnitude(): Float {
        // Euclidean norm of the axes; for example, axes 3, 4 and 0 give sqrt(9 + 16 + 0) = 5.
        return kotlin.math.sqrt((getAxisX() * getAxisX()) + (getAxisY() * getAxisY()) + (getAxisZ() * getAxisZ()))
    }
}
