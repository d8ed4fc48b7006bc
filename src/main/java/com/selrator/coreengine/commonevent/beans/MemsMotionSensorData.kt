/*
 * Holds serializable motion readings as separate X, Y and Z value lists, plus sensor and system
 * timestamp lists.
 */
package com.selrator.coreengine.commonevent.beans

import kotlinx.serialization.Serializable

/**
 * Each list defaults to empty, so decoded input may omit any field.
 */
@Serializable
data class MemsMotionSensorData(
    var axisX: ArrayList<Float> = arrayListOf<Float>(),
    var axisY: ArrayList<Float> = arrayListOf<Float>(),
    var axisZ: ArrayList<Float> = arrayListOf<Float>(),
    var sensorTime: ArrayList<Long> = arrayListOf<Long>(),
    var systemTime: ArrayList<Long> = arrayListOf<Long>(),
)
