/*
 * Wraps a driving-data engine behind the ArityDriving interface. start runs on the given coroutine
 * scope and checks a configuration flag. It then validates the stored session and the device
 * before it configures and starts the engine. Engine events go to two lazily built callback
 * objects, and the register and unregister methods pass TripEvent and PostTripEvent listeners on
 * to them. Lifecycle outcomes go to at most one ArityDriving.Listener set through listen. Most
 * engine calls are wrapped so that a thrown exception is logged, when a logger was supplied, and
 * handed to the exception manager instead of propagating.
 */
package com.selrator.appex.driving

import android.content.Context
import android.util.Log
import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.driving.ArityDriving
import com.selrator.appex.core.api.driving.DrivingEngineStatus
import com.selrator.appex.core.api.driving.PostTripEvent
import com.selrator.appex.core.api.driving.TripEvent
import com.selrator.appex.core.api.exception.ArityException
import com.selrator.appex.core.api.registration.ArityConfig
import com.selrator.appex.core.api.registration.RuntimeEnvironment
import com.selrator.appex.core.api.registration.TokenRefreshManager
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.permission.PermissionCheck
import com.selrator.appex.driving.callback.InternalGeneralEventCallback
import com.selrator.appex.driving.callback.InternalSummaryEventCallback
import com.selrator.appex.driving.dem.DrivingEngine
import com.selrator.appex.logging.ArityLogging
import com.selrator.appex.logging.DeviceSnapshot
import com.selrator.sdk.config.Configuration
import com.selrator.sdk.config.ConfigurationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Driving detection wrapper used to integrate with the driving detection engine.
 *
 * This class facilitates interfacing with the [DrivingEngine] that handles collection of data.
 *
 * This class provides a singular interface to that provided by [ArityDriving].
 */
