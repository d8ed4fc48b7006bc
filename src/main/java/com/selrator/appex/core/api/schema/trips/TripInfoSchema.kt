/*
 * Describes one trip summary as received in JSON. It combines scalar metrics, start and end
 * locations, time strings, and optional lists of GPS points and event details. Moshi maps each
 * property to the JSON key named in its annotation.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi generates an adapter in the style of
 * TripGpsTrailSchemaJsonAdapter. Non-null properties such as id or startLocation must be present
 * and non-null, or parsing fails. Nullable ones such as grade, gpsTrails or tripTerminateReason
 * become null when absent or null.
 */
@JsonClass(generateAdapter = true)
class TripInfoSchema(
    @Json(name = "averageSpeed")
    val averageSpeed: Double,

    @Json(name = "demVersion")
    val demVersion: String,

    @Json(name = "distance")
    val distance: Double,

    @Json(name = "driverPassengerPrediction")
    val driverPassengerPrediction: String?,

    @Json(name = "duration")
    val duration: Int,

    @Json(name = "endLocation")
    val endLocation: TripLocationSchema,

    @Json(name = "endTime")
    val endTime: String,

    @Json(name = "gpsTrails")
    val gpsTrails: List<TripGpsTrailSchema>?,

    @Json(name = "grade")
    val grade: String?,

    @Json(name = "id")
    val id: String,

    @Json(name = "idleTime")
    val idleTime: Int,

    @Json(name = "maxSpeed")
    val maxSpeed: Double,

    @Json(name = "memberDeviceId")
    val memberDeviceId: String,

    @Json(name = "mobileAppDevice")
    val mobileAppDevice: String?,

    @Json(name = "mobileOsVersion")
    val mobileOsVersion: String?,

    @Json(name = "mobileAppVersion")
    val mobileAppVersion:String?,

    @Json(name = "programCode")
    val programCode: String?,

    @Json(name = "startLocation")
    val startLocation: TripLocationSchema,

    @Json(name = "startTime")
    val startTime: String,

    @Json(name = "tripTerminateId")
    val tripTerminateId: Int,

    @Json(name = "tripTerminateReason")
    val tripTerminateReason: Int?,

    @Json(name = "userLabeledDriverPassenger")
    val userLabeledDriverPassenger: String?,

    @Json(name = "userLabeledVehicleMode")
    val userLabeledVehicleMode: String?,

    @Json(name = "vehicleModePrediction")
    val vehicleModePrediction: String?,

    @Json(name = "eventDetails")
    val eventDetails: List<EventDetailSchema>?,
)
