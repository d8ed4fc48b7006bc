/*
 * Wraps a nullable list of GPS trail samples under gpsTrails.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TripGeopointInfoSchema(
    val gpsTrails: List<TripGeopointGpsTrailSchema>?
)
