/*
 * Holds one pressure reading with its sensor and received times; receivedTime serializes as
 * systemTimeStamp.
 */
package com.selrator.coreengine.obfuscated

import com.google.gson.annotations.SerializedName

abstract class PressureReading(
    @field:SerializedName("sensorTime") val sensorTime: Long,
    @field:SerializedName("pressure") val pressure: Float,
    @field:SerializedName("systemTimeStamp") val receivedTime: Long,
)
