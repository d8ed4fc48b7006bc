package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.JsonClass

/**
 * The position of one GPS trail point; both coordinates are required.
 */
@JsonClass(generateAdapter = true)
class TripGeopointGpsLocationSchema(
    val latitude: Double,
    val longitude: Double
)
