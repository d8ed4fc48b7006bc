package com.selrator.appex

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.CoreArityProvider
import com.selrator.appex.core.api.driving.DrivingEngineStatus
import com.selrator.appex.core.api.driving.TripEvent
import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreDetail
import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreInfo
import com.selrator.appex.core.api.mobilityscore.DailyDriverPulse
import com.selrator.appex.core.api.mobilityscore.DailyDriverPulseDetail
import com.selrator.appex.core.api.registration.ArityConfig
import com.selrator.appex.core.api.registration.ArityInitializationFailure
import com.selrator.appex.core.api.registration.TokenRefreshListener
import com.selrator.appex.core.api.score.Score
import com.selrator.appex.core.api.trips.TripDetail
import com.selrator.appex.core.api.trips.TripGeopointDetail
import com.selrator.appex.core.api.trips.TripIntelInfo
import com.selrator.appex.core.api.trips.TripRejectionReason
import com.selrator.appex.core.api.trips.VehiclePassengerMode
import com.selrator.appex.core.api.user.Commute
import com.selrator.appex.core.api.user.CommuteRequest
import com.selrator.appex.core.api.user.UserCommutes
import com.selrator.appex.driving.mock.MockConfig
import com.selrator.appex.logging.ArityLogging
import java.text.ParseException
import java.util.Date

/**
 * The entry point to the Arity framework.
 */

interface ArityApp {

    /**
     * The callback that provides a reference to the ArityApp usable to access the
     * public interface of the framework. Also provides the InitializationType to indicate
     * how the framework was initialized.
     */
    interface InitializationCallback {

        /**
         * This is the only abstract member of InitializationCallback. onArityInitializationFailure
         * has an empty default body, so a failure is silently dropped unless the implementer
         * overrides it.
         */
        fun onArityInitializationSuccess(app: ArityApp, type: InitializationType)

        /**
         * A failure to initialize the framework.
         */

        fun onArityInitializationFailure(e: ArityInitializationFailure) {}

    }

    /**
     * Reported together with a successful initialization, so a caller can tell which of these
     * paths produced the ready ArityApp. Adding or renaming a constant affects any when-expression
     * over it in calling code.
     */
    enum class InitializationType {
        /**
         * One of the three outcome kinds delivered to onArityInitializationSuccess.
         */
        NEW,
        /**
         * One of the three outcome kinds delivered to onArityInitializationSuccess.
         */
        REAUTH,
        /**
         * One of the three outcome kinds delivered to onArityInitializationSuccess.
         */
        RECONNECT
    }

    /**
     * Base for QueryListener and UpdateListener, so a single failure handler shape is shared by
     * every asynchronous call in this interface.
     */
    interface FailureListener {
        /**
         * The failure is delivered as a general Exception, not a narrower type. Callers that want
         * to branch on the cause have to check the runtime type.
         */
        fun onFailure(exception: Exception)
    }

    /**
     * QueryListener extends FailureListener, so every query callback must also implement
     * onFailure. A query reports either a result or a failure through the same object.
     */
    interface QueryListener<T> : FailureListener {
        /**
         * Receives the query's result. The type parameter matches the query, for example
         * TripDetail for fetchTripDetails or String for saveUserCommute.
         */
        fun onResult(data: T)
    }

    /**
     * UpdateListener extends FailureListener. Update calls report success with no payload, or a
     * failure through onFailure.
     */
    interface UpdateListener : FailureListener {
        /**
         * Signals a completed update. No data is returned, so callers needing the new state must
         * query it separately, for example with fetchAdId after updateAdId.
         */
        fun onSuccess()
    }

    /**
     * Used by optOut and logOut. shutdown takes it as nullable, so there a null callback means no
     * completion notice.
     */
    interface ShutdownCallback {
        /**
         * Called once the shutdown triggered by optOut, logOut or shutdown has completed.
         */
        fun onArityShutdownCompleted()
    }

    /**
     * Initializes the Arity SDK.
     *
     * @param callback The handlers for the initialization success failure.
     * @return An instance to the Arity App
     *
     */
    fun init(callback: InitializationCallback): ArityApp

