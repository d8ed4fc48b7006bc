/*
 * Holds the query parameters of a behavior request as nine nullable fields that all default to
 * null, so a request or echoed query may carry any subset of them.
 */
package com.selrator.appex.core.api.schema.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi looks for UserBehaviorRequestSchemaJsonAdapter by name to handle
 * this class.
 */
@JsonClass(generateAdapter = true)
class UserBehaviorRequestSchema(
    @Json(name = "origin") val origin: UserLocationSchema? = null,
    @Json(name = "departureDayOfWeek") val departureDayOfWeek: Int? = null,
    @Json(name = "departureTime") val departureTime: Int? = null,
    @Json(name = "destination") val destination: UserLocationSchema? = null,
    @Json(name = "arrivalDayOfWeek") val arrivalDayOfWeek: Int? = null,
    @Json(name = "arrivalTime") val arrivalTime: Int? = null,
    @Json(name = "limit") val limit: Int? = null,
    @Json(name = "demo") val demo: Boolean? = null,
    @Json(name = "commuteId") val commuteId: String? = null
)
