/*
 * Moshi model for one trip record: ids, start, score, three gallon figures and a list of events.
 * tripStart is the only field that declares a default, which is why its adapter tracks whether
 * that key was seen.
 */
package com.selrator.appex.core.api.schema.fuelefficiency

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class FuelEfficiencyTripSchema(
    @Json(name = "orgId")
    val orgId: String?,
    @Json(name = "tripId")
    val tripId: String?,
    @Json(name = "tripStart")
    val tripStart: String? = null,
    @Json(name = "score")
    val score: Int?,
    @Json(name = "predictedGallonsUsed")
    val predictedGallonsUsed: Float?,
    @Json(name = "idealGallonsUsed")
    val idealGallonsUsed: Float?,
    @Json(name = "gallonsUsedDelta")
    val gallonsUsedDelta: Float?,
    @Json(name = "events")
    val events: List<FuelEfficiencyEventSchema>?
)