    /**
     * Initializes the Arity SDK for the given organization, user and device.
     *
     * @param orgId The organization identifier
     * @param userId The user identifier
     * @param deviceId The device identifier
     * @param callback The handlers for the initialization success failure.
     *
     * @return An instance to the Arity App
     *
     */
    fun init(
        orgId: String?,
        userId: String?,
        deviceId: String?,
        callback: InitializationCallback = AritySDK.provider
    ): ArityApp

    /**
     * The ArityConfig of the framework.
     */
    val config : ArityConfig

    /**
     * Get the status of the framework.
     * @return The state of the Arity framework instance. When true this indicates that the
     *    framework has been initialized.
     */
    val isInitialized : Boolean

    /**
     * Add an Arity listener which is executed when certain external trip events occur
     *
     * @param listener The listener to add
     * @return instance to ArityApp
     */
    fun registerDrivingEvents(listener: TripEvent) : ArityApp

    /**
     * Removes an already added Arity listener from the SDK when certain external trip events occur
     *
     * @param listener The listener to remove
     */
    fun unregisterDrivingEvents(listener: TripEvent)

    /**
     * Call this function to refresh access and refresh tokens
     */
    fun refreshTokens()

    /**
     * This allows SDK to register for exceptions that can help in customer insight. They can be
     * monitored to discover or ensure the app is functioning properly and also for debugging
     * exceptions that can make SDK disconnect/stop/fail
     */
    fun registerExceptionListener(listener: ExceptionManager.ArityExceptionListener)

    /**
     * This unregisters for a subscribed exception
     */
    fun unregisterExceptionListener(listener: ExceptionManager.ArityExceptionListener)

    /**
     * This allows SDK to register a listener for getting callback when refresh token expires
     */
    fun registerTokenRefreshListener(listener: TokenRefreshListener)

    /**
     * This unregisters an already registered listener
     */
    fun unregisterTokenRefreshListener(listener: TokenRefreshListener)

    /**
     * Logging facility exposed by the framework. Logs can be sent with uploadLogs.
     */
    val logger: ArityLogging?

    /**
     * Get the expiry date of the current Arity trial.
     * @return The date when the trial expires
     */
    val trialExpiration: Date?

    /**
     * Get trial status of the framework. A trial user can use the framework for a limited
     * time specified by trialExpiration.
     */
    val isInTrial : Boolean

    /**
     * Uploads the framework logs.
     */
    fun uploadLogs()

    /**
     * Get the status of the current trial period.
     * @return true if the trial has expired.
     */
    val isTrialExpired : Boolean

    /**
     * Opt out of data collection.
     */
    fun optOut(callback: ShutdownCallback)

    /**
     * Same as optOut(callback), but with no completion notice. Callers cannot tell from this call
     * when the opt-out has finished.
     */
    fun optOut()

    /**
     * Completion is reported through callback.onArityShutdownCompleted, the same callback type
     * used by optOut and shutdown.
     */
    fun logOut(callback: ShutdownCallback)

    /**
     * Same as logOut(callback), but with no completion notice.
     */
    fun logOut()

    /**
     * Update the users meta data which is available in the backend to search for the meta data
     *
     * @param metaData Meta data can be any user related information which can be used to search trips
     *
     * Example : "meta-data":"{\"aKey\":\"aVal\"}"
     */
    fun updateMetaData(metaData: String?)

    /**
     * Retrieves the users meta data.
     */
    fun fetchMetaData(): String

    /**
     * Call this function to stop currently running trip
     */
    fun stopTrip()

    /**
     * Shutdown the framework with notification of completion.
     *
     * @param callback optional callback indicating shutdown completion
     */
    fun shutdown(callback: ShutdownCallback?)

    /**
     * Perform shutdown of the framework. This will release framework resources to minimize foot print.
     */
    fun shutdown()

    /**
     * Restart the framework with notification of completion.
     */
    fun restart(callback: InitializationCallback)

    /**
     * Restart the framework.
     */
    fun restart()

