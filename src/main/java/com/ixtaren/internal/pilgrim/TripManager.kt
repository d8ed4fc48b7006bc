/*
 * TripManager keeps one current journey in step with the server: it starts a trip from a freshly
 * fetched location, sends each background location to the server while the stored trip is in
 * progress, and ends the trip by cancel, complete or stop. initialize must run first, because
 * context and services are lateinit and every path reads them. The public operations run on new
 * Dispatchers.IO coroutines and hand results to optional callbacks through MainScope launches. The
 * persisted trip, read and written through Journey and MovementSdk, is the shared state, and each
 * save or finish is followed by a notification handler update.
 */
package com.ixtaren.internal.pilgrim

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.core.content.ContextCompat
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.Journey
import com.ixtaren.api.types.JourneyDestinationType
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.network.FoursquareError
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.network.response.StartTripResponse
import com.ixtaren.internal.network.response.UpdateTripResponse
import com.ixtaren.internal.util.DeviceUtils
import com.ixtaren.movement.JourneyException
import com.ixtaren.movement.JourneyException.Reason
import com.ixtaren.movement.LogLevel
import com.ixtaren.movement.MovementSdk
import com.ixtaren.movement.Result
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.ping.Result2
import requests.Requests
import utils.AuthorizationUtils

class TripManager : PilgrimEventListener {

    /**
     * Set only by initialize; reading it earlier throws UninitializedPropertyAccessException, as
     * does services.
     */
    private lateinit var context: Context
    private lateinit var services: PilgrimServices

    override fun reset(context: Context) {
    }

    override fun handleLocation(
        context: Context,
        newLocation: FoursquareLocation,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: PilgrimEngine.RestartRequest,
    ) {
        // Location updates are used only while a trip is stored and in progress; otherwise the
        // method returns without any request.
        val trip = Journey.getCurrentTrip(context) ?: return
        if (!trip.status.isInProgress()) return
        // A trip with no destination boundary cannot be followed, so it is logged and cleared, and
        // later locations then return at the first check.
        if (trip.destinationGeofence?.boundary == null) {
            services.configuration().exceptionHandler().logException(
                JourneyException(Reason.Other())
            )
            Journey.clearTrip(context)
            return
        }

        // The result is read right away, so this call blocks the thread that delivered the
        // location until the server answers.
        val dr = services.requestExecutor().execute(
            requests().updateTrip(trip.journeyId, newLocation)
        )

        if (!dr.isSuccess) {
            // Only an unavailable network maps to NetworkError; every other failure is logged as
            // Reason.Other, and the stored trip is left as it was.
            val reason = if (dr.foursquareError == FoursquareError.NETWORK_UNAVAILABLE)
                Reason.NetworkError
            else Reason.Other()
            services.configuration().exceptionHandler().logException(JourneyException(reason))
            return
        }

        // A success with no response body ends here silently, without saving or notifying.
        val updateResponse = dr.result as UpdateTripResponse? ?: return
        // The copy keeps id, destination and start time, and replaces only status and eta with the
        // server's values.
        val td = trip.copy(
            status = updateResponse.status,
            eta = updateResponse.eta
        )
        Journey.saveCurrentTrip(context, td)
        services.configuration().notificationHandler().handleJourneyUpdate(context, td)
    }

    override fun initialize(context: Context, engine: PilgrimEngine, services: PilgrimServices) {
        this.context = context
        this.services = services
    }

    override fun onStop() {
    }

    override fun isEnabled(): Boolean = true

