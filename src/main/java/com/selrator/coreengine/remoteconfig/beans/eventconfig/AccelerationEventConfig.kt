/*
 * Serializable acceleration-event thresholds and suppression window; keys absent from the decoded
 * input take the defaults shown.
 */
package com.selrator.coreengine.remoteconfig.beans.eventconfig

import kotlinx.serialization.Serializable

@Serializable
data class AccelerationEventConfig(
    val accelThreshold: Float = 3.17398F,
    val deaccelThreshold: Float = 3.17398F,
    val suppressionWindowSeconds: Int = 10
)