    /**
     * Determine if the framework is running.
     *
     * @return Whether the service is running or not.
     */
    val isRunning : Boolean

    /**
     * Determine if a trip is in progress
     *
     * @return Boolean value indicating trip running status
     */
    fun isInTrip(): Boolean

    /**
     * Get current status of the driving engine.
     *
     * @return The driving engine status object.
     */
    fun fetchDrivingEngineStatus() : DrivingEngineStatus

    /**
     * @return DeviceID and appInstallInfo assigned by Arity.
     */

    fun fetchAppInstallIdentifier(): String


    /**
     * Provides the end user that is currently assigned to the current device.
     * @return The current ArityUser.
     */
    fun fetchArityUser(): CoreArityProvider.ArityUser

    /**
     * @return The current version name of the Arity framework.
     */

    fun fetchFrameworkVersionName(): String

    /**
     * Perform the registration or re-registration of the advertisement identifier.
     *
     * @param  adId             The new advertisement identity that is supplied after the usual means of
     *                           retrieving a valid value supplied by the device manufacturer API.
     * @param  listener          The update completion listener.
     */

    fun updateAdId(adId: String, listener: UpdateListener): Unit

    /**
     * Fetch the Advertisement identity that was registered through a call to [updateAdId].
     *
     * @return The advertisement identity that is supplied after one or more successful calls to [updateAdId].
     */

    fun fetchAdId(): String

    /**
     * Opts out of data sale for the specified user.
     *
     * @param  listener          The update completion listener.
     */
    fun dataSaleOptOut(listener: UpdateListener): Unit

    /**
     * Fetch the SDK's version code.
     *
     * @return The SDK version code.
     */

    fun fetchFrameworkVersionCode(): Int

    /**
     * Fetch the country of the device's locale.
     *
     * @return The country code; empty if unknown.
     */

    fun fetchCurrentDeviceCountry(): String

    /**
     * Fetch the device's locale.
     *
     * @return The locale; empty if unknown.
     */
    fun fetchCurrentDeviceLocale(): String
    /**
     * Fetch the device's current language.
     *
     * @return The language code; empty if unknown.
     */

    fun fetchCurrentDeviceLanguage(): String

    /**
     * Fetch high level trip summary comprising of duration,distance etc along with single score value of the specified trip.
     *
     * @param  id                The trip identifier.
     * @param  listener          The query completion listener.
     *
     */
    @Throws(ParseException::class)
    fun fetchTripDetails(id: String, legacyPulse: Boolean, listener: QueryListener<TripDetail>): Unit

    /**
     * Runs a trip driven by the supplied MockConfig. No listener is taken here, so trip events for
     * it can only be observed through listeners added with registerDrivingEvents.
     */
    fun startMockTrip(mockConfig: MockConfig)

    /**
     * Fetch the list of driver scores.
     *
     * @param  listener          The query completion listener.
     */
    fun fetchSimpleScore(listener: QueryListener<Score> ): Unit

    /**
     * Fetch the list of driver scores.
     *
     * @param  listener          The query completion listener.
     */
     fun fetchScore(listener: QueryListener<Score> ): Unit

    /**
     * Fetch detail geographic information of the specified trip.
     *
     * @param  id                The trip identifier.
     * @param  listener          The query completion listener.
     */
     fun fetchTripGeopointTrails(id: String, listener: QueryListener<TripGeopointDetail>): Unit

    /**
     * Fetch list of trips that were recorded during or after the specified start date.
     *
     * @param  since            The start date to begin search.
     * @param  until          The end date to end search.
     * @param  listener          The query completion listener.
     */
    @Throws(ParseException::class)
    fun fetchTrips(since: Long, until: Long, offset:Int, limit:Int, listener: QueryListener<TripIntelInfo>): Unit

    /**
     * Fetch mobility score detail
     *
     * @param  dateString        The date of the mobility score.
     * @param  listener          The query completion listener.
     *
     */
    fun fetchDailyDriverPulse(dateString: String, listener: QueryListener<DailyDriverPulseDetail>): Unit

