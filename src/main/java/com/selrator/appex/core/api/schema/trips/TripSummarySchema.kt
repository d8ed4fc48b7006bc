/*
 * Groups status, data and paging under JSON keys of the same names; paging is the only nullable
 * property.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TripSummarySchema(
    @Json(name = "status") val status: TripsStatusSchema,
    @Json(name = "data") val data: TripsDataSchema,
    @Json(name = "paging") val paging: TripsPagingSchema?
)
