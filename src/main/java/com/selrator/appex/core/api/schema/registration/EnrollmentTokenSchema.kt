/*
 * Token response holding four required strings, with expires_in also kept as text; toString
 * renders all four fields in a brace-delimited form.
 */
package com.selrator.appex.core.api.schema.registration

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EnrollmentTokenSchema(
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "token_type") val tokenType: String,
    @Json(name = "expires_in") val expiresIn: String,
    @Json(name = "scope") val scope: String,

    ) {
    override fun toString(): String {
        return "{accessToken: $accessToken, tokenType: $tokenType, expiresIn: $expiresIn, scope: $scope}"
    }
}
