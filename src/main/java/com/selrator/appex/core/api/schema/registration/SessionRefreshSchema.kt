/*
 * Holds a refresh reply: an integer status plus a token pair read from the "data" key.
 */
package com.selrator.appex.core.api.schema.registration

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SessionRefreshSchema(
  @Json(name = "status")
  val status: Int,
  @Json(name = "data")
  val keys: SessionRefreshTokensSchema,
)
