/*
 * Holds one trip event as decoded from JSON: ten required values, two of them nested locations,
 * plus an optional sensorMethod. Each parameter binds to the JSON key in its @Json annotation, and
 * the adapter's option list must use the same keys.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EventDetailSchema(
    @Json(name = "type") val type: Int,
    @Json(name = "duration") val duration: Double,
    @Json(name = "startLocation") val startLocation: TripLocationSchema,
    @Json(name = "endLocation") val endLocation: TripLocationSchema,
    @Json(name = "startTimestamp") val startTimestamp: String,
    @Json(name = "endTimestamp") val endTimestamp: String,
    @Json(name = "sampleSpeed") val sampleSpeed: Float,
    @Json(name = "speedChange") val speedChange: Double,
    @Json(name = "milesDriven") val milesDriven: Double,
    @Json(name = "gpsSignalStrength") val gpsSignalStrength: Int,
    @Json(name = "sensorMethod") val sensorMethod: String?
)
