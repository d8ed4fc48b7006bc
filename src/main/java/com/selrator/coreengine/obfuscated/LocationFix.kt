package com.selrator.coreengine.obfuscated

/*
 * Represents a GPS location.
 */
abstract class GpsSensorData(
    @Transient
    var latitude: Double?,
    @Transient
    var longitude: Double?,
    // OK to allow null
    @com.google.gson.annotations.SerializedName("gpsSpeed")
    var speed: Float?,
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
    var timeReceived: Long?
) : GpsRecord(), Cloneable {

    /** A shallow copy of the same subclass, so the copy's times can change without changing this fix. */
    public override fun clone(): GpsSensorData = super.clone() as GpsSensorData

    /**
     * Note: only valid if speed is not null,
     * else speedMPH returns 0.
     */
    val speedMph: Float
        get() = if (speed != null) {
            GeoMath.metersPerSecondToMph(speed!!)
        } else {
            // A null speed yields 0, so a fix with no speed reads the same as one standing still.
            0f
        }

    /** Distance in miles from the previous fix, set by GpsPointProcessor. */
    @Transient
    var distanceMiles: Float = 0f

    /** Whether the reported speed agrees with the derived one, set by GpsPointProcessor. */
    @Transient
    var speedConsistent: Boolean = false

    /** Set on points the location filter has looked at. */
    @Transient
    var marked: Boolean = false

    /** A fix is complete when it carries a position, a speed and an accuracy. */
    fun isComplete(): Boolean =
        latitude != null && longitude != null && speed != null && accuracy != null
}
