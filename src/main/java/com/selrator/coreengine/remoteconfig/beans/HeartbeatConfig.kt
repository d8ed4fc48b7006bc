/*
 * Serializable heartbeat settings holder; each field takes its default when its key is missing
 * from the decoded input.
 */
package com.selrator.coreengine.remoteconfig.beans

import kotlinx.serialization.Serializable

@Serializable
data class HeartbeatConfig(
    val enabled: Boolean = false,
    val uploadIntervalHrs: Int = 24,
    val ttlHours: Int = 72,
    val limitPerDay: Int = 3
)
