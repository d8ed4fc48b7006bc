/*
 * Serializable trip-start trigger settings; fields missing from the decoded input take the
 * defaults shown.
 */
package com.selrator.coreengine.remoteconfig.beans.eventconfig

import kotlinx.serialization.Serializable

@Serializable
data class AutomotiveTripStartConfig(
    val triggerSpeedMph: Float = 15.0f,
    val locationPointsRequired: Int = 5
)
