/*
 * Implements the SDK's app facade: it registers a session, starts the driving engine, reports the
 * outcome to the caller, and then forwards trip, score, fuel, pulse and user calls to its
 * collaborators behind a killswitch gate. Control runs from init to registration.register, whose
 * callbacks start the driving engine, whose start callbacks in turn mark the SDK as started and
 * fire the caller's success lambda. Shutdown, logout, opt-out and restart all go through the
 * private shutdown, which clears the started flag, stops the engine and keep-alive, and removes
 * listeners before running a completion callback. The started flag also decides whether logger
 * returns anything, so logging before start or after shutdown is skipped. Many entry points catch
 * exceptions and pass them to exceptionManager rather than throwing them.
 */
package com.selrator.appex

import android.util.Log

import com.selrator.appex.core.ApplicationStateMonitor
import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.CoreArityProvider
import com.selrator.appex.core.api.common.Killswitch
import com.selrator.appex.core.api.common.Session
import com.selrator.appex.core.api.driving.ArityDriving
import com.selrator.appex.core.api.driving.DrivingEngineStatus
import com.selrator.appex.core.api.driving.PostTripEvent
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
import com.selrator.appex.core.api.trips.TripUpdateProperties
import com.selrator.appex.core.api.trips.VehiclePassengerMode
import com.selrator.appex.core.api.user.CommuteRequest
import com.selrator.appex.core.api.user.UserCommutes
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.extension.flattenToDelimitedString
import com.selrator.appex.core.operators.Atomic
import com.selrator.appex.core.receiver.ConfigurationReceiver
import com.selrator.appex.di.KoinKomponent
import com.selrator.appex.driving.mock.MockConfig
import com.selrator.appex.fuel.ArityFuelEfficiency
import com.selrator.appex.intel.trips.ArityTrips
import com.selrator.appex.intel.user.ArityUser
import com.selrator.appex.logging.ArityLogging
import com.selrator.appex.logging.DeviceSnapshot
import com.selrator.appex.mobilityscore.ArityMobilityScore
import com.selrator.appex.provider.ArityProvider
import com.selrator.appex.registration.ArityRegistration
import com.selrator.appex.score.ArityScore
import com.selrator.appex.service.KeepAliveManager
import com.selrator.sdk.config.ConfigurationProvider

import org.koin.core.component.get
import org.koin.core.component.inject

import java.util.Date
import java.util.Locale

/**
 * Acts as the listener for driving, registration, token refresh, exceptions and application state,
 * so the results of its own calls come back through its override methods.
 */
