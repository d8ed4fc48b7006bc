/*
 * Moshi model for one trip's score record. All five fields are required, and tripStart is kept as
 * a raw string.
 */
package com.selrator.appex.core.api.schema.mobilityscore

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class MobilityScoreSchema(
    @Json(name = "orgId") val orgId: String,
    @Json(name = "tripId") val tripId: String,
    @Json(name = "tripStart") val tripStart: String,
    @Json(name = "score") val score: Int,
    @Json(name = "events") val events: List<MobilityScoreEventSchema>
)
