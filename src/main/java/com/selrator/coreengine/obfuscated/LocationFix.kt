package com.selrator.coreengine.obfuscated

/*
 * Represents a GPS location.
 */
abstract class GpsSensorData(
    @Transient
    val latitude: Double?,
    @Transient
    val longitude: Double?,
    // OK to allow null
    @com.google.gson.annotations.SerializedName("gpsSpeed")
    val speed: Float?,
    // OK to allow null
    @com.google.gson.annotations.SerializedName("gpsAccuracy")
    val accuracy: Float?,
    // OK to allow null
    @com.google.gson.annotations.SerializedName("gpsAltitude")
    val altitude: Double?,
    // OK to allow null
    @com.google.gson.annotations.SerializedName("gpsBearing")
    val bearing: Float?,
    @Transient
    val sensorTime: Long?,
    // OK to allow null
    @com.google.gson.annotations.SerializedName("gpsTimeReceived")
    val timeReceived: Long?
) : GpsRecord() {

    /**
     * Note: only valid if speed is not null,
     * else speedMPH returns 0.
     */
    @Transient
    val speedMps: Float = if (speed != null) {
        GeoMath.metersPerSecondToMph(speed)
    } else {
        // A null speed yields 0, so a fix with no speed reads the same as one standing still.
        0f
    }
}
