/*
 * Reads and changes a user's trip records through a remote trips endpoint, and turns each response
 * into domain objects with TripConverter. Every public method follows the same path. It fetches
 * the stored Session, builds a TripsEndpoint call from its user and device ids, runs the call
 * through Networking, then branches on the ArityResponse variant, returning converted data on
 * success and throwing on an empty body or a non-OK status. Any exception, including a missing
 * session, is reported to ExceptionManager and rethrown as a new TripsRepository.TripsException.
 * The session is read again on each call, and on each page when paging through all trips.
 */
package com.selrator.appex.intel.trips.networking

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.common.Session
import com.selrator.appex.core.api.exception.constants.httpErrorBadRequest
import com.selrator.appex.core.api.exception.constants.httpErrorEmptyBody
import com.selrator.appex.core.api.schema.trips.TripDetailsSchema
import com.selrator.appex.core.api.schema.trips.TripGeopointSchema
import com.selrator.appex.core.api.schema.trips.TripSummarySchema
import com.selrator.appex.core.api.trips.TripRejectionReason
import com.selrator.appex.core.api.trips.TripUpdateProperties
import com.selrator.appex.core.data.ArityResponse
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.networking.Networking
import com.selrator.appex.intel.trips.networking.convert.ConversionException
import com.selrator.appex.intel.trips.networking.convert.TripConverter
import com.selrator.appex.intel.trips.networking.endpoint.TripsEndpoint
import com.selrator.appex.logging.ArityLogging

import java.util.concurrent.TimeUnit

/**
 * Access to driving history data.
 *
 * Trips and events associated with trips may be queried; trips may also be
 * rejected, restored or updated.
 */
