/*
 * Holds one trip summary as decoded from JSON by a Moshi-generated adapter. Only startLocation and
 * endLocation lack defaults, so they are the keys the JSON must supply. Every other property falls
 * back to an empty id, zero numbers or null text when its key is absent.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Nullable text such as grade or rejectReason defaults to null, so code reading it must handle
 * absence. Counts default to 0, which cannot be told apart from a reported zero.
 */
@JsonClass(generateAdapter = true)
class TripDataSchema(
    @Json(name = "id") val id: String = "",
    @Json(name = "averageSpeed") val averageSpeed: Double = 0.0,
    @Json(name = "distance") val distance: Double = 0.0,
    @Json(name = "driverPassengerPrediction") val driverPassengerPrediction: String? = null,
    @Json(name = "duration") val duration: Int = 0,
    @Json(name = "endLocation") val endLocation: TripLocationSchema,
    @Json(name = "endTime") val endTime: String? = null,
    @Json(name = "extremeBrakingCount") val extremeBrakingCount: Int = 0,
    @Json(name = "grade") val grade: String? = null,
    @Json(name = "hardBrakingCount") val hardBrakingCount: Int = 0,
    @Json(name = "maxSpeed") val maxSpeed: Double = 0.0,
    @Json(name = "memberDeviceId") val memberDeviceId: String? = null,
    @Json(name = "rejectCode") val rejectCode: String? = null,
    @Json(name = "rejectReason") val rejectReason: String? = null,
    @Json(name = "speedingCount") val speedingCount: Int = 0,
    @Json(name = "startLocation") val startLocation: TripLocationSchema,
    @Json(name = "startTime") val startTime: String? = null,
    @Json(name = "userLabeledDriverPassenger") val userLabeledDriverPassenger: String? = null,
    @Json(name = "userLabeledVehicleMode") val userLabeledVehicleMode: String? = null,
    @Json(name = "vehicleModePrediction") val vehicleModePrediction: String? = null
)
