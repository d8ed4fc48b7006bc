/*
 * Pairs the mobile and refresh token strings; both are required and non-null when parsed.
 */
package com.selrator.appex.core.api.schema.registration

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SessionRefreshTokensSchema(
  @Json(name = "mobileToken")
  val mobileToken: String,
  @Json(name = "refreshToken")
  val refreshToken: String
)