class TripsRepositoryImpl(
    private val sessionStore: SessionStore,
    private val networking: Networking,
    private val tripsEndpoint: TripsEndpoint,
    private val converter: TripConverter,
    private val exceptionManager: ExceptionManager,
    private val logger: ArityLogging?,
) : TripsRepository {

    /**
     * Tags passed to httpErrorEmptyBody and httpErrorBadRequest to mark which request failed. The
     * summary tag serves both summary overloads and the paging loop, the detail tag serves both
     * detail queries, and the update tag covers reject, restore and update.
     */
    private val tripSummaryTag = "Trip Summary"
    private val tripDetailTag = "Trip Details"
    private val tripUpdateTag = "Trip Update"
    private val fetchTripGpsTrailTag = "Fetch Trip Gps Trail"

    /**
     * Runs one summary page request without a page size and returns the response body. It is
     * called by the three-argument queryTrips and by queryAllTripsForUser.
     */
    private suspend fun executeTripSummaryWebRequest(
        session: Session,
        sinceDay: String,
        untilDay: String,
        pageNo: Int
    ) = run {
        val call = tripsEndpoint.queryTrips(
            session.userId, session.deviceId,
            sinceDay, untilDay, pageNo
        )

        val response = networking.call(call)

        // The when is the value of the run block, so it must cover every ArityResponse variant. A
        // Success with null data is handled exactly like ErrorNoBody, and a null error message
        // becomes an empty string before httpErrorBadRequest is called.
        when (response) {
            is ArityResponse.Success ->
                response.data ?: throw TripsRepository.TripsException(
                    this.httpErrorEmptyBody(tripSummaryTag
                    )
                )
            is ArityResponse.ErrorNoBody ->
                throw TripsRepository.TripsException(
                    this.httpErrorEmptyBody(tripSummaryTag
                    )
                )
            is ArityResponse.ErrorNotOk ->
                throw TripsRepository.TripsException(
                    this.httpErrorBadRequest(response.code,
                        response.message ?: "",
                        tripSummaryTag
                    )
                )
        }
    }

    /**
     * The millisecond bounds become whole-day strings, so since widens to the start of its day and
     * until to the end of its day. The body and pageNo then go to the converter. A missing session
     * throws inside the try, so it too is reported and wrapped.
     */
    override suspend fun queryTrips(since: Long, until: Long, pageNo: Int) = try {
        // Get the local session from storage
        sessionStore.fetchSession()?.let {
            // Query trips from the web using the session credentials
            // Response will be converted into local domain object
            converter.convert(
                executeTripSummaryWebRequest(
                    session = it,
                    sinceDay = converter.toBeginningOfDayString(since),
                    untilDay = converter.toEndOfDayString(until),
                    pageNo = pageNo
                ),
                pageNo
            )
        } ?: throw TripsRepository.TripsException(
            "Unable to request a session refresh as there is not currently a session stored on this device. Please reinitialize AritySDK."
        )
    } catch (e: Exception) {
        // Every failure is reported first, including TripsExceptions thrown above, and then a new
        // TripsException is built from it. Callers therefore only ever see TripsException from
        // this method.
        exceptionManager.notifyExceptionOccurred(e)
        throw TripsRepository.TripsException(e)
    }

    /**
     * Works like the overload above but also sends pageSize to the endpoint. It is used only by
     * the four-argument queryTrips.
     */
    private suspend fun executeTripSummaryWebRequest(
        session: Session,
        sinceDay: String,
        untilDay: String,
        pageSize: Int,
        pageNo: Int
    ) =
        run {
            val call = tripsEndpoint.queryTrips(
                session.userId, session.deviceId,
                sinceDay, untilDay, pageSize, pageNo
            )

            val response = networking.call(call)

            when (response) {
                is ArityResponse.Success ->
                    response.data ?: throw TripsRepository.TripsException(
                        this.httpErrorEmptyBody(tripSummaryTag
                        )
                    )
                is ArityResponse.ErrorNoBody ->
                    throw TripsRepository.TripsException(
                        this.httpErrorEmptyBody(tripSummaryTag
                        )
                    )
                is ArityResponse.ErrorNotOk ->
                    throw TripsRepository.TripsException(
                        this.httpErrorBadRequest(response.code,
                            response.message ?: "",
                            tripSummaryTag
                        )
                    )
            }
        }

    /**
     * Only pageNo, not pageSize, is passed to the converter, matching what the other overload
     * hands over.
     */
    override suspend fun queryTrips(
        since: Long,
        until: Long,
        pageSize: Int,
        pageNo: Int
    ) = try {
        // Get the local session from storage
        sessionStore.fetchSession()?.let {
            // Query trips from the web using the session credentials
            // Response will be converted into local domain object
            converter.convert(
                executeTripSummaryWebRequest(
                    session = it,
                    sinceDay = converter.toBeginningOfDayString(since),
                    untilDay = converter.toEndOfDayString(until),
                    pageSize = pageSize,
                    pageNo = pageNo
                ),
                pageNo
            )
        } ?: throw TripsRepository.TripsException(
            "Unable to request a session refresh as there is not currently a session stored on this device. Please reinitialize AritySDK."
        )
    } catch (e: Exception) {
        exceptionManager.notifyExceptionOccurred(e)
        throw TripsRepository.TripsException(e)
    }

    /**
     * The endpoint takes the trip id first, then the device id, then the user id, a different
     * order from the other calls here. A null body on Success throws ConversionException rather
     * than TripsException, but the outer catch still turns it into a TripsException.
     */
    override suspend fun fetchTripGpsTrail(tripId: String) = try {
        // Get the local session from storage
        sessionStore.fetchSession()?.let {
            // Fetch the trip's GPS trail using the session credentials
            // Response will be converted into local domain object
            val call = tripsEndpoint.fetchTripGeopoints(tripId, it.deviceId, it.userId)

            val response = networking.call(call)

            when (response) {
                is ArityResponse.Success ->
                    response.data?.let { converter.convert(it) }
                        ?: throw ConversionException(
                            this.httpErrorEmptyBody(fetchTripGpsTrailTag
                            )
                        )
                is ArityResponse.ErrorNoBody ->
                    throw TripsRepository.TripsException(
                        this.httpErrorEmptyBody(fetchTripGpsTrailTag
                        )
                    )
                is ArityResponse.ErrorNotOk ->
                    throw TripsRepository.TripsException(
                        this.httpErrorBadRequest(response.code,
                            response.message ?: "",
                            fetchTripGpsTrailTag
                        )
                    )
            }
        } ?: throw TripsRepository.TripsException(
            "Unable to request a session refresh as there is not currently a session stored on this device. Please reinitialize AritySDK."
        )
    } catch (e: Exception) {
        exceptionManager.notifyExceptionOccurred(e)
        throw TripsRepository.TripsException(e)
    }

    /**
     * Pages through every trip from epoch zero to the end of tomorrow and converts all collected
     * pages at once. For example, if pages hold 25, 25 and 7 trips, the loop requests pages 0, 1
     * and 2. It stops after the third because 7 is below 25, and it converts three responses.
     */
    override suspend fun queryAllTripsForUser() = try {
        val trips = mutableListOf<TripSummarySchema>()

        var since = converter.toBeginningOfDayString(0) // Beginning of time
        var until = converter.toEndOfDayString(
            System.currentTimeMillis() +
                TimeUnit.DAYS.toMillis(1)
        ) // End of tomorrow
        var page = 0
        var nextPageExists = true

        // pageSize is never sent with the request. It is only the threshold below which a returned
        // page counts as the last one.
        val pageSize = 25

        while (nextPageExists) {
            // The session is fetched on every pass. If it is missing, the throw sits outside the
            // inner try, so it escapes the loop and reaches the outer catch instead of just ending
            // the paging.
            sessionStore.fetchSession()?.let {
                try {
                    val response = executeTripSummaryWebRequest(
                        session = it,
                        sinceDay = since,
                        untilDay = until,
                        pageNo = page
                    )

                    // The nested data.trips list of the summary body decides both whether this
                    // page is kept and whether another page is requested.
                    val pageTrips = response.data.trips
                    if (pageTrips != null) {
                        // The whole response is kept, not just its trips, since the list collects
                        // TripSummarySchema values.
                        trips.add(response)
                        // A page of 25 or more trips means another may follow. A shorter page,
                        // including an empty list, ends the loop.
                        nextPageExists = pageTrips.count() >= pageSize
                    } else {
                        // A null trips list ends paging without keeping that page.
                        nextPageExists = false
                    }
                    // Only advanced after a page succeeds; a failure clears nextPageExists, so the
                    // loop ends without needing a new page number.
                    page++
                } catch (e: Exception) {
                    // A failed page ends the paging; the pages fetched so far are kept
                    nextPageExists = false
                }
            } ?: throw TripsRepository.TripsException(
                "Unable to request a session refresh as there is not currently a session stored on this device. Please reinitialize AritySDK."
            )
        }

        // Copies the collected pages into an ArrayList for the converter. If the very first page
        // fails, an empty list is converted, and page failures never reach ExceptionManager or the
        // caller.
        converter.convert(ArrayList(trips))
    } catch (e: Exception) {
        exceptionManager.notifyExceptionOccurred(e)
        throw TripsRepository.TripsException(e)
    }

    /**
     * Fetches one trip's details by id and converts the body. Any ConversionException from the
     * when, including the empty-body case, is turned into a TripsException before the outer catch
     * runs.
     */
    override suspend fun queryTripDetails(tripId: String) = try {
        // Get the local session from storage
        sessionStore.fetchSession()?.let {
            // Argument order here is user id, device id, then trip id.
            val call = tripsEndpoint.queryTripDetails(it.userId, it.deviceId, tripId)

            val response = networking.call(call)

            try {
                when (response) {
                    is ArityResponse.Success -> {
                        response.data?.let { converter.convert(it) }
                            ?: throw ConversionException(
                                this.httpErrorEmptyBody(tripDetailTag
                                )
                            )
                    }
                    is ArityResponse.ErrorNoBody -> {
                        throw TripsRepository.TripsException(
                            this.httpErrorEmptyBody(tripDetailTag
                            )
                        )
                    }
                    is ArityResponse.ErrorNotOk -> {
                        throw TripsRepository.TripsException(
                            this.httpErrorBadRequest(response.code,
                                response.message ?: "",
                                tripDetailTag
                            )
                        )
                    }
                }
            } catch (e: ConversionException) {
                // Only e.message is carried over, so this exception does not hold the
                // ConversionException itself. The outer catch then reports this TripsException and
                // wraps it once more.
                throw TripsRepository.TripsException(
                    e.message
                )
            }
        } ?: throw TripsRepository.TripsException(
            "Unable to request a session refresh as there is not currently a session stored on this device. Please reinitialize AritySDK."
        )
    } catch (e: Exception) {
        exceptionManager.notifyExceptionOccurred(e)
        throw TripsRepository.TripsException(e)
    }

    /**
     * Same flow as queryTripDetails, but against the endpoint variant that includes events. It
     * shares tripDetailTag, so errors from the two queries carry the same tag.
     */
    override suspend fun queryTripDetailsWithEvents(tripId: String) = try {
        // Get the local session from storage
        sessionStore.fetchSession()?.let {
            val call = tripsEndpoint.queryTripDetailsWithEvents(it.userId, it.deviceId, tripId)

            val response = networking.call(call)

            try {
                when (response) {
                    is ArityResponse.Success -> {
                        response.data?.let { converter.convert(it) }
                            ?: throw ConversionException(
                                this.httpErrorEmptyBody(tripDetailTag
                                )
                            )
                    }
                    is ArityResponse.ErrorNoBody -> {
                        throw TripsRepository.TripsException(
                            this.httpErrorEmptyBody(tripDetailTag
                            )
                        )
                    }
                    is ArityResponse.ErrorNotOk -> {
                        throw TripsRepository.TripsException(
                            this.httpErrorBadRequest(response.code,
                                response.message ?: "",
                                tripDetailTag
                            )
                        )
                    }
                }
            } catch (e: ConversionException) {
                throw TripsRepository.TripsException(
                    e.message
                )
            }
        } ?: throw TripsRepository.TripsException(
            "Unable to request a session refresh as there is not currently a session stored on this device. Please reinitialize AritySDK."
        )
    } catch (e: Exception) {
        exceptionManager.notifyExceptionOccurred(e)
        throw TripsRepository.TripsException(e)
    }

    /**
     * Sends the converted rejection reason for the trip using only the user id, with no device id.
     * A Success is enough and its body is ignored, so nothing is returned.
     */
    override suspend fun rejectTrip(tripId: String, rejectionReason: TripRejectionReason) {
        try {
            // Get the local session from storage
            sessionStore.fetchSession()?.let {
                // Reject trip using the session credentials
                val call =
                    tripsEndpoint.rejectTrip(
                        it.userId,
                        tripId,
                        converter.convert(rejectionReason)
                    )

                val response = networking.call(call)

                when (response) {
                    is ArityResponse.Success -> Unit
                    is ArityResponse.ErrorNoBody ->
                        throw TripsRepository.TripsException(
                            this.httpErrorEmptyBody(tripUpdateTag
                            )
                        )
                    is ArityResponse.ErrorNotOk ->
                        throw TripsRepository.TripsException(
                            this.httpErrorBadRequest(response.code,
                                response.message ?: "",
                                tripUpdateTag
                            )
                        )
                }
            } ?: throw TripsRepository.TripsException("Unable to request a session refresh as there is not currently a session stored on this device. Please reinitialize AritySDK.")
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
            throw TripsRepository.TripsException(e)
        }
    }

    /**
     * Restoring is carried out as a rejection with the DRIVING reason. It uses the same endpoint,
     * tag and error handling as rejectTrip, and failures are reported there.
     */
    override suspend fun restoreTrip(tripId: String) {
        rejectTrip(tripId, TripRejectionReason.DRIVING)
    }

    /**
     * Sends the converted properties for the trip named by properties.tripId. Like rejectTrip, it
     * ignores any body on Success and reports and wraps every failure.
     */
    override suspend fun updateTrip(properties: TripUpdateProperties) {
        try {
            // Get the local session from storage
            sessionStore.fetchSession()?.let {
                // Update trip using the session credentials
                val call =
                    tripsEndpoint.updateTrip(it.userId, properties.tripId, converter.convert(properties))

                val response = networking.call(call)

                when (response) {
                    is ArityResponse.Success -> Unit
                    is ArityResponse.ErrorNoBody ->
                        throw TripsRepository.TripsException(
                            this.httpErrorEmptyBody(tripUpdateTag
                            )
                        )
                    is ArityResponse.ErrorNotOk ->
                        throw TripsRepository.TripsException(
                            this.httpErrorBadRequest(response.code,
                                response.message ?: "",
                                tripUpdateTag
                            )
                        )
                }
            } ?: throw TripsRepository.TripsException("Unable to request a session refresh as there is not currently a session stored on this device. Please reinitialize AritySDK.")
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
            throw TripsRepository.TripsException(e)
        }
    }
}
