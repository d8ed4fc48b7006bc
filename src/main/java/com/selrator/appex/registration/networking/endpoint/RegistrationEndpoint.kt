/*
 * Declares the Retrofit calls of the registration service: enrolling a device, unenrolling it by
 * org and user, fetching an enrollment token and opting a user out of data sale. Three calls take
 * a caller-supplied Authorization header with JSON bodies; the token call has no header parameter
 * and sends a form-encoded body.
 */
package com.selrator.appex.registration.networking.endpoint

import com.selrator.appex.core.api.registration.DataSaleOptOutRequest
import com.selrator.appex.core.api.schema.registration.EnrollSchema
import com.selrator.appex.core.api.schema.registration.EnrollmentTokenSchema
import com.selrator.appex.core.api.schema.registration.SessionSchema
import com.selrator.appex.core.api.schema.registration.SessionUnenrollSchema
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Provides referenced retrofit2 endpoints for communication with registration services.
 *
 */
interface RegistrationEndpoint {

    /**
     * Returns the SessionSchema that SessionConverter.toSession turns into a Session.
     */
    @Headers(CONTENT_TYPE_JSON)
    @POST("enrollment/$ENDPOINT_VERSION/enrollment")
    fun enrollDevice(
        @Header("Authorization") bearerToken: String,
        @Body content: EnrollSchema
    ): Call<SessionSchema>

    /**
     * Unenrolls the device of the given org and user.
     *
     */
    @Headers(CONTENT_TYPE_JSON)
    @PUT("enrollment/$ENDPOINT_VERSION/orgs/{orgId}/users/{userId}/unenrollment")
    fun unenrollDevice(
        @Header("Authorization") bearerToken: String,
        @Path("orgId") orgId: String,
        @Path("userId") userId: String
    ): Call<SessionUnenrollSchema>


    /**
     * The path is fixed at v1 rather than ENDPOINT_VERSION, and the caller must build the
     * form-encoded RequestBody itself.
     */
    @Headers(CONTENT_TYPE_FORM)
    @POST("platform/oauth/enrollment/v1/token")
    fun fetchEnrollmentToken(
        @Body requestBody: RequestBody
    ): Call<EnrollmentTokenSchema>

    /**
     * This path lies outside the enrollment prefix with its own v2, independent of
     * ENDPOINT_VERSION; the raw ResponseBody is returned unparsed.
     */
    @Headers(CONTENT_TYPE_JSON)
    @POST("arity-customer-targeting/v2/opt-out-user")
    fun dataSaleOptOut(
        @Header("Authorization") bearerToken: String,
        @Body request: DataSaleOptOutRequest
    ): Call<ResponseBody>

    companion object {
        private const val ENDPOINT_VERSION = "v2"

        private const val CONTENT_TYPE_JSON = "Content-Type: application/json"

        private const val CONTENT_TYPE_FORM = "Content-Type: application/x-www-form-urlencoded"
    }

}
