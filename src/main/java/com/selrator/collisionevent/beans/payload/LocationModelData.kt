/*
 * Carries location readings as one float array per field plus a long array of sensor times,
 * serializable through kotlinx.serialization, with equality and hashing based on array contents.
 */
package com.selrator.collisionevent.beans.payload

import kotlinx.serialization.Serializable

@Serializable
data class LocationModelData(
    val accuracy: FloatArray,
    val altitude: FloatArray,
    val bearing: FloatArray,
    val latitude: FloatArray,
    val longitude: FloatArray,
    val speed: FloatArray,
    val sensorTime: LongArray
){
    /**
     * Generated data-class equality would compare arrays by reference, so each array is checked
     * with contentEquals instead.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LocationModelData

        if (!accuracy.contentEquals(other.accuracy)) return false
        if (!altitude.contentEquals(other.altitude)) return false
        if (!bearing.contentEquals(other.bearing)) return false
        if (!latitude.contentEquals(other.latitude)) return false
        if (!longitude.contentEquals(other.longitude)) return false
        if (!speed.contentEquals(other.speed)) return false
        return sensorTime.contentEquals(other.sensorTime)
    }

    /**
     * Folds content hashes with the multiply-by-31 pattern over the same fields as equals, keeping
     * equal instances hash-equal.
     */
    override fun hashCode(): Int {
        var result = accuracy.contentHashCode()
        result = 31 * result + altitude.contentHashCode()
        result = 31 * result + bearing.contentHashCode()
        result = 31 * result + latitude.contentHashCode()
        result = 31 * result + longitude.contentHashCode()
        result = 31 * result + speed.contentHashCode()
        result = 31 * result + sensorTime.contentHashCode()
        return result
    }
}
