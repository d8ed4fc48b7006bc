/*
 * A base class for per-location working state, all marked @Transient: a gap marker, the previous
 * fix's coordinates and accuracy, a calculated distance, and an int bit set of flags. Flags change
 * only through addFlag and removeFlag.
 */
package com.selrator.coreengine.obfuscated

abstract class LocationSnapshot {
    @Transient
    private var gap: Boolean? = false

    fun setGap(gap: Boolean?) {
        this.gap = gap
    }

    /**
     * A null gap reads as false.
     */
    fun isGap(): Boolean = gap == true

    @Transient
    var prevLocLatitude: Double? = 0.0
    @Transient
    var prevLocLongitude: Double? = 0.0

    @Transient
    var prevLocHorizontalAccuracy: Float? = 0.0f
    @Transient
    var calculatedDistance: Float? = 0.0f

    @Transient
    var hasCalculatedAccuracy: Boolean? = false

    @Transient
    var flags = 0
        private set

    fun hasFlag(event: Int?): Boolean {
        var result = false
        if (event != null) {
            // Every bit of the mask must be set; for example, with flags 2, a mask of 6 gives
            // false.
            result = flags and event == event
        }
        return result
    }

    fun addFlag(event: Int?) {
        if (event != null) {
            flags = flags or event
        }
    }

    fun removeFlag(eventType: Int?) {
        if (eventType != null) {
            if (hasFlag(eventType)) {
                // XOR clears the mask's bits only after hasFlag has confirmed all of them are set,
                // so a partly set mask leaves flags unchanged.
                flags = flags xor eventType
            }
        }
    }

    fun hasFlags(): Boolean {
        return flags > 0
    }

    override fun toString(): String {
        return "  hasCalculatedAccuracy=" + hasCalculatedAccuracy +
                ", mCalculatedDistance=" + calculatedDistance +
                ", Prev loc latitude=" + prevLocLatitude +
                ", Prev loc longitude=" + prevLocLongitude +
                ", Prev horizontalAccuracyMeters=" + prevLocHorizontalAccuracy

    }
}
