/*
 * Moshi model for one fuel-efficiency event: a nullable integer id and a nullable type string.
 */
package com.selrator.appex.core.api.schema.fuelefficiency

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class FuelEfficiencyEventSchema(
    @Json(name = "id")
    val id: Int?,
    @Json(name = "type")
    val type: String?
)
