/*
 * Serializable keep-alive timeouts in seconds; omitted fields decode to 180 for foreground and 300
 * otherwise.
 */
package com.selrator.coreengine.remoteconfig.beans.eventconfig

import kotlinx.serialization.Serializable

@Serializable
data class KeepAliveEventConfig (
    val foregroundTimeoutSeconds: Int = 180,
    val timeoutSeconds: Int = 300
)
