/*
 * Immutable Gson base class for three-axis sensor samples. The constructor arguments are copied
 * into private vals serialized as axisX, axisY, axisZ, sensorTime and systemTimeStamp, and read
 * through plain getters. Keeping the sensor's own time next to the time the sample was received
 * lets consumers compare the two clocks.
 */
package com.selrator.coreengine.obfuscated

import com.google.gson.annotations.SerializedName

abstract class ThreeAxisSensorData(
    xAxis: Float,
    yAxis: Float,
    zAxis: Float,
    sensorTime: Long,
    timeReceived: Long
) {

    @SerializedName("axisX")
    private val axisX: Float = xAxis

    @SerializedName("axisY")
    private val axisY: Float = yAxis

    @SerializedName("axisZ")
    private val axisZ: Float = zAxis

    @SerializedName("sensorTime")
    private val sensorTime: Long = sensorTime

    /**
     * The timeReceived argument is stored and serialized as systemTimeStamp, so the JSON key
     * differs from the constructor parameter name.
     */
    @SerializedName("systemTimeStamp")
    private val systemTimeStamp: Long = timeReceived

    fun getSensorTime(): Long {
        return sensorTime
    }

    fun getSystemTimeStamp(): Long {
        return systemTimeStamp
    }

    fun getAxisX(): Float {
        return axisX
    }

    fun getAxisY(): Float {
        return axisY
    }

    fun getAxisZ(): Float {
        return axisZ
    }
}