    /**
     * Fetch detail of driver score details.
     *
     * @param  since            The start date.
     * @param  listener          The query completion listener.
     */
    fun fetchDailyDriverPulse(since: Long, until: Long, listener: QueryListener<DailyDriverPulse>): Unit

    /**
     * Fetch driver score details since the specified start date.
     *
     * @param  since            The start date.
     * @param  listener          The query completion listener.
     */
    fun fetchDailyDriverPulse(since: Long, listener: QueryListener<DailyDriverPulse>): Unit

    /**
     * Fetches fuel efficiency score info from the history
     *
     * @param  since            The start date.
     * @param  listener          The query completion listener.
     */
    fun fetchFuelEfficiencyInfo(since: Long, listener: QueryListener<FuelEfficiencyScoreInfo>)

    /**
     * Fetches fuel efficiency score details
     *
     * @param  id                The fuel efficiency score id.
     * @param  listener          The query completion listener.
     */
    fun fetchFuelEfficiencyInfo(id: String, listener: QueryListener<FuelEfficiencyScoreDetail>)

    /**
     * Fetch list of stored commutes for user
     *
     * @param  userIdentifier    User identifier
     * @param  listener          The query completion listener.
     */
    fun fetchUserCommutes(userIdentifier: CommuteRequest, listener: QueryListener<UserCommutes>): Unit
    /**
     * This convenience overload wraps the id into a CommuteRequest and delegates to the
     * CommuteRequest overload. Unlike saveUserCommute, it does not check for an empty id, so an
     * empty id is passed through to the request.
     */
    fun fetchUserCommutes(commuteId: String, listener: QueryListener<UserCommutes>): Unit
    {
        // Only commuteId is set on the builder. Any other CommuteRequest field keeps whatever
        // default the builder gives it.
        fetchUserCommutes(CommuteRequest.Builder().commuteId(commuteId).build(), listener)
    }

    /**
     * Save users frequent commute
     *
     * @param  userIdentifier    User identifier
     * @param  listener          The query completion listener.
     */
    fun saveUserCommute(userIdentifier: String, listener: QueryListener<String>): Unit

    /**
     * This default method rejects a commute with an empty commuteId before any save is attempted.
     * The failure goes to the listener instead of being thrown, so callers get both outcomes
     * through the same listener. Only the id is passed on to the String overload. No other field
     * of the Commute is carried on this path, so changes to other Commute fields are not sent by
     * this overload.
     */
    fun saveUserCommute(commute: Commute, listener: QueryListener<String>){
        // An empty commuteId is reported here and the String overload is not called. A blank but
        // non-empty id, such as a single space, passes this check.
        if(commute.commuteId.isEmpty()){
            // onFailure is invoked directly on the caller's thread, before this method returns. A
            // successful save instead reaches the listener only through the String overload.
            listener.onFailure(Exception("Commute Save error: The commute you are attempting to save does not have a commute id."))
        }
        else
        {
            // Implementers only need to provide the String overload. This Commute-based overload
            // routes through it, so an override there also changes this path.
            saveUserCommute(commute.commuteId, listener)
        }
    }

    /**
     * Fetch list of all trips.
     *
     * @param  listener          The query completion listener.
     */
    @Throws(ParseException::class)
    fun fetchAllTrips(listener: QueryListener<TripIntelInfo> ): Unit

    /**
     * Fetch list of trips that were recorded during or after the specified start date.
     *
     * @param  since            The start date.
     * @param  offset            Pagination index.
     * @param  limit             The number of results to return in a given query.
     * @param  listener          The query completion listener.
     * @throws [NullPointerException] if any of the input params is null.
     */
    @Throws(ParseException::class)
    fun fetchTrips(since: Date, until: Date, offset:Int, limit:Int, listener: QueryListener<TripIntelInfo>): Unit = fetchTrips(since.time, until.time, offset, limit, listener)

    /**
     * Fetch list of trips that were recorded during or after the specified start date.
     *
     * @param  since            The start date.
     * @param  offset            Pagination index.
     * @param  listener          The query completion listener.
     * @throws [NullPointerException] if any of the input params is null.
     */
    @Throws(ParseException::class)
    fun  fetchTrips(since: Date, until: Date, offset:Int, listener: QueryListener<TripIntelInfo>): Unit = fetchTrips( since.time, until.time, offset, listener)

