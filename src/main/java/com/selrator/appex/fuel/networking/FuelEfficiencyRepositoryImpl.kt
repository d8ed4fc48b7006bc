/*
 * Fetches fuel efficiency scores for the user in the stored session, either since a time or for
 * one trip. Each query reads the session, builds a request from the endpoint with the session's
 * orgId and userId, sends it through networking, and maps the ArityResponse. Success data goes to
 * the converter, a 204 with no body gives null, and every other outcome throws. All failures,
 * including a missing session, leave as FuelEfficiencyException carrying only the message text.
 * The three error helpers pass one shared tag string into the error-message builders.
 */
package com.selrator.appex.fuel.networking

import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreDetail
import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreInfo
import com.selrator.appex.core.api.exception.constants.httpErrorBadRequest
import com.selrator.appex.core.api.exception.constants.httpErrorEmptyBody
import com.selrator.appex.core.api.schema.fuelefficiency.FuelEfficiencySchema
import com.selrator.appex.core.data.ArityResponse
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.networking.Networking
import com.selrator.appex.fuel.networking.convert.FuelEfficiencyConverter
import com.selrator.appex.fuel.networking.endpoint.FuelEfficiencyEndpoint

/**
 * Holds no mutable state, so each query depends only on the current session and the response.
 */
internal class FuelEfficiencyRepositoryImpl(
    private val sessionStore: SessionStore,
    private val networking: Networking,
    private val fuelEfficiencyEndpoint: FuelEfficiencyEndpoint,
    private val converter: FuelEfficiencyConverter
) : FuelEfficiencyRepository {
    /**
     * Passed to every error-message builder below, so every exception from this class gets the
     * same label.
     */
    private val fuelEfficiencyTag = "FuelEfficiencyRepositoryImpl"

    private fun handleErrorEmptyBody(): Exception {
        return FuelEfficiencyRepository.FuelEfficiencyException(this.httpErrorEmptyBody(fuelEfficiencyTag))
    }

    private fun handleErrorNoBody(): Exception {
        return FuelEfficiencyRepository.FuelEfficiencyException(this.httpErrorEmptyBody(fuelEfficiencyTag))
    }

    /**
     * Passes the HTTP code and the server message through to the bad-request builder.
     */
    private fun handleErrorNotOk(code: Int, message: String?): Exception {
        return FuelEfficiencyRepository.FuelEfficiencyException(
            this.httpErrorBadRequest(code,
                message,
                fuelEfficiencyTag
            )
        )
    }

    @Throws(FuelEfficiencyRepository.FuelEfficiencyException::class)
    override suspend fun queryFuelEfficiencyInfo(since: Long): FuelEfficiencyScoreInfo? {
        // The catch below wraps every exception thrown in this block, including the ones built
        // here. Only the message survives, and the cause is dropped.
        try {
            // The session must be read first, because orgId and userId go into both request paths.
            // Without a session the call fails before any network request.
            val session = sessionStore.fetchSession()
                ?: throw Exception("Unable to request a session refresh as there is not currently a session stored on this device. Please reinitialize AritySDK.")
            // The raw since value is not sent; the converter first turns it into a day string.
            val time = converter.toDayString(since)
            return when (
                val response =
                    networking.call(
                        fuelEfficiencyEndpoint.queryFuelEfficiency(
                            session.orgId,
                            session.userId,
                            time
                        )
                    )
            ) {
                is ArityResponse.Success -> {
                    // A Success with null data counts as an error, not as an empty result.
                    val schema = response.data ?: throw handleErrorEmptyBody()
                    // If data is not a FuelEfficiencySchema, the cast throws and the catch rewraps
                    // it. This is the only place where a summary is built.
                    converter.convertToFuelEfficiencyScoreInfo(schema as FuelEfficiencySchema)
                }

                is ArityResponse.ErrorNoBody -> {
                    // 204 means there is no fuel efficiency data yet
                    if (response.code == 204) {
                        // Null lets callers tell "no data yet" apart from a failure, which always
                        // throws.
                        null
                    } else {
                        throw handleErrorNoBody()
                    }
                }

                is ArityResponse.ErrorNotOk -> {
                    // Any non-OK status ends here. For example, a 404 with message "x" becomes an
                    // exception built from 404, "x" and the tag.
                    throw handleErrorNotOk(response.code, response.message)
                }
            }
        } catch (ex: Exception) {
            // Because the thrown exception carries only ex.message, an exception whose message is
            // null becomes a FuelEfficiencyException with a null message.
            throw FuelEfficiencyRepository.FuelEfficiencyException(ex.message)
        }
    }

    @Throws(FuelEfficiencyRepository.FuelEfficiencyException::class)
    override suspend fun queryFuelEfficiencyInfoForTrip(tripId: String?): FuelEfficiencyScoreDetail? {
        try {
            val session = sessionStore.fetchSession()
                ?: throw Exception("Unable to request a session refresh as there is not currently a session stored on this device. Please reinitialize AritySDK.")
            // Same flow as the summary query, but the trip id, which may be null, is passed
            // through unchanged and no date conversion happens.
            return when (
                val response =
                    networking.call(
                        fuelEfficiencyEndpoint.queryFuelEfficiencyForTrip(
                            session.orgId,
                            session.userId,
                            tripID = tripId
                        )
                    )
            ) {
                is ArityResponse.Success -> {
                    val schema = response.data ?: throw handleErrorEmptyBody()
                    converter.convertToFuelEfficiencyScoreDetail(schema as FuelEfficiencySchema)
                }

                is ArityResponse.ErrorNoBody -> {
                    // 204 means there is no fuel efficiency data yet
                    if (response.code == 204) {
                        null
                    } else {
                        throw handleErrorNoBody()
                    }
                }

                is ArityResponse.ErrorNotOk -> {
                    throw handleErrorNotOk(response.code, response.message)
                }
            }
        } catch (ex: Exception) {
            throw FuelEfficiencyRepository.FuelEfficiencyException(ex.message)
        }
    }
}
