/*
 * Drives device enrollment, unenrollment, session reconnect, data-sale opt-out and
 * enrollment-token requests through Networking, turning each ArityResponse into a Session, token
 * string, Boolean or exception. Suspend methods send endpoint requests with networking.call, while
 * the Blocking variants send the same requests with networking.execute. Reconnect builds a Session
 * from the given ids with blank tokens and hands it to the SessionStore, which refreshes it with
 * the tokens from the response. The one-argument reconnect first reads the stored session to
 * supply those ids. Both enrollment-token methods post the same client-credentials form built from
 * the companion constants.
 */
package com.selrator.appex.registration.networking

import com.selrator.appex.core.api.common.Session
import com.selrator.appex.core.api.exception.constants.httpErrorBadRequest
import com.selrator.appex.core.api.exception.constants.httpErrorEmptyBody
import com.selrator.appex.core.api.exception.constants.httpSuccessParseBodyFailed
import com.selrator.appex.core.api.registration.DataSaleOptOutRequest
import com.selrator.appex.core.api.registration.RegistrationRepository
import com.selrator.appex.core.api.schema.registration.EnrollSchema
import com.selrator.appex.core.api.schema.registration.ReconnectRequestSchema
import com.selrator.appex.core.data.ArityResponse
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.networking.Networking
import com.selrator.appex.core.networking.data.AuthToken
import com.selrator.appex.registration.networking.convert.SessionConverter
import com.selrator.appex.registration.networking.endpoint.ReconnectEndpoint
import com.selrator.appex.registration.networking.endpoint.RegistrationEndpoint
import okhttp3.FormBody

/**
 * RegistrationRepositoryImpl is an implementation of RegistrationRepository so the Core Module can
 * enroll a device
 *
 * @param networking
 *      Instance of Networking
 * @property registrationEndpoint
 *      API interface containing the enrollment calls - enroll / unenroll
 */