internal class ArityDrivingImpl(
    private val exceptionManager: ExceptionManager,
    private val context: Context,
    private val sessionStore: SessionStore,
    private val drivingEngine: DrivingEngine,
    private val environment: RuntimeEnvironment,
    private val tokenRefreshManager: TokenRefreshManager,
    private val permissionCheck: PermissionCheck,
    private val scope: CoroutineScope,
    private val configurationProvider: ConfigurationProvider? = null,
    private val logger: ArityLogging? = null,
    private val deviceSnapshot: DeviceSnapshot? = null
): ArityDriving {

    /**
     * Carries the outcome of initializeDrivingEngine: failure is null for SUCCESS and holds the
     * caught exception for FAILURE, whose message becomes part of the text sent to the listener.
     */
    private sealed class EngineStartupResult(val failure: Exception?) {
        class SUCCESS: EngineStartupResult(null)
        class FAILURE(failure: Exception): EngineStartupResult(failure)
    }

    /**
     * Single app listener: listen replaces any earlier one and stopListening clears it, and
     * lifecycle notifications are silently skipped while it is null.
     */
    private var listener: ArityDriving.Listener? = null

    /**
     * Built on first use, whether from registerDrivingEvents or from engine initialization, so
     * listeners registered before start land on the same instance that initializeDrivingEngine
     * later hands to the engine.
     */
    private val internalGeneralEventCallback by lazy {
        InternalGeneralEventCallback(
            this,
            sessionStore,
            tokenRefreshManager,
            exceptionManager,
            logger
        )
    }

    private val internalSummaryEventCallback by lazy {
        InternalSummaryEventCallback(exceptionManager, this.scope)
    }

    private companion object {
        const val DEFAULT_APP_VERSION = "0"

        const val INIT_INVALID_SESSION =
            "Unable to initialize AritySDK: Arity Driving Collection Engine start Failed while attempting to initialize: Invalid User Session"

        /**
         * Null stands for no error, so the when in fetchSessionAndInitDrivingEngine yields null on
         * a clean start and the success path runs.
         */
        val INIT_SUCCESS: String? = null

        const val INIT_INCOMPATIBLE_DEVICE =
            "Unable to initialize AritySDK: This device is not compatible with the Arity Driving Collection Engine"

        const val INIT_EXCEPTION_OCCURRED =
            "Unable to initialize AritySDK: An exception occurred while attempting to start the Arity Driving Collection Engine"
    }

    /**
     * Returns false when no ad id is stored, without touching the engine; otherwise it returns
     * whatever the engine's setAdId reports.
     */
    private fun attachAdId(): Boolean {
        return sessionStore.fetchAdId()?.let {
            drivingEngine.setAdId(it)
        } ?: false
    }

    /**
     * Only the notification is guarded here; an exception from the permission check itself
     * propagates to the caller's catch block.
     */
    private fun checkAndNotifyIfPermissionsMissing() {
        if (!permissionCheck.hasRequiredPermissions())
            try {
                listener?.onDrivingEngineMissingPermissions(permissionCheck.missingPermmissions())
            } catch (e: Exception) {
                logger?.logException("Notifying app about missing permissions failed", e)
                exceptionManager.notifyExceptionOccurred(e)
            }

    }

    private fun fetchSessionAndInitDrivingEngine(config: ArityConfig) {
        // Checks run in order and stop at the first failure: a missing session is reported even on
        // an incompatible device, and the engine is initialized only when both checks pass.
        val startError = when {
            sessionStore.fetchSession() == null ->
                INIT_INVALID_SESSION

            !DrivingEngineManagerWrapper.isDeviceCompatible(context) ->
                INIT_INCOMPATIBLE_DEVICE

            else -> initializeDrivingEngine(
                config, sessionStore
            ).failure?.let {
                // For example, an init exception with the message "timeout" yields
                // INIT_EXCEPTION_OCCURRED, a newline, a tab and "timeout"; an exception without a
                // message contributes its stack trace instead.
                INIT_EXCEPTION_OCCURRED + "\n\t" + (it.message ?: Log.getStackTraceString(it))
            } ?: INIT_SUCCESS
        }

        try {
            // Missing permissions are reported before the start outcome, whether or not the start
            // failed.
            checkAndNotifyIfPermissionsMissing()

            // Success is reported unless a start error was delivered to a listener
            startError?.let {
                listener?.onDrivingEngineStartFailed(it)
            } ?: notifySuccessfulStart()

        } catch (e: Exception) {
            logger?.logException("Fetch Session And Init Driving Engine failed", e)
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    /**
     * The session is read again here rather than passed in, and a null result becomes a FAILURE
     * like any other exception. Each exception is both reported to the exception manager and
     * returned, so the caller also turns it into a start-failed message.
     */
    private fun initializeDrivingEngine(
        config: ArityConfig,
        credentialStore: SessionStore
    ): EngineStartupResult = try {
        val session = credentialStore.fetchSession() ?: throw Exception(
            "Unable to locate a valid user session to pass to the driving engine"
        )

        drivingEngine.apply {

            setContext(context)

            setEnvironment(environment)

            // The config is set on the callback before the callback is registered with the engine.
            internalGeneralEventCallback.config = config
            setEventListener(internalGeneralEventCallback)

            setDataExchangeListener(internalSummaryEventCallback)

            addCredentials(
                session.userId,
                session.deviceId,
                session.orgId,
                session.mobileToken
            )

            setHostSDK()

            // A false return is turned into an exception so it follows the same FAILURE path as a
            // thrown one.
            if (!startEngine()) {
                throw Exception("Driving Engine startup failed with a false response")
            }
        }

        EngineStartupResult.SUCCESS()
    } catch (e: Exception) {
        logger?.logException("Initialize Driving Engine failed", e)
        exceptionManager.notifyExceptionOccurred(e)
        EngineStartupResult.FAILURE(failure = e)
    }

    private fun isDrivingEnabled(): Boolean {
        // Driving defaults to enabled when no configuration provider was given or the fetch yields
        // null.
        return this.configurationProvider?.fetch(Configuration.Driving.ENABLED) ?: true
    }

    /**
     * The ad id is attached before the listener is told; if either step throws, the error goes to
     * the exception manager and the listener gets no success call.
     */
    private fun notifySuccessfulStart() {
        try {
            attachAdId()
            listener?.onDrivingEngineStartSuccessful()
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    override fun fetchDrivingEngineStatus(): DrivingEngineStatus {
         return drivingEngine.status
    }

    /**
     * Any status other than SHUTDOWN or UNKNOWN counts as running, including DRIVING; unlike
     * isInTrip, an exception while reading the status is not caught here.
     */
    override fun isDrivingEngineRunning(): Boolean =
    when (drivingEngine.status) {
         DrivingEngineStatus.SHUTDOWN,
         DrivingEngineStatus.UNKNOWN -> false
         // Remaining cases are any indication
         // the engine is running.
         else -> true
    }

    override fun isInTrip(): Boolean {
        return try {
            drivingEngine.status == DrivingEngineStatus.DRIVING
        } catch (e: Exception) {
            logger?.logException("Checking if driving engine is in a trip failed", e)
            exceptionManager.notifyExceptionOccurred(e)
            false
        }
    }

    override fun listen(listener: ArityDriving.Listener) {
        this.listener = listener
    }

    /**
     * Only forwards the trip-stop notification to the app listener; nothing is sent to the engine.
     */
    override fun onTripRecordingStopped() {
        listener?.onDrivingEngineTripStop()
    }

    /**
     * The engine is shut down before the new credentials are added, then started again, and the
     * result of startEngine is not checked. A missing session is thrown into the catch block,
     * where it is only logged and reported, and the engine is left untouched in that case.
     */
    override fun refreshUserCredentials() {
        try {
            val session = sessionStore.fetchSession()
            session?.also {
                drivingEngine.shutdown()
                drivingEngine.addCredentials(
                    session.userId,
                    session.deviceId,
                    session.orgId,
                    session.mobileToken
                )
                drivingEngine.startEngine()
            } ?: kotlin.run {
                throw Exception("Unable to fetch user session while trying to update the driving engine")
            }
        } catch (e: Exception) {
            logger?.logException("Refresh User Credentials failed", e)
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    override fun registerDrivingEvents(listener: TripEvent) {
        internalGeneralEventCallback.registerListener(listener)
    }

    override fun registerSummaryEvents(listener: PostTripEvent) {
        internalSummaryEventCallback.registerListener(listener)
    }

    override fun requestLogs() {
        try {
            drivingEngine.requestLogs()
        } catch (e: Exception) {
            logger?.logException("Request DE Logs Failed", e)
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    /**
     * The listener hears about shutdown only if the engine's shutdown call returned without
     * throwing.
     */
    override fun shutdown() {
        try {
            drivingEngine.shutdown()
            listener?.onDrivingEngineShutdown()
        } catch (e: Exception) {
            logger?.logException("Shutdown driving engine failed", e)
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    /**
     * Runs asynchronously on the supplied scope, so start returns before the engine is initialized
     * and the results arrive through the listener. The disabled flag is raised as an
     * ArityException whose message becomes the start-failed text.
     */
    override fun start(config: ArityConfig) {
        scope.launch {
            try {
                if (!isDrivingEnabled()) throw object : ArityException("Driving Detection is disabled") {}

                fetchSessionAndInitDrivingEngine(config)
            } catch (e: Exception) {
                logger?.logException("Start driving engine failed", e)
                exceptionManager.notifyExceptionOccurred(e)
                listener?.onDrivingEngineStartFailed(
                    e.message
                        ?: "Unknown error preventing driving engine from starting"
                )
            }
        }
    }

    override fun startMockTrip(mockFilesPath: String, repeat: Boolean, speed: Double) {
        try {
            drivingEngine.startMockTrip(mockFilesPath, repeat, speed)
        } catch (e: Exception) {
            logger?.logException("Start mock trip failed", e)
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    override fun stopListening() {
        this.listener = null
    }

    override fun stopTrip() {
        try {
            drivingEngine.stopTrip()
        } catch (e: Exception) {
            logger?.logException("Stop trip failed", e)
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    override fun unregisterDrivingEvents(listener: TripEvent) {
        internalGeneralEventCallback.unregisterListener(listener)
    }

    override fun unregisterSummaryEvents(listener: PostTripEvent) {
        internalSummaryEventCallback.unregisterListener(listener)
    }

    /**
     * The ad id is stored before it is attached, so it stays stored even when attaching returns
     * false or throws; notifySuccessfulStart attaches it again on a later start.
     */
    override fun updateAdId(adId: String): Boolean = try {
        sessionStore.storeAdId(adId)
        attachAdId()
    } catch (e: Exception) {
        logger?.logException("Update ad Id failed", e)
        exceptionManager.notifyExceptionOccurred(e)
        false
    }
}
