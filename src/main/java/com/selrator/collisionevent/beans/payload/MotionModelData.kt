/*
 * Carries a serializable pair of columns, magnitudes and sensor times, with equals and hashCode
 * based on array content. Nothing here ties the two lengths together.
 */
package com.selrator.collisionevent.beans.payload

import kotlinx.serialization.Serializable

@Serializable
data class MotionModelData(
    val magnitude: FloatArray,
    val sensorTime: LongArray
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MotionModelData

        if (!magnitude.contentEquals(other.magnitude)) return false
        if (!sensorTime.contentEquals(other.sensorTime)) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes magnitude then sensorTime with factor 31, matching the fields equals compares.
        var result = magnitude.contentHashCode()
        result = 31 * result + sensorTime.contentHashCode()
        return result
    }
}
