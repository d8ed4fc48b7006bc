/*
 * Runs trip history queries, trip detail lookups, GPS trail fetches, trip restoration, trip
 * updates and trip rejection as callback-based operations, each in a coroutine launched on the
 * injected scope so the call returns at once. Each operation first checks a global trip flag and
 * one feature flag from the optional configuration provider, and sends a fixed message to
 * onFailure when either is off. Otherwise it calls the matching repository method. A repository
 * exception becomes an ArityTripFailure and ends the coroutine before onSuccess runs. Any other
 * exception in the flow, including one thrown by a caller's callback, is logged and passed to the
 * exception manager.
 */
package com.selrator.appex.intel.trips

import android.location.Location

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.exception.constants.errorUnableToPerformQuery
import com.selrator.appex.core.api.trips.ArityTripFailure
import com.selrator.appex.core.api.trips.TripDetail
import com.selrator.appex.core.api.trips.TripGeopointDetail
import com.selrator.appex.core.api.trips.TripIntelInfo
import com.selrator.appex.core.api.trips.TripRejectionReason
import com.selrator.appex.core.api.trips.TripUpdateProperties
import com.selrator.appex.intel.trips.networking.TripsRepository
import com.selrator.appex.logging.ArityLogging
import com.selrator.sdk.config.Configuration
import com.selrator.sdk.config.ConfigurationProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Both configurationProvider and logger may be null: a null provider turns every feature on, and a
 * null logger only skips logging, while the exception manager is still notified.
 */
