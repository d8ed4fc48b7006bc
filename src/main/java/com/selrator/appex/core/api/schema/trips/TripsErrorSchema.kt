/*
 * Holds one error entry whose code and message both default to null.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TripsErrorSchema(
   @Json(name = "code") val code: String? = null,
   @Json(name = "message") val message: String? = null
)
