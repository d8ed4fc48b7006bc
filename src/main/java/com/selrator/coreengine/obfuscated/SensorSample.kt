package com.selrator.coreengine.obfuscated

import com.google.gson.annotations.SerializedName

abstract class SensorSample(
    xAxis: Float,
    yAxis: Float,
    zAxis: Float,
    sensorTime: Long,
    timeReceived: Long
) {

    @SerializedName("axisX")
    val axisX: Float = xAxis

    @SerializedName("axisY")
    val axisY: Float = yAxis

    @SerializedName("axisZ")
    val axisZ: Float = zAxis

    @SerializedName("sensorTime")
    private val sensorTime: Long = sensorTime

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
