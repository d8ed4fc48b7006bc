/*
 * Moshi model for a fuel-efficiency payload: a nullable average score and a nullable list of trip
 * records.
 */
package com.selrator.appex.core.api.schema.fuelefficiency

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class FuelEfficiencyDataSchema(
    @Json(name = "averageScore")
    val averageScore: Int?,
    @Json(name = "trips")
    val trips: List<FuelEfficiencyTripSchema>?
)
