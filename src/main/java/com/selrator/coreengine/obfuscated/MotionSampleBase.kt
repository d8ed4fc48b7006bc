package com.selrator.coreengine.obfuscated

// Sensor samples without a computed magnitude
abstract class MotionSampleBase(
    xAxis: Float, yAxis: Float, zAxis: Float, sensorTime: Long, timeReceived: Long
) : ThreeAxisSensorData(xAxis, yAxis, zAxis, sensorTime, timeReceived)
