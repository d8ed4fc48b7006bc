/*
 * Declares the Retrofit call that refreshes a user's session tokens: a JSON POST under the org and
 * user path whose body is a DeviceIdSchema.
 */
package com.selrator.appex.registration.networking.endpoint

import com.selrator.appex.core.api.schema.registration.DeviceIdSchema
import com.selrator.appex.core.api.schema.registration.SessionRefreshSchema
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Token refresh endpoint is used for obtaining new session tokens via a
 * [SessionRefreshSchema].
 *
 */
interface TokenRefreshEndpoint {

    @Headers(
        "Content-Type: application/json"
    )
    /**
     * The refresh token travels in a header named refresh_token rather than Authorization, sent
     * exactly as the caller passes it.
     */
    @POST("enrollment/$ENDPOINT_VERSION/orgs/{orgId}/users/{userId}/tokens/refresh")
    fun refreshSession(
        @Header("refresh_token") refreshToken: String,
        @Path("orgId") orgId: String,
        @Path("userId") userId: String,
        @Body requestBody: DeviceIdSchema
    ): Call<SessionRefreshSchema>
    companion object {
        private const val ENDPOINT_VERSION = "v2"
    }
}
