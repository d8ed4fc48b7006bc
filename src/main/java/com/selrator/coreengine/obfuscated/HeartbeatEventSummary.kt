/*
 * Holds one heartbeat report for Gson to write or read: device, app and SDK details, the current
 * and previous event times, a status and the list of engine exceptions, each under its JSON name.
 */
package com.selrator.coreengine.obfuscated

data class HeartbeatEventSummary(
    @com.google.gson.annotations.SerializedName("device")
    val device: Device,

    @com.google.gson.annotations.SerializedName("app")
    val app: App,

    @com.google.gson.annotations.SerializedName("sdk")
    val sdk: Sdk,

    @com.google.gson.annotations.SerializedName("eventTs")
    val eventTs: Long,

    @com.google.gson.annotations.SerializedName("lastEventTs")
    val lastEventTs: Long,

    @com.google.gson.annotations.SerializedName("status")
    val status: Status,

    @com.google.gson.annotations.SerializedName("coreEngineExceptions")
    val coreEngineExceptions: List<CoreEngineExceptions>
)
