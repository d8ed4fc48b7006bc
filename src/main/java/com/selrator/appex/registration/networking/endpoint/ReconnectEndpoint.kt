/*
 * Declares the Retrofit call that reactivates an enrolled user's session: a JSON POST to a path
 * built from orgId and userId, carrying a caller-supplied Authorization header and a
 * ReconnectRequestSchema body.
 */
package com.selrator.appex.registration.networking.endpoint

import com.selrator.appex.core.api.schema.registration.ReconnectRequestSchema
import com.selrator.appex.core.api.schema.registration.ReconnectResponseSchema
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit2 endpoint for reactivating the session of an enrolled user.
 */
interface ReconnectEndpoint {

    @Headers(
        "Content-Type: application/json"
    )
    /**
     * ENDPOINT_VERSION must stay a compile-time constant, because annotation arguments accept only
     * constants.
     */
    @POST("enrollment/$ENDPOINT_VERSION/orgs/{orgId}/users/{userId}/reactivation")
    fun reconnectSession(
        @Header("Authorization") bearerToken: String,
        @Path("orgId") orgId: String,
        @Path("userId") userId: String,
        @Body request: ReconnectRequestSchema
    ): Call<ReconnectResponseSchema>

    companion object {
        private const val ENDPOINT_VERSION = "v2"
    }
}
