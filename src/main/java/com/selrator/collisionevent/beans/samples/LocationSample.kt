/*
 * Holds one location fix as a serializable value; the JSON keys accuracy and gpsSatelliteTime map
 * to horizontalAccuracy and locProviderTimestamp.
 */
package com.selrator.collisionevent.beans.samples

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LocationSample(
    val latitude: Double,
    val longitude: Double,
    val speed: Float,
    @SerialName(value = "accuracy")
    val horizontalAccuracy: Float,
    val verticalAccuracy: Float,
    val altitude: Double,
    val bearing: Float,
    @SerialName(value = "gpsSatelliteTime")
    val locProviderTimestamp: Long,
    override val timestamp: Long,
    override val systemTimestamp: Long,
) : IBaseSample {
    companion object {
        /**
         * Builds a sample with every field zero, including both timestamps.
         */
        @JvmStatic
        fun defaultSample() = LocationSample(0.0, 0.0, 0.0f, 0.0f, 0.0f, 0.0, 0.0f, 0L, 0L, 0L)
    }
}
