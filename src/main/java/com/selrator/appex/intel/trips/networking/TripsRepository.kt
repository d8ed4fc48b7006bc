/*
 * Declares the suspending contract for trip data: paged and unbounded trip queries, detail lookups
 * with or without events, trip updates, rejection and restoration, and GPS trail retrieval. Each
 * operation declares TripsException, a nested exception that is built either from a message or
 * from another exception.
 */
package com.selrator.appex.intel.trips.networking

import android.location.Location
import com.selrator.appex.core.api.trips.TripDetail
import com.selrator.appex.core.api.trips.TripIntelInfo
import com.selrator.appex.core.api.trips.TripRejectionReason
import com.selrator.appex.core.api.trips.TripUpdateProperties

interface  TripsRepository {
    class TripsException : Exception {

        constructor(message: String) : super(message)

        /**
         * Only ex's message is passed on, and ex is not attached as the cause, so the message may
         * be null.
         */
        constructor(ex: Exception) : super(ex.message)
    }

    @Throws(TripsException::class)
    suspend fun queryTrips(
        since: Long,
        until: Long,
        pageNo: Int
    ): TripIntelInfo

    /**
     * Same query as the overload above but with an explicit page size; the other form leaves page
     * size out.
     */
    @Throws(TripsException::class)
    suspend fun queryTrips(
        since: Long,
        until: Long,
        pageSize: Int,
        pageNo: Int
    ): TripIntelInfo

    @Throws(TripsException::class)
    suspend fun queryAllTripsForUser(): TripIntelInfo

    @Throws(TripsException::class)
    suspend fun queryTripDetails(
        tripId: String
    ): TripDetail

    /**
     * Unlike queryTripDetails, this variant also asks for the trip's events in the returned
     * TripDetail.
     */
    @Throws(TripsException::class)
    suspend fun queryTripDetailsWithEvents(
        tripId: String
    ): TripDetail

    @Throws(TripsException::class)
    suspend fun updateTrip(
        properties: TripUpdateProperties,
    )

    @Throws(TripsException::class)
    suspend fun rejectTrip(
        tripId: String,
        rejectionReason: TripRejectionReason
    )

    @Throws(TripsException::class)
    suspend fun restoreTrip(
        tripId: String
    )

    @Throws(TripsException::class)
    suspend fun fetchTripGpsTrail(
        tripId: String
    ): List<Location>
}
