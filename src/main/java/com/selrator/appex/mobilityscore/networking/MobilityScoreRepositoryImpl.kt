/*
 * Fetches a DailyDriverPulse for the stored session's org and user, selected by a start time, by a
 * start and end time, or by a trip. Each query reads the session, builds a call through the
 * endpoint, and runs it through Networking. It then maps the ArityResponse: a success body goes
 * through the converter, a 204 with no body yields null, and every other outcome throws. All
 * failures, including a missing session, reach the caller as a MobilityScoreException.
 */
package com.selrator.appex.mobilityscore.networking

import com.selrator.appex.mobilityscore.networking.MobilityScoreRepository.MobilityScoreException
import com.selrator.appex.core.api.mobilityscore.DailyDriverPulse
import com.selrator.appex.core.api.exception.constants.httpErrorBadRequest
import com.selrator.appex.core.api.exception.constants.httpErrorEmptyBody
import com.selrator.appex.core.data.ArityResponse
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.networking.Networking
import com.selrator.appex.mobilityscore.networking.convert.MobilityScoreConverter
import com.selrator.appex.mobilityscore.networking.endpoint.MobilityScoreEndpoint
import java.net.HttpURLConnection

/**
 * Holds no mutable state, and each query needs a session to be present in sessionStore at the
 * moment it is called.
 */
class MobilityScoreRepositoryImpl(
    private val sessionStore: SessionStore,
    private val networking: Networking,
    private val endpoint: MobilityScoreEndpoint,
    private val converter: MobilityScoreConverter,
) : MobilityScoreRepository {
    /**
     * Tag passed to the httpError helpers when they build error messages.
     */
    private val mobilityScoreTag = "MobilityScoreRepositoryImpl"

    override suspend fun queryMobilityScore(since: Long): DailyDriverPulse? {
        return try {
            // A missing session is thrown here as a plain Exception. The catch below wraps it into
            // a MobilityScoreException that keeps this message.
            val session = sessionStore.fetchSession()
                ?: throw Exception("Unable to request a session refresh as there is not currently a session stored on this device. Please reinitialize AritySDK.")
            // The endpoint takes a day string rather than the raw Long, so the converter turns the
            // timestamp into one first.
            val sinceString = converter.toDayString(since)
            val call = endpoint.queryMobilityScore(session.orgId, session.userId, sinceString)

            // The when has no else branch, so these three cases cover every ArityResponse, and its
            // value becomes the method's result.
            when (val response = networking.call(call)) {
                is ArityResponse.Success -> converter.convertSchemaToMobilityScore(
                    response.data
                        ?: throw handleErrorEmptyBody()
                )
                is ArityResponse.ErrorNoBody -> when (response.code) {
                    // A 204 with no body is treated as no result, so the caller gets null rather
                    // than an error. Any other bodiless code throws with the same empty-body
                    // message used for a Success whose data is null.
                    HttpURLConnection.HTTP_NO_CONTENT -> null
                    else -> throw handleErrorNoBody()
                }
                is ArityResponse.ErrorNotOk -> {
                    // The status code and the server message, which may be null, both go into the
                    // exception text through httpErrorBadRequest.
                    throw handleErrorNotOk(response.code, response.message)
                }
            }
        } catch (e: Exception) {
            // Every exception from the try, including the MobilityScoreExceptions thrown by the
            // handlers, is wrapped again here. The caller sees one MobilityScoreException whose
            // cause is the original, and a null message becomes "Web Exception".
            throw MobilityScoreException(e.message ?: "Web Exception", e)
        }
    }

    /**
     * Follows the same flow as the since-only overload, but converts both bounds to day strings
     * and sends them to the range endpoint. Nothing here checks that since comes before until.
     */
    override suspend fun queryMobilityScore(since: Long, until: Long): DailyDriverPulse? {
        return try {
            val session = sessionStore.fetchSession()
                ?: throw Exception("Unable to request a session refresh as there is not currently a session stored on this device. Please reinitialize AritySDK.")
            val sinceString = converter.toDayString(since)
            val untilString = converter.toDayString(until)
            val call = endpoint.queryMobilityScore(session.orgId, session.userId, sinceString, untilString)

            when (val response = networking.call(call)) {
                is ArityResponse.Success -> converter.convertSchemaToMobilityScore(
                    response.data
                        ?: throw handleErrorEmptyBody()
                )
                is ArityResponse.ErrorNoBody -> when (response.code) {
                    HttpURLConnection.HTTP_NO_CONTENT -> null
                    else -> throw handleErrorNoBody()
                }
                is ArityResponse.ErrorNotOk -> {
                    throw handleErrorNotOk(response.code, response.message)
                }
            }
        } catch (e: Exception) {
            throw MobilityScoreException(e.message ?: "Web Exception", e)
        }
    }

    /**
     * The trip lookup skips day conversion and passes tripId unchanged to
     * queryMobilityScoreForTrip. Response handling matches the other overloads.
     */
    override suspend fun queryMobilityScore(tripId: String): DailyDriverPulse? {
        return try {
            val session = sessionStore.fetchSession()
                ?: throw Exception("Unable to request a session refresh as there is not currently a session stored on this device. Please reinitialize AritySDK.")
            val call = endpoint.queryMobilityScoreForTrip(session.orgId, session.userId, tripId)

            when (val response = networking.call(call)) {
                is ArityResponse.Success -> converter.convertSchemaToMobilityScore(
                    response.data
                        ?: throw handleErrorEmptyBody()
                )
                is ArityResponse.ErrorNoBody -> when (response.code) {
                    HttpURLConnection.HTTP_NO_CONTENT -> null
                    else -> throw handleErrorNoBody()
                }
                is ArityResponse.ErrorNotOk -> {
                    throw handleErrorNotOk(response.code, response.message)
                }
            }
        } catch (e: Exception) {
            throw MobilityScoreException(e.message ?: "Web Exception", e)
        }
    }

    /**
     * Throws instead of returning, so the outer throw at each call site never runs. The exception
     * still passes through the caller's catch and is wrapped again.
     */
    private fun handleErrorEmptyBody(): Exception {
        throw MobilityScoreException(this.httpErrorEmptyBody(mobilityScoreTag))
    }

    /**
     * Builds its text with httpErrorEmptyBody, the same helper handleErrorEmptyBody uses, so both
     * cases produce alike messages.
     */
    private fun handleErrorNoBody(): Exception {
        throw MobilityScoreException(this.httpErrorEmptyBody(mobilityScoreTag))
    }

    /**
     * Passes a null message through to httpErrorBadRequest unchanged.
     */
    private fun handleErrorNotOk(code: Int, message: String?): Exception {
        throw MobilityScoreException(
            this.httpErrorBadRequest(code, message, mobilityScoreTag)
        )
    }
}
