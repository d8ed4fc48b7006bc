/*
 * Immutable kotlinx-serializable record saying which organization, user and device sent a packet,
 * its message type, and when.
 */
package com.selrator.commonevent.beans

import kotlinx.serialization.Serializable

@Serializable
data class PacketMetaData(
    val orgId: String,
    val userId: String,
    val messageTime: Long,
    val messageTypeId: String,
    val deviceId: String,
)