    /**
     * Fetch list of trips that were recorded during or after the specified start date.
     *
     * @param  since            The start date.
     * @param  listener          The query completion listener.
     * @throws [NullPointerException] if any of the input params is null.
     */
    @Throws(ParseException::class)
    fun  fetchTrips(since: Date, until: Date, listener: QueryListener<TripIntelInfo>): Unit = fetchTrips( since, until, 0, listener)

    /**
     * Fetch list of trips that were recorded during or after the specified start date.
     *
     * @param  dateFormatString  The SimpleDateFormat used to parse the supplied dates.
     * @param  since            The start date.
     * @param  until             The end date.
     * @param  listener          The query completion listener.
     */
    @Throws(ParseException::class)
    fun fetchTrips(since: String, until: String, dateFormatString: String, offset:Int, limit:Int, listener: QueryListener<TripIntelInfo>): Unit

    /**
     * Fetch list of trips that were recorded during or after the specified start date.
     *
     * @param  dateFormatString  The SimpleDateFormat used to parse the supplied dates.
     * @param  since            The start date.
     * @param  until             The end date.
     * @param  offset            Pagination index.
     * @param  listener          The query completion listener.
     */
    @Throws(ParseException::class)
    fun fetchTrips(since: String, until: String, dateFormatString: String, offset:Int, listener: QueryListener<TripIntelInfo>): Unit

    /**
     * Fetch list of trips that were recorded during or after the specified start date.
     *
     * @param  dateFormatString  The SimpleDateFormat used to parse the supplied dates.
     * @param  since            The start date.
     * @param  until             The end date.
     * @param  listener          The query completion listener.
     * @throws [NullPointerException] if any of the input params is null.
     */
    @Throws(ParseException::class)
    fun fetchTrips(since: String, until: String, dateFormatString: String, listener: QueryListener<TripIntelInfo>): Unit = fetchTrips(since, until, dateFormatString, 0, listener)

    /**
     * Fetch list of trips that were recorded during or after the specified start date.
     *
     * @param  since            The start date specified in EPOCH.
     * @param  until             The end date specified in EPOCH.
     * @param  offset            Pagination index.
     * @param  listener          The query completion listener.
     */
    @Throws(ParseException::class)
    fun fetchTrips(since: Long, until: Long, offset:Int, listener: QueryListener<TripIntelInfo>): Unit

    /**
     * Fetch list of trips that were recorded during or after the specified start date.
     *
     * @param  startDate         The start date specified in EPOCH.
     * @param  endDate           The end date specified in EPOCH.
     * @param  listener          The query completion listener.
     * @throws [NullPointerException] if listener is null.
     */
    @Throws(ParseException::class)
    fun fetchTrips(startDate: Long, endDate: Long, listener: QueryListener<TripIntelInfo>): Unit = fetchTrips(startDate, endDate,0, listener)

    /**
     * Remove trip from end user generated scoring.
     *
     * @param  id                The trip identifier.
     * @param  reason            The trip rejection reason [com.selrator.appex.core.api.trips.TripRejectionReason]
     * @param  listener          The update completion listener.
     */
    fun removeTripFromScoring(id: String, reason: TripRejectionReason, listener: UpdateListener): Unit

    /**
     * Restore trip that was previously removed from end user generated scoring through a call to
     * [removeTripFromScoring].
     *
     * @param  id                The trip identifier.
     * @param  listener          The update completion listener.
     */
    fun restoreTripToScoring(id: String, listener: UpdateListener): Unit

    /**
     * Update the passenger mode of the trip.
     *
     * @param  id                The trip identifier.
     * @param  passengerMode     The new passenger model of a [com.selrator.appex.core.api.trips.VehiclePassengerMode]
     * @param  listener          The update completion listener.
     */

    fun updateTripVehicleMode(id: String, passengerMode: VehiclePassengerMode, listener: UpdateListener): Unit
}
