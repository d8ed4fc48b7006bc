/*
 * Serializable record of one detected event with its timing, location, speed and sensor readings.
 */
package com.selrator.commonevent.beans

import kotlinx.serialization.Serializable

/**
 * Unset numbers default to -1 and coordinates to 0.0; as a plain class, equality compares
 * references.
 */
@Serializable
class EventInfo(
    val confidence: Float = -1f, val outputArray: FloatArray = FloatArray(0),
    val sampleSpeed: Float = -1f, val sensorStartReading: Float = -1f, val sensorEndReading: Float = -1f,
    val speedChange: Float = -1f, val milesDriven: Float = -1f,
    val startTime: Long = -1, val endTime: Long = -1,
    val startLatitude: Double = 0.0, val startLongitude: Double = 0.0,
    val endLatitude: Double = 0.0, val endLongitude: Double = 0.0,
    val duration: Float = -1f
)
