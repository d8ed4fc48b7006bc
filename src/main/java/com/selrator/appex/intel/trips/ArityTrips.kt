package com.selrator.appex.intel.trips

import com.selrator.appex.core.api.trips.ArityTripFailure
import com.selrator.appex.core.api.trips.TripDetail
import com.selrator.appex.core.api.trips.TripGeopointDetail
import com.selrator.appex.core.api.trips.TripIntelInfo
import com.selrator.appex.core.api.trips.TripRejectionReason
import com.selrator.appex.core.api.trips.TripUpdateProperties

/**
 * SDK exposed interface for driving behavior and trip intelligence
 *
 */
interface ArityTrips {

    /**
     * Fetch trip details using trip ID
     *
     * @param tripId
     * @param onFailure generic failure
     * @param onSuccess List of trips for given time period
     */
    fun queryTripDetails(tripId : String, onFailure: (ArityTripFailure) -> Unit, onSuccess: (TripDetail) -> Unit)

    /**
     * Fetch trip details like events, map-route etc. using trip ID
     *
     * @param tripId
     * @param onFailure generic failure
     * @param onSuccess Detail Trips for given trip id
     */
    fun queryTripDetailsWithEvents(
        tripId: String, onFailure: (ArityTripFailure) -> Unit, onSuccess: (TripDetail) -> Unit
    )

    /**
     * Queries for trips for given time period, starting at offset 0
     *
     * @param startTime start time
     * @param endTime end time
     * @param onFailure
     * @param onSuccess
     */
    fun queryTrips(
        since: Long,
        until: Long,
        onFailure: (ArityTripFailure) -> Unit,
        onSuccess: (TripIntelInfo) -> Unit
    ) {
        // Default implementation that starts at offset 0 and delegates to the offset overload.
        // Implementers only have to provide that overload, and the limit overload is not reached
        // from here.
        queryTrips(since, until, 0, onFailure, onSuccess)
    }

    /**
     * Queries for trips for given time period
     *
     * @param since
     * @param until
     * @param pageNo
     * @param onFailure generic failure
     * @param onSuccess trips for given time period
     */
    fun queryTrips(
        since: Long,
        until: Long,
        pageNo: Int,
        onFailure: (ArityTripFailure) -> Unit,
        onSuccess: (TripIntelInfo) -> Unit
    )

    /**
     * Queries for trips for given time period in steps of fixed limit
     *
     * @param since
     * @param until
     * @param pageSize
     * @param pageNo
     * @param onFailure
     * @param onSuccess
     */
    fun queryTrips(
        since: Long,
        until: Long,
        pageSize: Int,
        pageNo: Int,
        onFailure: (ArityTripFailure) -> Unit,
        onSuccess: (TripIntelInfo) -> Unit
    )

    /**
     * Queries for all trips
     *
     * @param onFailure generic failure
     * @param onSuccess List of all trips
     */
    fun queryAllTrips(
        onFailure: (ArityTripFailure) -> Unit,
        onSuccess: (TripIntelInfo) -> Unit
    )

    /**
     * Updates the tag and purpose for the provided trip
     *
     * @param properties
     * @param onFailure generic failure
     * @param onSuccess
     */
    fun updateTrip(properties: TripUpdateProperties, onFailure: (ArityTripFailure) -> Unit, onSuccess: () -> Unit)


    /**
     * API call to reject the Trip, for the provided Trip Id
     *
     * @param tripId
     * @param reason
     * @param onFailure generic failure
     * @param onSuccess
     */
    fun rejectTrip(tripId : String, rejectionReason : TripRejectionReason, onFailure: (ArityTripFailure) -> Unit, onSuccess: () -> Unit)


    /**
     * API call to restore the Trip, for the provided Trip Id
     *
     * @param tripId
     * @param onFailure
     * @param onSuccess
     */
    fun restoreTrip(tripId: String, onFailure: (ArityTripFailure) -> Unit, onSuccess: () -> Unit)

    /**
     * Fetches trip geopoint trails
     *
     * @param tripId
     * @param onFailure
     * @param onSuccess
     */
    fun fetchTripGeopointTrails(tripId: String, onFailure: (ArityTripFailure) -> Unit, onSuccess: (TripGeopointDetail) -> Unit)

}
