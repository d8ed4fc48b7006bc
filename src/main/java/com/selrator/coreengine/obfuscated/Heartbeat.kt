/*
 * Holds a heartbeat's packet metadata and event summary, both nullable, under fixed Gson field
 * names.
 */
package com.selrator.coreengine.obfuscated

import com.google.gson.annotations.SerializedName

data class Heartbeat(
    @field:SerializedName("packetMetaData")
    val packetMetaData: PacketMetaData?,
    @field:SerializedName("eventSummary")
    val eventSummary: HeartbeatEventSummary?
)
