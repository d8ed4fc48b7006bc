/*
 * Holds a batch of location samples as parallel per-field arrays for kotlinx serialization. create
 * transposes an array of LocationSample objects into these columns, so index i in every array
 * belongs to the i-th sample. equals and hashCode are overridden because a data class compares
 * array properties by reference. The overrides compare array contents instead.
 */
package com.selrator.collisionevent.beans.payload

import com.selrator.collisionevent.beans.samples.LocationSample
import kotlinx.serialization.Serializable

@Serializable
data class LocationData(
    val accuracy: FloatArray,
    val altitude: DoubleArray,
    val bearing: FloatArray,
    val latitude: DoubleArray,
    val longitude: DoubleArray,
    val speed: FloatArray,
    val gpsSatelliteTime: LongArray,
    val sensorTime: LongArray,
    val systemTime: LongArray
) {
    /**
     * Two instances are equal only if they have the same runtime class and every array matches
     * element by element in order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LocationData

        if (!accuracy.contentEquals(other.accuracy)) return false
        if (!altitude.contentEquals(other.altitude)) return false
        if (!bearing.contentEquals(other.bearing)) return false
        if (!latitude.contentEquals(other.latitude)) return false
        if (!longitude.contentEquals(other.longitude)) return false
        if (!speed.contentEquals(other.speed)) return false
        if (!gpsSatelliteTime.contentEquals(other.gpsSatelliteTime)) return false
        if (!sensorTime.contentEquals(other.sensorTime)) return false
        if (!systemTime.contentEquals(other.systemTime)) return false

        return true
    }

    /**
     * Combines per-array content hashes with the usual multiply-by-31 scheme. Instances that
     * equals treats as equal therefore hash alike.
     */
    override fun hashCode(): Int {
        var result = accuracy.contentHashCode()
        result = 31 * result + altitude.contentHashCode()
        result = 31 * result + bearing.contentHashCode()
        result = 31 * result + latitude.contentHashCode()
        result = 31 * result + longitude.contentHashCode()
        result = 31 * result + speed.contentHashCode()
        result = 31 * result + gpsSatelliteTime.contentHashCode()
        result = 31 * result + sensorTime.contentHashCode()
        result = 31 * result + systemTime.contentHashCode()
        return result
    }

    companion object {
        @JvmStatic
        fun create(motionData: Array<LocationSample>): LocationData {
            val horizontalAccuracy = mutableListOf<Float>()
            val altitude = mutableListOf<Double>()
            val bearing = mutableListOf<Float>()
            val latitude = mutableListOf<Double>()
            val longitude = mutableListOf<Double>()
            val speed = mutableListOf<Float>()
            val locProviderTimestamp = mutableListOf<Long>()
            val sensorTimestamp = mutableListOf<Long>()
            val systemTimestamp = mutableListOf<Long>()

            motionData.forEach {
                // Some fields are renamed on the way in: horizontalAccuracy becomes accuracy,
                // locProviderTimestamp becomes gpsSatelliteTime and timestamp becomes sensorTime.
                horizontalAccuracy.add(it.horizontalAccuracy)
                altitude.add(it.altitude)
                bearing.add(it.bearing)
                latitude.add(it.latitude)
                longitude.add(it.longitude)
                speed.add(it.speed)
                locProviderTimestamp.add(it.locProviderTimestamp)
                sensorTimestamp.add(it.timestamp)
                systemTimestamp.add(it.systemTimestamp)
            }

            return LocationData(
                accuracy = horizontalAccuracy.toFloatArray(),
                altitude = altitude.toDoubleArray(),
                bearing = bearing.toFloatArray(),
                latitude = latitude.toDoubleArray(),
                longitude = longitude.toDoubleArray(),
                speed = speed.toFloatArray(),
                gpsSatelliteTime = locProviderTimestamp.toLongArray(),
                sensorTime = sensorTimestamp.toLongArray(),
                systemTime = systemTimestamp.toLongArray()
            )
        }
    }
}
