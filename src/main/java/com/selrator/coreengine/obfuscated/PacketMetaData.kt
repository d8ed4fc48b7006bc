/*
 * Gson-mapped header carrying orgId, userId, deviceId, a message timestamp and a message type ID
 * that defaults to a fixed string.
 */
package com.selrator.coreengine.obfuscated

import com.google.gson.annotations.SerializedName

data class PacketMetaData(
    @SerializedName("orgId")
    val orgId: String? = "",

    @SerializedName("userId")
    val userId: String? = "",

    @SerializedName("message_timestamp")
    val messageTimestamp: Long? = 0,

    @SerializedName("message_type_id")
    val messageTypeId: String? = "MB-DE-HB-MSG0001",

    @SerializedName("deviceId")
    val deviceId: String? = ""
)
