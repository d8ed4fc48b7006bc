/*
 * Holds one collision trigger: its acceleration and speed thresholds, event time, speed and
 * position, and arrays of motion and location samples. Data classes compare array properties by
 * reference, so equals and hashCode are overridden to compare the arrays by content.
 */
package com.selrator.collisionevent.beans.samples

import java.util.Arrays

data class EventTrigger(
    val accelThreshold: Float,
    val speedThreshold: Float,
    val eventTimestamp: Long,
    val eventSpeed: Float,
    val eventLatitude: Double,
    val eventLongitude: Double,
    val eventAccelData: Array<MotionSample>,
    val eventLocData: Array<LocationSample>) {

    // Arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EventTrigger

        // Primitive comparison means a NaN field makes two otherwise identical copies unequal.
        if (accelThreshold != other.accelThreshold) return false
        if (speedThreshold != other.speedThreshold) return false
        if (eventTimestamp != other.eventTimestamp) return false
        if (eventSpeed != other.eventSpeed) return false
        if (eventLatitude != other.eventLatitude) return false
        if (eventLongitude != other.eventLongitude) return false
        // Arrays.equals matches lengths, then each element in order using that sample's own
        // equals.
        if (!Arrays.equals(eventAccelData, other.eventAccelData)) return false
        if (!Arrays.equals(eventLocData, other.eventLocData)) return false

        return true
    }

    /**
     * Covers the same fields as equals, so equal triggers hash alike; an empty sample array
     * contributes Arrays.hashCode value 1.
     */
    override fun hashCode(): Int {
        var result = accelThreshold.hashCode()
        result = 31 * result + speedThreshold.hashCode()
        result = 31 * result + eventTimestamp.hashCode()
        result = 31 * result + eventSpeed.hashCode()
        result = 31 * result + eventLatitude.hashCode()
        result = 31 * result + eventLongitude.hashCode()
        result = 31 * result + Arrays.hashCode(eventAccelData)
        result = 31 * result + Arrays.hashCode(eventLocData)
        return result
    }
}
