/*
 * Serializable phone-movement thresholds; omitted fields decode to a 0.6-radian angle change and a
 * 30-second window.
 */
package com.selrator.coreengine.remoteconfig.beans.eventconfig

import kotlinx.serialization.Serializable

@Serializable
data class PhoneMovementEventConfig(
    val angleChangeRadians :Float =0.6f,
    val timeWindowSeconds : Float =30f
)
