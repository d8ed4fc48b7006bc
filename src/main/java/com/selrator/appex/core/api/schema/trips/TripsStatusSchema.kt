/*
 * Carries a status made of a numeric code, a version, a request id and an error list, all of them
 * required when decoding.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TripsStatusSchema(
    @Json(name = "code") val code: Int,
    @Json(name = "version") val version: String,
    @Json(name = "requestId") val requestId: String,
    @Json(name = "errors") val errors: List<TripsErrorSchema>
)
