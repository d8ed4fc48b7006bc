/*
 * Serializable settings for phone-usage events; a time window missing from decoded input defaults
 * to 30 seconds.
 */
package com.selrator.coreengine.remoteconfig.beans.eventconfig

import kotlinx.serialization.Serializable

@Serializable
data class PhoneUsageEventConfig(
    val timeWindowSeconds: Float = 30f
)
