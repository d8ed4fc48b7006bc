/*
 * Wraps one required tripInfo value, mapped by Moshi to the JSON key tripInfo.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TripDetailsDataSchema(
    @Json(name = "tripInfo")
    val tripInfo: TripInfoSchema
)
