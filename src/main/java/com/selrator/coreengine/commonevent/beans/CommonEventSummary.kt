/*
 * Models a trip event summary of device, app, trip and event details for kotlinx.serialization,
 * with the event and sensor payloads kept as untyped JSON elements. The JSON keys differ from the
 * property names, so the SerialName values, not the Kotlin names, define the wire format.
 */
package com.selrator.coreengine.commonevent.beans

import com.selrator.coreengine.internalbeans.TimeZoneInfo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every field has a default except the private timezone list, so decoding JSON that lacks the
 * timezone key fails. The property androidVersion is read from the osVersion key, while the
 * property osVersion is read from mobileOs, so match fields by SerialName. Nullable text fields
 * default to an empty string rather than null, and eventData and memsData are mutable and can be
 * assigned after construction.
 */
@Serializable
data class CommonEventSummary(
    @SerialName("osVersion")
    val androidVersion: String? = "",

    @SerialName("deviceName")
    val buildModel: String? = "",

    @SerialName("sdkVersion")
    val demVersion: String? = "",

    @SerialName("appVersion")
    val appVersion: String? = "",

    @SerialName("mobileOs")
    val osVersion: String? = "",

    @SerialName("tripId")
    val tripId: String? = "",

    @SerialName("eventType")
    val eventType: Int? = 0,

    @SerialName("eventId")
    val eventId: String? = "",

    @SerialName("tripDistance")
    val tripDistance: Float? = 0F,

    @SerialName("locale")
    val locale: String? = "",

    @SerialName("tripStartLocation")
    val tripStartLocation: String? = "",

    @SerialName("tripEndLocation")
    val tripEndLocation: String? = "",

    @SerialName("tripStartTs")
    val tripStartTime: String? = "",

    @SerialName("tripEndTs")
    val tripEndTime: String? = "",

    @SerialName("tripStartEpoch")
    val tripStartEpoch: Long = 0L,

    @SerialName("tripEndEpoch")
    val tripEndEpoch: Long = 0L,

    @SerialName("timezone")
    private var timeZoneInfoList: MutableList<TimeZoneInfo>,

    @SerialName("eventData")
    var eventData: JsonElement? = null,

    @SerialName("memsData")
    var memsData: JsonElement? = null
)
