/*
 * Serializable speeding-event settings; a threshold missing from decoded input defaults to 80
 * miles per hour.
 */
package com.selrator.coreengine.remoteconfig.beans.eventconfig

import kotlinx.serialization.Serializable

@Serializable
data class SpeedingEventConfig(
    val speedThresholdMph: Float = 80f
)
