/*
 * Holds optional since and until strings and an optional list of TripDataSchema entries.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TripsDataSchema (
    @Json(name = "since") val since: String?,
    @Json(name = "until") val until: String?,
    @Json(name = "trips") val trips: List<TripDataSchema>?
)
