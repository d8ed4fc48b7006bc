/*
 * Extends the location snapshot with two nullable transient fields, both defaulting to zero.
 */
package com.selrator.coreengine.obfuscated

abstract class GpsCorroborationRecord : LocationSnapshot() {
    @Transient
    var relativeTimeToGPSCorroborationComplete: Long? = 0L

    @Transient
    var anomalyRatio: Double? = 0.0
}
