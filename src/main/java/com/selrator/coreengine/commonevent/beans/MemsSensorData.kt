/*
 * Groups one MEMS sample's location, acceleration, gravity, gyroscope and barometer readings into
 * a single kotlinx.serialization record.
 */
package com.selrator.coreengine.commonevent.beans

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys come from SerialName, not from the property names, so renaming a property leaves the
 * wire format unchanged.
 */
@Serializable
@SerialName("memsData")
data class MemsSensorData(


    @SerialName("location")
    val memsLocation: MemsLocation,

    @SerialName("acceleration")
    val memsAccelerometerData: MemsMotionSensorData,

    @SerialName("gravity")
    val memsGravityData: MemsMotionSensorData,

    @SerialName("gyroscope")
    val memsGyroDta: MemsMotionSensorData,

    @SerialName("barometer")
    val memsPressureData: MemsPressureData,

    )
