/*
 * Holds serializable pressure readings as a value list, plus sensor and system timestamp lists.
 */
package com.selrator.coreengine.commonevent.beans

import kotlinx.serialization.Serializable

/**
 * Empty defaults make every field optional when decoding.
 */
@Serializable
data class MemsPressureData(
    var pressure: ArrayList<Float> = arrayListOf<Float>(),
    var sensorTime: ArrayList<Long> = arrayListOf<Long>(),
    var systemTime: ArrayList<Long> = arrayListOf<Long>(),
)
