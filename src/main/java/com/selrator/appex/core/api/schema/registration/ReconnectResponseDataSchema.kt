/*
 * Reconnect result payload carrying two required strings, a mobile token and a refresh token.
 */
package com.selrator.appex.core.api.schema.registration

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ReconnectResponseDataSchema(
    @Json(name = "mobileToken") val mobileToken: String,
    @Json(name = "refreshToken") val refreshToken: String,
)
