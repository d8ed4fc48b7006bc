/*
 * Holds the same MEMS readings as MemsSensorData, but as lists of strings for each sensor, plus a
 * motion list that the structured form lacks.
 */
package com.selrator.coreengine.commonevent.beans

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The keys match those of MemsSensorData, so shared sensors serialize under identical names.
 */
@Serializable
@SerialName("memsData")
data class MemsSensorDataCsv(

    @SerialName("location")
    val memsLocation: List<String>,

    @SerialName("acceleration")
    val memsAccelerometerData: List<String>,

    @SerialName("gravity")
    val memsGravityData: List<String>,

    @SerialName("gyroscope")
    val memsGyroDta: List<String>,

    @SerialName("barometer")
    val memsPressureData: List<String>,

    @SerialName("motion")
    val motion: List<String>
)
