/*
 * Moshi model pairing a required integer average with a required list of trip score records.
 */
package com.selrator.appex.core.api.schema.mobilityscore

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class MobilityScoreDataSchema(
    @Json(name = "averageScore") val averageScore: Int, @Json(name = "scores") val scores: List<MobilityScoreSchema>
)