    fun startTrip(
        destinationId: String,
        destinationType: JourneyDestinationType,
        metadata: Map<String, Any>,
        callback: ((Any) -> Unit)?
    ) {
        // Each call makes a scope tied to no lifecycle; every outcome, success or error, goes to
        // the callback on the main dispatcher through MainScope.
        CoroutineScope(Dispatchers.IO).launch {
            val trip = MovementSdk.get().getCurrentJourney(context)
            // Only one trip may be active, so a second start fails with TripAlreadyActive before
            // any location is fetched.
            if (trip != null) {
                callback?.let {
                    MainScope().launch {
                        it.invoke(Result.Err(JourneyException(Reason.TripAlreadyActive)))
                    }
                }
                return@launch
            }
            // From Android S upward a precise location grant is required; on older versions this
            // check is skipped.
            if (DeviceUtils.hasAndroidSAndAbove() &&
                ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) != PERMISSION_GRANTED
            ) {
                callback?.let {
                    MainScope().launch {
                        it.invoke(Result.Err(JourneyException(Reason.PreciseLocationPermissionDenied)))
                    }
                }
                return@launch
            }
            val client = LocationServices.getFusedLocationProviderClient(context)
            val location = AuthorizationUtils.fetchCurrentLocation(context, client, services.locationSettings(), services.logger())
            if (location.isOk()) {
                try {
                    // Either non-null assertion throws if the fetch gave no location, and the
                    // catch below turns that into Reason.Other(e).
                    val firstLocation = FoursquareLocation(location.getOrNull()!!.lastLocation!!)

                    val dr = services.requestExecutor().execute(
                        requests().startTrip(destinationId, destinationType, firstLocation, metadata)
                    )

                    // A failed request and a missing body both report NetworkError, and nothing is
                    // saved in either case.
                    val trip = dr.result as StartTripResponse?
                    if (!dr.isSuccess || trip == null) {
                        callback?.let {
                            MainScope().launch {
                                it.invoke(Result.Err(JourneyException(Reason.NetworkError)))
                            }
                        }
                        return@launch
                    }

                    // Arguments follow the Journey constructor order, taking every field from the
                    // server response.
                    val td = Journey(
                        trip.tripId,
                        trip.status,
                        trip.venue,
                        trip.destination,
                        trip.startTime,
                        trip.eta
                    )
                    // Saved before the notification and the callback, so code reacting to either
                    // already finds this trip through getCurrentJourney.
                    Journey.saveCurrentTrip(context, td)
                    services.configuration().notificationHandler().handleJourneyUpdate(context, td)
                    callback?.let {
                        MainScope().launch {
                            it.invoke(Result.Ok(td))
                        }
                    }
                } catch (e: Exception) {
                    services.logger().log(LogLevel.ERROR, e.message, e)
                    callback?.let {
                        MainScope().launch {
                            it.invoke(Result.Err(JourneyException(Reason.Other(e))))
                        }
                    }
                }
            } else {
                callback?.let {
                    MainScope().launch {
                        it.invoke(
                            Result.Err(
                                JourneyException(
                                    Reason.LocationNotAvailable(location.getErr())
                                )
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Asks the server to cancel the stored trip and reports null on success, or a JourneyException
     * when there is no trip or the request fails.
     */
    fun cancelTrip(callback: ((JourneyException?) -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch {
            val trip = MovementSdk.get().getCurrentJourney(context)
            if (trip != null) {
                val dr = services.requestExecutor().execute(
                    requests().cancelTrip(trip.journeyId)
                )
                // On success the local trip is cleared and listeners see it as CANCELED.
                finishTrip(trip, Journey.Status.CANCELED, dr, callback)
            } else {
                callback?.let {
                    MainScope().launch {
                        it.invoke(JourneyException(Reason.TripNotActive))
                    }
                }
            }
        }
    }

    /**
     * Unlike cancel and stop, completing needs a current location, which is sent with the OS
     * permission level.
     */
    fun completeTrip(callback: ((JourneyException?) -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch {
            val trip = MovementSdk.get().getCurrentJourney(context)
            if (trip != null) {
                val client = LocationServices.getFusedLocationProviderClient(context)
                val location = AuthorizationUtils.fetchCurrentLocation(context, client, services.locationSettings(), services.logger())

                if (location.isOk()) {
                    try {
                        val firstLocation = FoursquareLocation(location.getOrNull()!!.lastLocation!!)
                        // The permission level is read at completion time, so it reflects any
                        // grant change made during the trip.
                        val osPermission = services.permissions().locationPermissionLevel()
                        val dr = services.requestExecutor().execute(
                            requests().completeTrip(trip.journeyId, firstLocation, osPermission)
                        )
                        finishTrip(trip, Journey.Status.COMPLETED, dr, callback)
                    } catch (e: Exception) {
                        services.logger().log(LogLevel.ERROR, e.message, e)
                        callback?.let {
                            MainScope().launch {
                                it.invoke(JourneyException(Reason.Other(e)))
                            }
                        }
                    }
                } else {
                    callback?.let {
                        MainScope().launch {
                            it.invoke(
                                JourneyException(
                                    Reason.LocationNotAvailable(location.getErr())
                                )
                            )
                        }
                    }
                }
            } else {
                callback?.let {
                    MainScope().launch {
                        it.invoke(JourneyException(Reason.TripNotActive))
                    }
                }
            }
        }
    }

    /**
     * Sends a stop request but hands finishTrip the same COMPLETED status that completeTrip uses.
     */
    fun stopTrip(callback: ((JourneyException?) -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch {
            val trip = MovementSdk.get().getCurrentJourney(context)
            if (trip != null) {
                val dr = services.requestExecutor().execute(
                    requests().stopTrip(trip.journeyId)
                )
                finishTrip(trip, Journey.Status.COMPLETED, dr, callback)
            } else {
                callback?.let {
                    MainScope().launch {
                        it.invoke(JourneyException(Reason.TripNotActive))
                    }
                }
            }
        }
    }

    // Fails fast when the request factory is used before it has been initialized
    private fun requests(): Requests =
        Requests.instance
            ?: throw NullPointerException("Requests instance was not set via Requests.init before calling")

    /**
     * Shared ending for cancel, complete and stop: a trip is cleared locally only once the server
     * confirms it, so after a failure it stays stored and the same call can be tried again.
     */
    private fun finishTrip(
        trip: Journey,
        status: Journey.Status,
        dr: Result2<*>,
        callback: ((JourneyException?) -> Unit)?,
    ) {
        // A success with a null body counts as failure here, giving NetworkError.
        val response = dr.result as BasePilgrimResponse?
        if (dr.isSuccess && response != null) {
            Journey.clearTrip(context)
            // The stored trip is already cleared, so listeners get a copy carrying the final
            // status; for example, a trip in progress that is cancelled arrives with status
            // CANCELED.
            services.configuration().notificationHandler().handleJourneyUpdate(context, trip.copy(status = status))
            callback?.let { MainScope().launch { it.invoke(null) } }
        } else {
            callback?.let { MainScope().launch { it.invoke(JourneyException(Reason.NetworkError)) } }
        }
    }
}