@Suppress("TooManyFunctions")
class ArityAppImpl internal constructor(
    override val config: ArityConfig,
    val registration: ArityRegistration,
    internal val driving: ArityDriving,
    val trips: ArityTrips,
    private val score: ArityScore,
    val exceptionManager: ExceptionManager,
    private val user: ArityUser,
    val configProvider: ConfigurationProvider?,
    sessionStore: SessionStore,
    private val keepAliveManager: KeepAliveManager,
    killswitch: Killswitch,
    private val configReceiver: ConfigurationReceiver?,
    private val fuelEfficiency: ArityFuelEfficiency,
    private val mobilityScore: ArityMobilityScore
) : ArityApp,
    ArityDriving.Listener,
    ArityRegistration.RegistrationListener,
    TokenRefreshListener,
    ExceptionManager.ArityExceptionListener,
    ApplicationStateMonitor.Listener {

    /**
     * Only sessions whose orgId is in this list may trigger registration.refreshSession through
     * refreshTokens; for any other org, or with no session, refreshTokens calls
     * onTokenRefreshFailed instead.
     */
    private val refreshableOrgs = listOf("arity-appex-test", "app-mod-uk-arity")
    /**
     * Starts as a no-op, so an initialization failure before attachCallback has run reaches no
     * caller; attachCallback replaces it with a call into the caller's InitializationCallback.
     */
    var initFailureLambda: ArityInitializationFailure.() -> Unit by Atomic<ArityInitializationFailure.() -> Unit>(
        {}
    )
    /**
     * Also a no-op until attachCallback replaces it; onArityInitializationSucceeded invokes it
     * with this instance as receiver and the chosen InitializationType.
     */
    var initSuccessLambda: ArityApp.(ArityApp.InitializationType) -> Unit by Atomic<ArityApp.(ArityApp.InitializationType) -> Unit>(
        { _ -> }
    )
    /**
     * Set in init(Session?) and consumed once by onArityInitializationSucceeded, which turns it
     * into RECONNECT or NEW and then resets it; onArityInitializationFailed also resets it.
     */
    private var isInReconnectMode: Boolean by Atomic(false)
    /**
     * A constructor-supplied store held through the Atomic delegate; it is read for the session,
     * ad id, metadata and device identifier, and it is cleared during logout.
     */
    val sessionStore: SessionStore by Atomic(sessionStore)
    /**
     * Gates almost every query through checkKillswitch; its enabled() result is also what
     * isTrialExpired reports.
     */
    private val killswitch by Atomic(killswitch)
    /**
     * Becomes false at the start of each init and during logout or opt-out, and true once the
     * driving engine reports start success or failure.
     */
    override var isInitialized: Boolean by Atomic(false)
    /**
     * Read by logger and isRunning; it is cleared first in shutdown and set before the success
     * callbacks run.
     */
    private var isSdkStarted: Boolean by Atomic(false)
    /**
     * Resolved from Koin the first time it is read, and reused by the parameterless shutdown,
     * logOut, optOut and restart overloads as their completion target.
     */
    val provider: ArityProvider by lazy { Companion.get<ArityProvider>() }

    override fun fetchDailyDriverPulse(
        since: Long,
        listener: ArityApp.QueryListener<DailyDriverPulse>
    ) {
        // The listener overload of checkKillswitch means a disabled SDK reports the failure to
        // this listener instead of running the query.
        checkKillswitch(listener) {
            mobilityScore.queryMobilityScore(
                since,
                ArityAppImplFetchDailyDriverPulseFailure1(listener),
                ArityAppImplFetchDailyDriverPulseResult1(listener)
            )
        }
    }

    override fun fetchFuelEfficiencyInfo(
        since: Long,
        listener: ArityApp.QueryListener<FuelEfficiencyScoreInfo>
    ) {
        checkKillswitch(listener) {
            fuelEfficiency.queryFuelEfficiencyInfo(
                since,
                ArityAppImplFetchFuelEfficiencyFailure1(listener),
                ArityAppImplFetchFuelEfficiencyInfoResult1(listener)
            )
        }
    }

    override fun fetchTrips(
        since: Long,
        until: Long,
        pageNumber: Int,
        listener: ArityApp.QueryListener<TripIntelInfo>
    ) {
        // The failure and result handlers wrap the same listener, so each query reports to it
        // through whichever of the two the trips module calls.
        checkKillswitch(listener) {
            trips.queryTrips(
                since,
                until,
                pageNumber,
                TripsFailureHandler(listener),
                TripsResultHandler(listener)
            )
        }
    }

    /**
     * Builds a reconnect Session only when orgId, userId and deviceId are all non-null; if any one
     * is null, registration runs without identifiers, just as init(callback) does.
     */
    override fun init(
        orgId: String?,
        userId: String?,
        deviceId: String?,
        callback: ArityApp.InitializationCallback
    ): ArityApp {
        try {
            // The callback must be attached before init(Session?) runs, because the registration
            // callbacks it triggers read initSuccessLambda and initFailureLambda.
            attachCallback(callback)
            init(
                if (userId != null && orgId != null && deviceId != null) {
                    Session(
                        orgId = orgId,
                        userId = userId,
                        deviceId = deviceId,
                        refreshToken = "",
                        mobileToken = ""
                    )
                } else {
                    null
                }
            )
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
        return this
    }

    override fun logOut() {
        try {
            // Passes the provider's completion method as the callback, so the provider hears about
            // the end of logout the same way it hears about any other shutdown.
            executeLogOut(provider::onArityShutdownCompleted)
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    override fun optOut() {
        try {
            executeOptOut(provider::onArityShutdownCompleted)
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    override fun restart() {
        try {
            // The provider is passed as the InitializationCallback, so it receives the success or
            // failure of the new initialization that follows the shutdown.
            restart(provider)
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    override fun shutdown() {
        try {
            // removeInstance is true, so completion is reported only after AritySDK.removeInstance
            // calls back.
            shutdown(true, provider::onArityShutdownCompleted)
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    override fun fetchDailyDriverPulse(
        since: Long,
        until: Long,
        listener: ArityApp.QueryListener<DailyDriverPulse>
    ) {
        checkKillswitch(listener) {
            mobilityScore.queryMobilityScore(
                since,
                until,
                ArityAppImplFetchDailyDriverPulseFailure2(listener),
                ArityAppImplFetchDailyDriverPulseResult2(listener)
            )
        }
    }

    override fun fetchFuelEfficiencyInfo(
        tripId: String,
        listener: ArityApp.QueryListener<FuelEfficiencyScoreDetail>
    ) {
        checkKillswitch(listener) {
            fuelEfficiency.queryFuelEfficiencyInfoForTrip(
                tripId,
                ArityAppImplFetchFuelEfficiencyFailure2(listener),
                ArityAppImplFetchFuelEfficiencyDetailResult2(listener)
            )
        }
    }

    override fun fetchTrips(
        since: Long,
        until: Long,
        pageNumber: Int,
        pageSize: Int,
        listener: ArityApp.QueryListener<TripIntelInfo>
    ) {
        checkKillswitch(listener) {
            // Runs the paged query as an action object built inside the killswitch gate, so it is
            // never built or invoked while the SDK is disabled.
            FetchTripsPageAction(pageSize, this, since, until, pageNumber, listener).invoke()
        }
    }

    override fun fetchDailyDriverPulse(
        tripId: String,
        listener: ArityApp.QueryListener<DailyDriverPulseDetail>
    ) {
        checkKillswitch(listener) {
            mobilityScore.queryMobilityScore(
                tripId,
                ArityAppImplFetchDailyDriverPulseFailure3(listener),
                ArityAppImplFetchDailyDriverPulseDetailResult3(listener)
            )
        }
    }

    override fun fetchTrips(
        since: String,
        until: String,
        dateFormatString: String,
        pageNumber: Int,
        listener: ArityApp.QueryListener<TripIntelInfo>
    ) {
        checkKillswitch(listener) {
            // The date strings and their format string are handed to the action together, so since
            // and until must both match dateFormatString.
            FetchTripsByDateAction(dateFormatString, since, until, this, pageNumber, listener).invoke()
        }
    }

    override fun logOut(callback: ArityApp.ShutdownCallback) {
        // Unlike the parameterless logOut, this overload has no try/catch of its own; it relies on
        // the one inside executeLogOut.
        executeLogOut(LogOutAction(callback, this))
    }

    override fun optOut(shutdownCallback: ArityApp.ShutdownCallback) {
        executeOptOut(OptOutAction(shutdownCallback, this))
    }

    private fun optOut(action: () -> Unit) {
        executeOptOut(action)
    }

    override fun restart(callback: ArityApp.InitializationCallback) {
        // A disabled killswitch makes restart return without shutting down and without calling the
        // callback, so the caller gets no notice.
        if (killswitch.enabled()) {
            return
        }

        // Re-initialization runs only inside the shutdown completion, after
        // AritySDK.removeInstance has called back, so the new init does not overlap the teardown.
        shutdown(
            true
        ) {
            provider.onArityShutdownCompleted()
            init(callback)
        }
    }

    override fun shutdown(shutdownCallback: ArityApp.ShutdownCallback?) {
        // A null shutdownCallback still shuts down and removes the instance; only the notification
        // is skipped.
        shutdown(true) {
            shutdownCallback?.onArityShutdownCompleted()
        }
    }

    /**
     * With removeInstance false, the callback runs inline through notifyArityShutdown, so logout
     * and opt-out do their cleanup before this method returns; with true, it runs whenever
     * AritySDK.removeInstance calls back.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun shutdown(
        removeInstance: Boolean = false,
        callback: () -> Unit = {}
    ) {
        try {
            // This is cleared first so logger returns null and isRunning reads false while
            // the engine and listeners are being torn down.
            isSdkStarted = false
            // The engine, keep-alive and listeners are stopped in this order, and an exception at
            // any step skips the later steps and the callback, and is only logged and reported.
            driving.shutdown()
            keepAliveManager.cancel()
            uninstallListeners()

            if (removeInstance) {
                AritySDK.removeInstance {
                    callback()
                }
            } else {
                notifyArityShutdown(callback)
            }
        } catch (e: Exception) {
            Log.e("Arity", Log.getStackTraceString(e))
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    override fun fetchTrips(
        since: String,
        until: String,
        dateFormatString: String,
        pageNumber: Int,
        pageSize: Int,
        listener: ArityApp.QueryListener<TripIntelInfo>
    ) {
        checkKillswitch(listener) {
            // Same as the date-based fetchTrips above, with pageSize also passed to the action.
            FetchTripsByDatePagedAction(dateFormatString, since, until, pageSize, this, pageNumber, listener).invoke()
        }
    }

    override fun init(callback: ArityApp.InitializationCallback): ArityApp {
        try {
            attachCallback(callback)
            // The cast picks the private Session? overload; the null session means registration
            // runs without identifiers and reconnect mode stays false.
            init(null as Session?)
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
        return this
    }

    /**
     * Resets both flags before registering, so isRunning and logger read false and null until the
     * engine reports start again.
     */
    private fun init(reconnectSession: Session?): ArityAppImpl {
        isInitialized = false
        isSdkStarted = false
        // Reconnect mode holds only for a supplied session whose mobileToken is empty; without a
        // supplied session it is always false.
        isInReconnectMode = reconnectSession != null && reconnectSession.mobileToken.isEmpty()
        if (reconnectSession != null) {
            registration.register(
                orgId = reconnectSession.orgId,
                userId = reconnectSession.userId,
                deviceId = reconnectSession.deviceId,
                listener = this
            )
        } else {
            // Without a session, registration decides the identifiers itself; the result arrives
            // through onSuccessfulRegistration or onFailedRegistration.
            registration.register(listener = this)
        }
        // Listeners are installed right after register is called, so a token refresh event that
        // fires during registration depends on whether register returns first.
        installListeners()
        return this
    }

    private fun addExceptionListener(listener: ExceptionManager.ArityExceptionListener) {
        exceptionManager.registerListener(listener)
    }

    private fun attachCallback(callback: ArityApp.InitializationCallback) {
        // Each lambda captures this callback; a later init or restart replaces both, so only the
        // latest callback is notified.
        initSuccessLambda = { type -> callback.onArityInitializationSuccess(this, type) }
        initFailureLambda = { callback.onArityInitializationFailure(this) }
    }

    /**
     * Returns true only when the block ran without throwing. When the SDK is disabled, the failure
     * goes to the listener if one is given; otherwise it is thrown and then caught here, so either
     * way it reaches exceptionManager or the listener and never the caller.
     */
    private fun checkKillswitch(
        listener: ArityApp.FailureListener? = null,
        block: () -> Unit
    ): Boolean {
        var passed = false
        try {
            if (!killswitch.enabled()) {
                block.invoke()
                passed = true
            } else {
                // This one message is used for both an expired trial and an org-level disable,
                // because the check does not tell the two apart.
                val exception = Exception(
                    "SDK is disabled.  If you were in a trial, your trial has " +
                            "expired.  Otherwise, the killswitch has been enabled for your org"
                )
                if (listener != null) {
                    listener.onFailure(exception)
                } else {
                    throw exception
                }
            }
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }

        return passed
    }

    @Suppress("TooGenericExceptionCaught")
    private fun executeLogOut(shutdownCallback: () -> Unit) {
        try {
            // The default removeInstance=false makes shutdown run this block inline, so the flag
            // reset, config shutdown and data wipe finish before clearCache below; only the final
            // notification waits for AritySDK.removeInstance.
            shutdown {
                isInitialized = false
                configProvider?.shutdown()
                // Clears the stored session, so the fetchCurrent helpers return empty strings from
                // then on.
                sessionStore.clearAllData()
                AritySDK.removeInstance {
                    notifyArityShutdown(shutdownCallback)
                }
            }

            // Runs after shutdown returns, even if the shutdown block threw partway through,
            // because shutdown catches its own errors.
            registration.clearCache()
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun executeOptOut(shutdownCallback: () -> Unit) {
        try {
            // Unlike logout, this path keeps the stored session data and does not call
            // AritySDK.removeInstance; completion waits for registration.optOut to call back.
            shutdown {
                isInitialized = false
                registration.optOut {
                    notifyArityShutdown(shutdownCallback)
                }
            }
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    /**
     * Each of these helpers reads the session again and returns an empty string when there is no
     * session or fetchSession throws.
     */
    private fun fetchCurrentDeviceId(): String = getSession()?.deviceId ?: ""

    private fun fetchCurrentMobileToken(): String = getSession()?.mobileToken ?: ""

    private fun fetchCurrentOrgId(): String = getSession()?.orgId ?: ""

    private fun fetchCurrentRefreshToken(): String = getSession()?.refreshToken ?: ""

    private fun fetchCurrentUserId(): String = getSession()?.userId ?: ""

    @Suppress("TooGenericExceptionCaught")
    private fun getSession(): Session? = try {
        sessionStore.fetchSession()
    } catch (e: Exception) {
        null
    }

    @Suppress("TooGenericExceptionCaught")
    private fun installListeners() {
        try {
            // Registers this instance for both channels; uninstallListeners removes the same two
            // during shutdown.
            registerExceptionListener(this)
            registerTokenRefreshListener(this)
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    private fun logMissingPermissions(missingPermissions: List<String>) {
        // Logged only if the SDK is started; for example, a missing list of A and B is recorded as
        // a single parameter flattened with a pipe delimiter.
        logger?.logEvent(
            "permissions.missing_required_permissions",
            "Required Permissions are missing which prevent trip collection",
            params = mutableMapOf<String, String>().also {
                it["permissions.missing_permissions"] =
                    missingPermissions.flattenToDelimitedString("|")
            }
        )
    }

    @Suppress("TooGenericExceptionCaught")
    fun notifyArityShutdown(callback: () -> Unit) {
        try {
            callback.invoke()
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    private fun notifySDKStartedSuccessfully() {
        // The flags are set before the success callbacks so that logger returns the logger
        // and isRunning is true inside them.
        isInitialized = true
        isSdkStarted = true
        @Suppress("TooGenericExceptionCaught")
        try {
            // A failure in the success path is logged, which works because isSdkStarted is already
            // true, and then reported.
            onArityInitializationSucceeded()
        } catch (e: Exception) {
            logger?.logException(
                "Callback to Arity provider 'onArityInitializationSucceeded' failed",
                e
            )
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun onArityInitializationFailed(failureMessage: String?) {
        try {
            // A null message gives the no-argument failure; the caller's lambda runs before the
            // instance is shut down and removed.
            initFailureLambda.invoke(failureMessage?.let { ArityInitializationFailure(it) } ?: ArityInitializationFailure())
            isInReconnectMode = false
            // removeInstance is true with the default empty callback, so the failure lambda above
            // is the caller's only notice.
            shutdown(true)
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun onArityInitializationSucceeded() {
        try {
            isSdkStarted = true
            isInitialized = true
            // Subscribes to application state changes, which onDeviceStateChanged then logs while
            // the SDK is started.
            ApplicationStateMonitor.subscribe(this)
            // Only RECONNECT or NEW can be chosen here; reconnect mode is cleared before the
            // callback so that a re-entrant init inside it starts from false.
            val initType = if (isInReconnectMode) {
                ArityApp.InitializationType.RECONNECT
            } else {
                ArityApp.InitializationType.NEW
            }
            isInReconnectMode = false
            initSuccessLambda.invoke(this, initType)
            if (initType == ArityApp.InitializationType.REAUTH) {
                logger?.logEvent(
                    "exception.token_refresh_failed",
                    "User reauthorization executed after failed token refresh"
                )
            }
        } catch (e: Exception) {
            logger?.logException("On Arity Initialization Succeeded failed", e)
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    private fun removeExceptionListener(listener: ExceptionManager.ArityExceptionListener) {
        exceptionManager.unregisterListener(listener)
    }

    @Suppress("TooGenericExceptionCaught")
    private fun uninstallListeners() {
        try {
            // Exception listener first, then token listener; if the first throws, the second is
            // skipped and the error is reported.
            unregisterExceptionListener(this)
            unregisterTokenRefreshListener(this)
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    fun updateTrip(tripUpdateProperties: TripUpdateProperties, listener: ArityApp.UpdateListener) {
        checkKillswitch(listener) {
            // The success action gets this instance as well as the listener, so it can call back
            // into the facade after the update.
            trips.updateTrip(tripUpdateProperties,
                UpdateTripFailureHandler(listener),
                UpdateTripSuccessAction(listener, this)
            )
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun dataSaleOptOut(listener: ArityApp.UpdateListener) {
        try {
            registration.dataSaleOptOut(
                ArityAppImplDataSaleOptOutFailure(listener),
                ArityAppImplDataSaleOptOutSuccess(listener)
            )
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    override fun fetchAdId(): String = sessionStore.fetchAdId().orEmpty()

    override fun fetchAllTrips(listener: ArityApp.QueryListener<TripIntelInfo>) {
        checkKillswitch(listener) {
            trips.queryAllTrips(
                ArityAppImplFetchAllTripsFailure(listener),
                ArityAppImplFetchAllTripsResult(listener)
            )
        }
    }

    override fun fetchAppInstallIdentifier(): String {
        // Returns an empty string after reporting any failure, so callers must handle "" as no
        // identifier.
        return try {
            sessionStore.fetchUniqueDeviceIdentifier()
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
            ""
        }
    }

    override fun fetchArityUser(): CoreArityProvider.ArityUser {
        // Fields come from the current session; with no session, each one is an empty string.
        return CoreArityUser.Builder()
            .userId(fetchCurrentUserId())
            .deviceId(fetchCurrentDeviceId())
            .orgId(fetchCurrentOrgId())
            .mobileToken(fetchCurrentMobileToken())
            .refreshToken(fetchCurrentRefreshToken())
            .build()
    }

    override fun fetchCurrentDeviceCountry(): String = Locale.getDefault().country

    override fun fetchCurrentDeviceLanguage(): String = Locale.getDefault().language

    /**
     * Joins language and country with an underscore, for example en and US give en_US; with no
     * country set the result ends with a bare underscore.
     */
    override fun fetchCurrentDeviceLocale(): String =
        "${fetchCurrentDeviceLanguage()}_${fetchCurrentDeviceCountry()}"

    override fun fetchDrivingEngineStatus(): DrivingEngineStatus = driving.fetchDrivingEngineStatus()

    /**
     * Reads the build's version code; the version name below is fixed in code and not taken from
     * BuildConfig.
     */
    override fun fetchFrameworkVersionCode(): Int = BuildConfig.VERSION_CODE

    override fun fetchFrameworkVersionName(): String = "2.2.2"

    override fun fetchMetaData(): String = sessionStore.fetchMetaData().orEmpty()

    override fun fetchScore(listener: ArityApp.QueryListener<Score>) {
        checkKillswitch(listener) {
            score.queryScore(
                ArityAppImplFetchScoreFailure(listener), ArityAppImplFetchScoreResult(listener)
            )
        }
    }

    override fun fetchSimpleScore(listener: ArityApp.QueryListener<Score>) {
        checkKillswitch(listener) {
            score.querySimpleScore(
                ArityAppImplFetchSimpleScoreFailure(listener), ArityAppImplFetchSimpleScoreResult(listener)
            )
        }
    }

    override fun fetchTripDetails(
        tripId: String,
        detailed: Boolean,
        listener: ArityApp.QueryListener<TripDetail>
    ) {
        checkKillswitch(listener) {
            // The detailed flag selects the action's behaviour; the action is invoked only while
            // the killswitch is off.
            FetchTripDetailsAction(detailed, this, tripId, listener).invoke()
        }
    }

    override fun fetchTripGeopointTrails(
        tripId: String,
        listener: ArityApp.QueryListener<TripGeopointDetail>
    ) {
        checkKillswitch(listener) {
            trips.fetchTripGeopointTrails(
                tripId,
                TripGeopointFailureHandler(listener),
                TripGeopointResultHandler(listener))
        }
    }

    override fun fetchUserCommutes(
        request: CommuteRequest,
        listener: ArityApp.QueryListener<UserCommutes>
    ) {
        checkKillswitch(listener) {
            user.queryUserBehavior(
                request,
                UserCommutesFailureHandler(listener),
                UserCommutesResultHandler(listener)
            )
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override val logger: ArityLogging? get() = try {
        if (isSdkStarted) {
            injectedLogger
        } else {
            null
        }
    } catch (e: Exception) {
        null
    }

    override val trialExpiration: Date? get() = killswitch.expirationDate

    override val isInTrial: Boolean
        get() = killswitch.isTrial

    @Suppress("TooGenericExceptionCaught")
    override fun isInTrip(): Boolean = try {
        driving.isInTrip()
    } catch (e: Exception) {
        false
    }

    /**
     * Reflects the started flag, not the engine status; fetchDrivingEngineStatus asks the engine
     * directly.
     */
    override val isRunning: Boolean get() = isSdkStarted

    /**
     * The same condition that makes checkKillswitch refuse calls.
     */
    override val isTrialExpired: Boolean
        get() = killswitch.enabled()

    // Application state monitor listener
    override fun onDeviceStateChanged(state: DeviceSnapshot.ApplicationState) {
        // Logged only while started; ApplicationStateMonitor.subscribe in
        // onArityInitializationSucceeded is what delivers these events.
        logger
            ?.logEvent("app.state.changed", "Application entered the $state")
    }

    // Driving engine listener methods
    @Suppress("TooGenericExceptionCaught")
    override fun onDrivingEngineMissingPermissions(missingPermissions: List<String>) {
        try {
            // The provider is told first; logging runs only if the provider call returns normally.
            provider.onDrivingEngineMissingPermissions(missingPermissions)
            logMissingPermissions(missingPermissions)
        } catch (e: Exception) {
            logger?.logException(
                "Callback to Arity provider 'onDrivingEngineMissingPermissions' failed",
                e
            )
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun onDrivingEngineShutdown() {
        try {
            provider.onDrivingEngineShutdown()
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun onDrivingEngineStartFailed(errorMsg: String) {
        // A start failure still marks the SDK started and fires the caller's success lambda after
        // the provider has been told.
        try {
            provider.onDrivingEngineStartFailed(errorMsg)
        } catch (e: Exception) {
            logger
                ?.logException("Callback to Arity provider 'onDrivingEngineStartFailed' failed", e)
            exceptionManager.notifyExceptionOccurred(e)
        }
        // Runs outside the try, so it runs even when the provider callback throws.
        notifySDKStartedSuccessfully()
    }

    @Suppress("TooGenericExceptionCaught")
    override fun onDrivingEngineStartSuccessful() {
        try {
            provider.onDrivingEngineStartSuccessful()
        } catch (e: Exception) {
            logger
                ?.logException("Callback to Arity provider 'onDrivingEngineStartSuccessful' failed", e)
            exceptionManager.notifyExceptionOccurred(e)
        }
        // Both engine start outcomes end here, so initialization success means the engine
        // answered, not that it started.
        notifySDKStartedSuccessfully()
    }

    override fun onDrivingEngineTripStop() {
        // Clears the registration cache after every trip ends.
        registration.clearCache()
    }

    override fun onExceptionOccurred(e: Exception) {
        // no-op
    }

    @Suppress("TooGenericExceptionCaught")
    override fun onFailedRegistration(exception: ArityInitializationFailure) {
        try {
            // Forwards only the message, so the failure the caller receives is built again from
            // that text.
            onArityInitializationFailed(exception.message)
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun onSuccessfulRegistration(session: Session) {
        try {
            // Listening must come before start so that the start outcome callbacks reach this
            // instance.
            driving.listen(this)
            if (configProvider != null) {
                // With a configuration provider, the engine starts only once its setup calls back;
                // without one, it starts at once.
                configProvider.setup {
                    driving.start(config)
                }
            } else {
                driving.start(config)
            }
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }

        @Suppress("TooGenericExceptionCaught")
        try {
            configReceiver?.registerReceiver()
            keepAliveManager.schedule()
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    override fun onTokenRefreshComplete(
        oldSessionDetails: TokenRefreshListener.SessionDetails,
        newSessionDetails: TokenRefreshListener.SessionDetails
    ) {
        // Without a listener, a disabled killswitch is reported to exceptionManager and the engine
        // is not restarted.
        checkKillswitch {
            provider.onTokenRefreshSuccessful()

            driving.listen(this)
            // Listens again, refreshes credentials, then restarts the engine with the same config,
            // in the same listen-then-start order as registration.
            driving.refreshUserCredentials()
            driving.start(config)
        }
        // Logged even when the killswitch stopped the block above.
        logger?.logEvent(
            "appex_core.token_refresh",
            "Successfully refreshed session token"
        )
    }

    @Suppress("TooGenericExceptionCaught")
    override fun onTokenRefreshFailed(e: Exception) {
        try {
            // Logged before provider.shutdown, while the started flag is unchanged.
            logger?.logEvent(
                "appex_core.token_refresh.failure",
                "Session Token Refresh Failure: ${e.message}"
            )
            provider.shutdown()
            provider.onTokenRefreshFailed(e)
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    override fun onTokenRefreshStart(sessionDetails: TokenRefreshListener.SessionDetails) {
        logger
            ?.logEvent(
                "appex_core.token_refresh.start",
                "Attempting to refresh user's tokens"
            )
    }

    override fun refreshTokens() {
        // The fallback branch below runs whenever let yields null, which includes the case of no
        // stored session.
        getSession()?.let {
            if (refreshableOrgs.contains(it.orgId)) {
                registration.refreshSession()
            } else {
                val exception = Exception(
                    "${it.orgId} is not allowed to manually refresh session tokens" +
                            ", this is a testing feature only"
                )
                onTokenRefreshFailed(exception)
            }
        } ?: run {
            val exception = Exception(
                "${getSession()?.orgId ?: "<unknown>"} is not allowed to manually refresh session tokens" +
                        ", this is a testing feature only"
            )
            onTokenRefreshFailed(exception)
        }
    }

    override fun registerDrivingEvents(listener: TripEvent): ArityApp {
        // Without a listener, a disabled killswitch is only reported to exceptionManager; this
        // method still returns this so calls can be chained.
        checkKillswitch {
            driving.registerDrivingEvents(listener)
        }
        return this
    }

    override fun registerExceptionListener(listener: ExceptionManager.ArityExceptionListener) {
        addExceptionListener(listener)
    }

    internal fun registerSummaryEvents(listener: PostTripEvent): ArityApp {
        checkKillswitch {
            driving.registerSummaryEvents(listener)
        }
        return this
    }

    override fun registerTokenRefreshListener(listener: TokenRefreshListener) {
        // Token listeners live in registration, not here; installListeners adds this instance the
        // same way.
        registration.registerSessionTokenListener(listener)
    }

    override fun removeTripFromScoring(
        tripId: String,
        rejectionReason: TripRejectionReason,
        listener: ArityApp.UpdateListener
    ) {
        checkKillswitch(listener) {
            // Both the failure handler and the success action wrap the caller's listener; the
            // success action also gets this instance.
            trips.rejectTrip(
                tripId,
                rejectionReason,
                RemoveTripFailureHandler(listener),
                RemoveTripSuccessAction(listener, this)
            )
        }
    }

    override fun restoreTripToScoring(tripId: String, listener: ArityApp.UpdateListener) {
        checkKillswitch(listener) {
            trips.restoreTrip(
                tripId,
                RestoreTripFailureHandler(listener),
                RestoreTripToScoringSuccessAction(listener, this)
            )
        }
    }

    override fun saveUserCommute(commuteId: String, listener: ArityApp.QueryListener<String>) {
        checkKillswitch(listener) {
            user.saveCommute(
                commuteId,
                SaveUserCommuteFailureHandler(listener),
                SaveUserCommuteResultHandler(listener)
            )
        }
    }

    override fun startMockTrip(mockConfig: MockConfig) {
        // The action is the block itself; with no listener, a disabled killswitch is reported to
        // exceptionManager.
        checkKillswitch(block = StartMockTripAction(mockConfig, this))
    }

    @Suppress("TooGenericExceptionCaught")
    override fun stopTrip() {
        try {
            driving.stopTrip()
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    override fun unregisterDrivingEvents(listener: TripEvent) {
        // Not gated by the killswitch, so listeners can always be removed.
        driving.unregisterDrivingEvents(listener)
    }

    override fun unregisterExceptionListener(listener: ExceptionManager.ArityExceptionListener) {
        removeExceptionListener(listener)
    }

    internal fun unregisterSummaryEvents(listener: PostTripEvent) {
        driving.unregisterSummaryEvents(listener)
    }

    override fun unregisterTokenRefreshListener(listener: TokenRefreshListener) {
        registration.unregisterSessionTokenListener(listener)
    }

    override fun updateAdId(adId: String, listener: ArityApp.UpdateListener) {
        checkKillswitch(listener) {
            // updateAdId returns whether the engine took the new ad id; on false, the message says
            // whether a trip was in progress when it was checked.
            if (driving.updateAdId(adId)) {
                logger?.logEvent(
                    "user_authorization.idfa",
                    "New ad id provided to the SDK"
                )
                listener.onSuccess()
            } else {
                val message = if (isInTrip()) {
                    "Unable to provide an updated ad id.  Driving engine in currently in a trip."
                } else {
                    "Unable to provide an updated ad id."
                }

                logger?.logEvent("exception.adId.update_failed", message)
                listener.onFailure(Exception(message))
            }
        }
    }

    override fun updateMetaData(metaData: String?) {
        // A null value is stored as well, which clears the metadata; the event logged below tells
        // which of the two happened.
        sessionStore.storeMetaData(metaData)
        if (metaData != null) {
            logger
                ?.logEvent(
                    "user_authorization.meta_data.updated",
                    "New meta data provided to the SDK"
                )
        } else {
            logger?.logEvent("user_authorization.meta_data.removed", "Meta data cleared from the SDK")
        }
    }

    override fun updateTripVehicleMode(
        tripId: String,
        vehicleMode: VehiclePassengerMode,
        listener: ArityApp.UpdateListener
    ) {
        // Passes the action as the block, with the listener to receive a disabled-SDK failure.
        checkKillswitch(listener, UpdateTripVehicleModeAction(tripId, vehicleMode, this, listener))
    }

    @Suppress("TooGenericExceptionCaught")
    override fun uploadLogs() {
        // Logs are requested after forceSync calls back; when logger is null, as before start, or
        // forceSync itself returns null, they are requested directly.
        logger?.forceSync("uploadLogs Requested By Client App") {
            driving.requestLogs()
        } ?: run {
            driving.requestLogs()
        }
    }

    private companion object : KoinKomponent {
        /**
         * Resolved lazily through Koin on first access; logger wraps this access in a try because
         * resolution can throw.
         */
        val injectedLogger: ArityLogging by inject()
    }
}