internal class ArityTripsImpl(
    private val repository: TripsRepository,
    private val exceptionManager: ExceptionManager,
    private val scope: CoroutineScope,
    private val configurationProvider: ConfigurationProvider?,
    private val logger: ArityLogging?
) : ArityTrips {
    /**
     * A null provider or a null fetched value falls back to true, so a feature is only off when
     * the configuration explicitly returns false. For example, with configurationProvider = null
     * every gate below passes. The other flag helpers follow the same rule.
     */
    private fun isTripIntelEnabled(): Boolean =
        configurationProvider?.fetch(Configuration.Trips.ENABLED) ?: true

    private fun isTripHistoryEnabled(): Boolean =
        configurationProvider?.fetch(Configuration.Trips.TRIP_HISTORY_ENABLED) ?: true

    private fun isTripRestorationEnabled(): Boolean =
        configurationProvider?.fetch(Configuration.Trips.TRIP_RESTORATION_ENABLED) ?: true

    private fun isTripGeopointsEnabled(): Boolean =
        configurationProvider?.fetch(Configuration.Trips.TRIP_GEOPOINTS_ENABLED) ?: true

    /**
     * Reads the TRIP_SUMMARY_ENABLED key and gates both queryTripDetails and
     * queryTripDetailsWithEvents.
     */
    private fun isTripDetailsEnabled(): Boolean =
        configurationProvider?.fetch(Configuration.Trips.TRIP_SUMMARY_ENABLED) ?: true

    /**
     * Gates updateTrip, whatever properties it carries.
     */
    private fun isUpdateDrivingModeEnabled(): Boolean =
        configurationProvider?.fetch(Configuration.Trips.DRIVING_MODE_UPDATE_ENABLED) ?: true

    /**
     * Gates rejectTrip.
     */
    private fun isTripRemovalEnabled(): Boolean =
        configurationProvider?.fetch(Configuration.Trips.TRIP_REMOVAL_ENABLED) ?: true

    /**
     * This is the paged history query. since, until, pageSize and pageNo go to the repository
     * unchanged, with no range or sign checks here.
     */
    override fun queryTrips(
        since: Long,
        until: Long,
        pageSize: Int,
        pageNo: Int,
        onFailure: (ArityTripFailure) -> Unit,
        onSuccess: (TripIntelInfo) -> Unit
    ) {
        scope.launch {
            try {
                // The global flag is checked first, and || short-circuits, so the history flag is
                // not fetched when the global flag is false.
                if (!isTripIntelEnabled() || !isTripHistoryEnabled()) {
                    onFailure.invoke(ArityTripFailure("Trip History is disabled"))
                } else {
                    // The inner try separates repository failures, which the caller sees through
                    // onFailure, from failures elsewhere, which only reach the outer catch.
                    val tripIntelInfo = try {
                        repository.queryTrips(
                            since,
                            until,
                            pageSize,
                            pageNo
                        )
                    } catch (e: java.lang.Exception) {
                        // When the exception has no message, a generic text naming the query is
                        // used, so onFailure always gets a non-null message.
                        onFailure.invoke(ArityTripFailure(e.message ?: errorUnableToPerformQuery("Select trip summary list")))
                        // Ends the coroutine here, so onSuccess is never called after onFailure
                        // for the same request.
                        return@launch
                    }
                    // Because this sits outside the inner try, an exception thrown by the caller's
                    // onSuccess goes to the outer catch and is not turned into an onFailure call.
                    onSuccess.invoke(tripIntelInfo)
                }
            } catch (e: java.lang.Exception) {
                // This reached the outer catch, which covers exceptions thrown inside onFailure or
                // onSuccess and from the flag fetches. The caller gets no callback for these.
                logger?.logException("Query Trips failed", e)
                exceptionManager.notifyExceptionOccurred(e)
            }
        }
    }

    /**
     * Follows the same flow as the paged overload, but no page size is passed, so the repository's
     * three-argument queryTrips decides it.
     */
    override fun queryTrips(
        since: Long,
        until: Long,
        pageNo: Int,
        onFailure: (ArityTripFailure) -> Unit,
        onSuccess: (TripIntelInfo) -> Unit
    ) {
        scope.launch {
            try {
                if (!isTripIntelEnabled() || !isTripHistoryEnabled()) {
                    onFailure.invoke(ArityTripFailure("Trip History is disabled"))
                } else {
                    val tripIntelInfo = try {
                        repository.queryTrips(
                            since,
                            until,
                            pageNo
                        )
                    } catch (e: java.lang.Exception) {
                        onFailure.invoke(ArityTripFailure(e.message ?: errorUnableToPerformQuery("Select trip summary list")))
                        return@launch
                    }
                    onSuccess.invoke(tripIntelInfo)
                }
            } catch (e: java.lang.Exception) {
                logger?.logException("Query Trips failed", e)
                exceptionManager.notifyExceptionOccurred(e)
            }
        }
    }

    /**
     * This takes no time range or page and asks the repository for every trip of the user, under
     * the same history gates.
     */
    override fun queryAllTrips(
        onFailure: (ArityTripFailure) -> Unit,
        onSuccess: (TripIntelInfo) -> Unit
    ) {
        scope.launch {
            try {
                if (!isTripIntelEnabled() || !isTripHistoryEnabled()) {
                    onFailure.invoke(ArityTripFailure("Trip History is disabled"))
                } else {
                    val tripIntelInfo = try {
                        repository.queryAllTripsForUser()
                    } catch (e: java.lang.Exception) {
                        onFailure.invoke(ArityTripFailure(e.message ?: errorUnableToPerformQuery("Select all trips list")))
                        return@launch
                    }
                    onSuccess.invoke(tripIntelInfo)
                }
            } catch (e: java.lang.Exception) {
                logger?.logException("Query all trips failed", e)
                exceptionManager.notifyExceptionOccurred(e)
            }
        }
    }

    /**
     * Gated by the global and summary flags. The trip id appears in the fallback message, so a
     * failure names the trip that was queried.
     */
    override fun queryTripDetails(
        tripId: String,
        onFailure: (ArityTripFailure) -> Unit,
        onSuccess: (TripDetail) -> Unit
    ) {
        scope.launch {
            try {
                if (!isTripIntelEnabled() || !isTripDetailsEnabled()) {
                    onFailure.invoke(ArityTripFailure("Trip Details is disabled"))
                } else {
                    val tripDetails = try {
                        repository.queryTripDetails(tripId)
                    } catch (e: java.lang.Exception) {
                        onFailure.invoke(ArityTripFailure(e.message ?: errorUnableToPerformQuery("Select trip details for $tripId")))
                        return@launch
                    }
                    onSuccess.invoke(tripDetails)
                }
            } catch (e: java.lang.Exception) {
                logger?.logException("Query trip details failed", e)
                exceptionManager.notifyExceptionOccurred(e)
            }
        }
    }

    /**
     * Shares the gates and the fallback text with queryTripDetails and differs only in the
     * repository call it makes.
     */
    override fun queryTripDetailsWithEvents(
        tripId: String,
        onFailure: (ArityTripFailure) -> Unit,
        onSuccess: (TripDetail) -> Unit
    ) {
        scope.launch {
            try {
                if (!isTripIntelEnabled() || !isTripDetailsEnabled()) {
                    onFailure.invoke(ArityTripFailure("Trip Details is disabled"))
                } else {
                    val tripDetails = try {
                        repository.queryTripDetailsWithEvents(tripId)
                    } catch (e: java.lang.Exception) {
                        onFailure.invoke(ArityTripFailure(e.message ?: errorUnableToPerformQuery("Select trip details for $tripId")))
                        return@launch
                    }
                    onSuccess.invoke(tripDetails)
                }
            } catch (e: java.lang.Exception) {
                logger?.logException("Query trip details failed", e)
                exceptionManager.notifyExceptionOccurred(e)
            }
        }
    }

    /**
     * Success carries no value, so onSuccess only means repository.restoreTrip returned without
     * throwing.
     */
    override fun restoreTrip(
        tripId: String,
        onFailure: (ArityTripFailure) -> Unit,
        onSuccess: () -> Unit
    ) {
        scope.launch {
            try {
                if (!isTripIntelEnabled() || !isTripRestorationEnabled()) {
                    onFailure.invoke(ArityTripFailure("Trip Restoration is Disabled"))
                } else {
                    try {
                        repository.restoreTrip(tripId)
                    } catch (e: java.lang.Exception) {
                        onFailure.invoke(ArityTripFailure(e.message ?: errorUnableToPerformQuery("Restore Trip for trip id: $tripId")))
                        return@launch
                    }
                    onSuccess.invoke()
                }
            } catch (e: java.lang.Exception) {
                logger?.logException("Trip Restoration failed", e)
                exceptionManager.notifyExceptionOccurred(e)
            }
        }
    }

    /**
     * Delegates gating and fetching to fetchTrails. The trailing lambda pairs the returned
     * Location list with the requested tripId in a TripGeopointDetail before handing it to the
     * caller.
     */
    override fun fetchTripGeopointTrails(
        tripId: String,
        onFailure: (ArityTripFailure) -> Unit,
        onSuccess: (TripGeopointDetail) -> Unit
    ) = fetchTrails(tripId, onFailure) {
        onSuccess.invoke(
            TripGeopointDetail(
                tripId,
                it
            )
        )
    }

    /**
     * The driving-mode flag gates every trip update. properties.tripId is read only to build the
     * fallback failure message.
     */
    override fun updateTrip(
        properties: TripUpdateProperties,
        onFailure: (ArityTripFailure) -> Unit,
        onSuccess: () -> Unit
    ) {
        scope.launch {
            try {
                // Here the second gate is the driving-mode flag, not a general update flag, so
                // turning it off blocks updateTrip.
                if (!isTripIntelEnabled() || !isUpdateDrivingModeEnabled()) {
                    onFailure.invoke(ArityTripFailure("Updating driving mode is disabled"))
                } else {
                    try {
                        repository.updateTrip(properties)
                    } catch (e: java.lang.Exception) {
                        onFailure.invoke(
                            ArityTripFailure(
                                e.message ?: errorUnableToPerformQuery("Update trip details for trip id: ${properties.tripId}")
                            )
                        )
                        return@launch
                    }
                    onSuccess.invoke()
                }
            } catch (e: java.lang.Exception) {
                logger?.logException("Update trip failed", e)
                exceptionManager.notifyExceptionOccurred(e)
            }
        }
    }

    /**
     * The trip removal flag gates this, and tripId and rejectionReason are passed to the
     * repository unchanged.
     */
    override fun rejectTrip(
        tripId: String,
        rejectionReason: TripRejectionReason,
        onFailure: (ArityTripFailure) -> Unit,
        onSuccess: () -> Unit
    ) {
        scope.launch {
            try {
                if (!isTripIntelEnabled() || !isTripRemovalEnabled()) {
                    onFailure.invoke(ArityTripFailure("Trip Removal is Disabled"))
                } else {
                    try {
                        repository.rejectTrip(tripId, rejectionReason)
                    } catch (e: java.lang.Exception) {
                        onFailure.invoke(
                            ArityTripFailure(
                                e.message
                                    ?: errorUnableToPerformQuery("Remove Trip from Scoring for trip id: $tripId")
                            )
                        )
                        return@launch
                    }
                    onSuccess.invoke()
                }
            } catch (e: java.lang.Exception) {
                logger?.logException("Trip Removal failed", e)
                exceptionManager.notifyExceptionOccurred(e)
            }
        }
    }

    /**
     * Shared helper for trail fetches. Its onSuccess is the wrapping lambda from
     * fetchTripGeopointTrails, not the caller's callback directly.
     */
    private fun fetchTrails(
        tripId: String,
        onFailure: (ArityTripFailure) -> Unit,
        onSuccess: (List<Location>) -> Unit
    ) {
        scope.launch {
            try {
                if (!isTripIntelEnabled() || !isTripGeopointsEnabled()) {
                    onFailure.invoke(ArityTripFailure("Fetching trip geopoints is disabled"))
                } else {
                    val trails = try {
                        // The result is whatever list the repository returns; an empty list still
                        // goes to onSuccess as a success.
                        repository.fetchTripGpsTrail(tripId)
                    } catch (e: java.lang.Exception) {
                        onFailure.invoke(ArityTripFailure(e.message ?: errorUnableToPerformQuery("Fetch geopoints for $tripId")))
                        return@launch
                    }
                    // An exception from building TripGeopointDetail or from the caller's callback
                    // lands in the outer catch below, not in onFailure.
                    onSuccess.invoke(trails)
                }
            } catch (e: java.lang.Exception) {
                // Failures here are logged as geopoint fetch failures even when they come from the
                // caller's success callback.
                logger?.logException("Fetch trip geopoints failed", e)
                exceptionManager.notifyExceptionOccurred(e)
            }
        }

    }
}
