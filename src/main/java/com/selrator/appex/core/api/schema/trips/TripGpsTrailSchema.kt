/*
 * Holds one GPS trail point of a trip as read from JSON. Each property maps to the JSON key with
 * the same name.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TripGpsTrailSchema(
    @Json(name = "accuracy")
    val accuracy: Int,
    @Json(name = "location")
    val location: TripLocationSchema,
    @Json(name = "speed")
    val speed: Int,
    @Json(name = "time")
    val time: String
)
