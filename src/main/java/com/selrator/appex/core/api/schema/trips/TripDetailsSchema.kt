/*
 * Pairs a TripsStatusSchema with a TripDetailsDataSchema under the JSON keys status and data.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TripDetailsSchema(
    @Json(name = "status")
    val status: TripsStatusSchema,
    @Json(name = "data")
    val data: TripDetailsDataSchema
)
