/*
 * Moshi model for the outer response wrapper, holding a nullable data payload.
 */
package com.selrator.appex.core.api.schema.fuelefficiency

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class FuelEfficiencySchema(
    @Json(name = "data")
    val data: FuelEfficiencyDataSchema?
)