class RegistrationRepositoryImpl(
    private val networking: Networking,
    private val sessionStore: SessionStore,
    private val registrationEndpoint: RegistrationEndpoint,
    private val reconnectEndpoint: ReconnectEndpoint,
    private val converter: SessionConverter
) : RegistrationRepository {

    /**
     * Returns null with no network call when nothing is stored; otherwise it reuses the stored
     * org, user and device ids with the new token.
     */
    override suspend fun reconnectUser(token: String): Session? {
        val session = sessionStore.fetchSession()
        return if (session != null) {
            reconnectUser(token, session.orgId, session.userId, session.deviceId)
        } else {
            null
        }
    }

    /**
     * This method is used to reconnect user via Network Api's
     *
     * @param token
     *      the oAuth token
     * @param orgId
     *      organization Id
     * @param userId
     *      userId of user
     * @param deviceId
     *      deviceId of user
     */
    override suspend fun reconnectUser(
        token: String,
        orgId: String,
        userId: String,
        deviceId: String
    ): Session {
        // The request body carries only the device id; org and user ids go as separate endpoint
        // arguments next to the bearer header.
        val schema = ReconnectRequestSchema(deviceId)
        // making a network call to get data
        val response = networking.call(
            reconnectEndpoint.reconnectSession(
                AuthToken.BearerToken(token).toString(), orgId,
                userId,
                schema
            )
        )
        if (response is ArityResponse.Success) {
            // Both token fields start blank; refreshSession receives this session with the new
            // mobile and refresh tokens and returns the updated one.
            val session = Session(userId, deviceId, orgId, "", "")
            val data = response.data
            if (data != null) {
                // A successful response whose body has no inner data fails here, and the message
                // includes the body's status.
                val sessionResponseData = response.data?.data
                    ?: throw RegistrationRepository.AcquireException(
                        "Reconnect failed: ${data.status} exception occurred"
                    )
                val refreshedSession = sessionStore.refreshSession(
                    session,
                    sessionResponseData.mobileToken,
                    sessionResponseData.refreshToken
                )
                // A null from refreshSession falls through to the same exception as a null body,
                // so a successful response never makes this method return null.
                if (refreshedSession != null) return refreshedSession
            }
            throw RegistrationRepository.AcquireException("Reconnect response is null")
        } else throw RegistrationRepository.AcquireException("Unable to reconnect to the requested user session: ${response.code} - ${response.message}")
    }

    /**
     * These tags name the operation in the error texts built by the httpError helpers.
     */
    private val enrollDeviceTag = "Enroll Device"

    private val dataSaleOptOutTag = "Data Sale Opt Out"

    /**
     * dataSaleOptOut is used to opt the session's user out of data sale
     */

    override suspend fun dataSaleOptOut(
        session: Session,
        request: DataSaleOptOutRequest
    ) =
        networking.call(
            registrationEndpoint.dataSaleOptOut(
                AuthToken.BearerToken(session.mobileToken).toString(),
                request
            )
        ).let {
            // Success gives true and ErrorNotOk throws with its code and message; any other
            // response type is reported as an empty body. The result is therefore never false, and
            // failures surface as plain Exception, not AcquireException.
            if (it is ArityResponse.Success) {
                true
            } else if (it is ArityResponse.ErrorNotOk) {
                throw Exception(
                    this.httpErrorBadRequest(it.code,
                        "${it.message}",
                        dataSaleOptOutTag
                    )
                )
            } else {
                throw Exception(this.httpErrorEmptyBody(dataSaleOptOutTag))
            }
        }

    /**
     * enrollDevice is used to enroll device
     */

    override suspend fun enrollDevice(enrollmentToken: String): Session =
        try {
            networking.call(
                registrationEndpoint.enrollDevice(
                    AuthToken.BearerToken(enrollmentToken).toString(),
                    EnrollSchema()
                )
            ).let {
                // A Success with a body is converted by SessionConverter into the enrolled
                // Session.
                if (it is ArityResponse.Success) {
                    val sessionSchema = it.data
                    if (sessionSchema != null) {
                        converter.toSession(sessionSchema)
                    } else {
                        // A success with a null body is reported as a body that could not be
                        // parsed.
                        throw Exception(this.httpSuccessParseBodyFailed(enrollDeviceTag))
                    }
                } else if (it is ArityResponse.ErrorNotOk) {
                    throw Exception(
                        this.httpErrorBadRequest(it.code,
                            "${it.message}",
                            enrollDeviceTag
                        )
                    )
                } else {
                    throw Exception(this.httpErrorEmptyBody(enrollDeviceTag))
                }
            }
        } catch (e: Exception) {
            // The try covers the network call and every throw inside let, so each failure leaves
            // as AcquireException carrying the original as cause. A null message becomes the text
            // "null" through toString.
            throw RegistrationRepository.AcquireException(e.message.toString(), e)
        }

    /**
     * fetchEnrollmentToken returns the access token used for enrollment
     */
    override suspend fun fetchEnrollmentToken(
        clientId: String,
        clientSecret: String
    ): String {
        // Builds a client-credentials form: grant_type client_credentials, scope enrollment, plus
        // the caller's id and secret.
        val formBody = FormBody.Builder().add(PROPERTY_GRANT_TYPE, DEFAULT_GRANT_TYPE)
            .add(PROPERTY_SCOPE, DEFAULT_SCOPE)
            .add(PROPERTY_CLIENT_ID, clientId)
            .add(PROPERTY_CLIENT_SECRET, clientSecret)
            .build()
        val response = networking.call(
            registrationEndpoint.fetchEnrollmentToken(
                formBody
            )
        )
        if (response is ArityResponse.Success) {
            // A null body and a null accessToken both produce the same "Access Token is empty"
            // exception.
            return response.data?.accessToken ?: throw RegistrationRepository.AcquireException(
                "Access Token is empty"
            )
        } else throw RegistrationRepository.AcquireException("Enrollment Token HTTP Error: ${response.code} - ${response.message}")
    }

    /**
     * Same form and response handling as fetchEnrollmentToken, but the call is made through
     * networking.execute, so this method is not a suspend function.
     */
    override fun fetchEnrollmentTokenBlocking(clientId: String, clientSecret: String): String {
        val formBody = FormBody.Builder().add(PROPERTY_GRANT_TYPE, DEFAULT_GRANT_TYPE)
            .add(PROPERTY_SCOPE, DEFAULT_SCOPE)
            .add(PROPERTY_CLIENT_ID, clientId)
            .add(PROPERTY_CLIENT_SECRET, clientSecret)
            .build()
        // Sends the request through networking.execute instead of call; the response checks that
        // follow match the suspend version.
        val response = networking.execute(
            registrationEndpoint.fetchEnrollmentToken(
                formBody
            )
        )
        if (response is ArityResponse.Success) {
            return response.data?.accessToken ?: throw RegistrationRepository.AcquireException(
                "Access Token is empty"
            )
        } else throw RegistrationRepository.AcquireException("Enrollment Token HTTP Error: ${response.code} - ${response.message}")
    }

    override fun reconnectUserBlocking(
        token: String,
        orgId: String,
        userId: String,
        deviceId: String
    ): Session {
        // Mirrors the suspend reconnectUser, but the request is sent through networking.execute
        // and the success path adds a status-code check.
        val schema = ReconnectRequestSchema(deviceId)
        // making a network call to get data
        val response = networking.execute(
            reconnectEndpoint.reconnectSession(
                AuthToken.BearerToken(token).toString(), orgId,
                userId,
                schema
            )
        )
        if (response is ArityResponse.Success) {
            val session = Session(userId, deviceId, orgId, "", "")
            val data = response.data
            if (data != null) {
                val sessionResponseData = response.data?.data
                // This check has no counterpart in the suspend reconnectUser: a Success with any
                // code other than 201, such as 200, is rejected before the inner data is read.
                if (response.code != 201) {
                    throw RegistrationRepository.AcquireException("Reconnect failed: ${response.code} code received from server")
                }
                if (sessionResponseData == null) {
                    throw RegistrationRepository.AcquireException(
                        "Reconnect failed: ${data.status} exception occurred"
                    )
                }
                // As in the suspend version, a null here leads to the "response is null" exception
                // below.
                val refreshedSession = sessionStore.refreshSession(
                    session,
                    sessionResponseData.mobileToken,
                    sessionResponseData.refreshToken
                )
                if (refreshedSession != null) return refreshedSession
            }
            throw RegistrationRepository.AcquireException("Reconnect response is null")
        } else throw RegistrationRepository.AcquireException("Unable to reconnect to the requested user session: ${response.code} - ${response.message}")
    }

    /**
     * unenrollDevice is used to unenroll a device
     */
    override suspend fun unenrollDevice(session: Session): Boolean =
        try {
            // The bearer is the session's mobile token, and the org and user ids come from the
            // same session.
            networking.call(
                registrationEndpoint.unenrollDevice(
                    AuthToken.BearerToken(session.mobileToken).toString(),
                    session.orgId,
                    session.userId
                )
            ).let {
                // Any non-Success response yields false rather than an exception; only exceptions
                // thrown by the call itself are wrapped below.
                it is ArityResponse.Success
            }
        } catch (e: Exception) {
            throw RegistrationRepository.AcquireException(e.message.toString(), e)
        }

    /**
     * Form field names and fixed values shared by the suspend and blocking enrollment-token
     * requests.
     */
    companion object {
        private const val PROPERTY_GRANT_TYPE = "grant_type"
        private const val PROPERTY_SCOPE = "scope"
        private const val PROPERTY_CLIENT_ID = "client_id"
        private const val PROPERTY_CLIENT_SECRET = "client_secret"
        private const val DEFAULT_GRANT_TYPE = "client_credentials"
        private const val DEFAULT_SCOPE = "enrollment"
    }
}
