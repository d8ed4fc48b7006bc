/*
 * Identity and timing metadata for a common event packet, encoded with kotlinx.serialization.
 */
package com.selrator.coreengine.commonevent.beans

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from the input decode to each field's default.
 */
@Serializable
data class CommonEventPacketMetaData(
    val orgId: String? = "",
    val userId: String? = "",
    @SerialName("message_timestamp")
    val messageTimestamp: Long? = 0L,
    @SerialName("message_type_id")
    val messageTypeId: String? = "MB-DE-CE-MSG0001",
    val deviceId: String? = ""
)
