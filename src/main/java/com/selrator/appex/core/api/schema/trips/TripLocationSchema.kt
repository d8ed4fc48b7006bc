/*
 * A pair of non-null doubles, longitude and latitude, bound to JSON keys of the same names.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TripLocationSchema(
    @Json(name = "longitude") val longitude: Double,
    @Json(name = "latitude") val latitude: Double
)
