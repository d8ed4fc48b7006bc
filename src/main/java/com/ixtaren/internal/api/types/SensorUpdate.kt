package com.ixtaren.internal.api.types

/**
 * What the device's sensors reported at one moment: an activity reading, the wifi readings, or
 * both.
 */
data class SensorUpdate(
    val googleMotionReading: GoogleMotionReading? = null,
    val wifiReadings: List<WifiReading>? = null
)
