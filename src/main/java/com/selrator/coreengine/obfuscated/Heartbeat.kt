package com.selrator.coreengine.obfuscated

import b8.c_2

data class Heartbeat(
    @field:c_2("packetMetaData")
    val packetMetaData: PacketMetaData?,
    @field:c_2("eventSummary")
    val eventSummary: HeartbeatEventSummary?
)
