/*
 * Wraps the Arity SDK behind the CoreArityProvider interface. It keeps two persisted flags,
 * enabled and opted in, in private shared preferences, and starts the SDK lazily whenever the
 * arityApp property is read while both flags are true. The public entry points (initialize,
 * shutdown, logOut, optOut) change these flags before they call into the SDK. The transient
 * isOptingIn and isStarting flags decide which event onArityInitializationSuccess logs. The
 * provider hands itself to the SDK as both provider and initialization callback, so SDK results
 * come back through the overridable on* hooks, most of which are empty.
 */
package com.selrator.appex.provider

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log

import androidx.core.app.NotificationCompat

import com.selrator.appex.ArityApp
import com.selrator.appex.ArityNotInitializedException
import com.selrator.appex.AritySDK
import com.selrator.appex.config.ArityDrivingEngineConfig
import com.selrator.appex.core.api.CoreArityProvider
import com.selrator.appex.core.api.driving.ArityDriving
import com.selrator.appex.core.api.driving.DrivingEngineConfig
import com.selrator.appex.core.api.geocode.ReverseGeocoder
import com.selrator.appex.core.api.measurements.TimeConverter
import com.selrator.appex.core.api.registration.ArityConfig
import com.selrator.appex.core.api.registration.ArityHttpCache
import com.selrator.appex.core.api.registration.ArityInitializationFailure
import com.selrator.appex.core.api.registration.AuthenticationProvider
import com.selrator.appex.core.api.registration.RuntimeEnvironment
import com.selrator.appex.core.extension.flattenToDelimitedString
import com.selrator.appex.core.operators.Atomic
import com.selrator.appex.data.DefaultReverseGeocoder
import com.selrator.appex.logging.LoggingProvider
import com.selrator.appex.receiver.InternalKeepAliveReceiver

import java.util.concurrent.TimeUnit

/**
 * apiKey is passed only to the anonymous authentication provider built below; subclasses customize
 * behaviour by overriding the open configuration values and the on* hooks.
 */
open class ArityProvider(internal val apiKey: String) :
    CoreArityProvider,
    ArityApp.ShutdownCallback,
    ArityApp.InitializationCallback,
    ArityDriving.Listener {

    /**
     * The preferences live in the companion, so every instance reads and writes the same flags,
     * and whichever instance was constructed with an incubated SDK supplies them for all.
     */
    private companion object {
        private var sharedPreferences by Atomic<SharedPreferences?>()

        /**
         * A missing key reads as false, but a null preferences object throws instead of
         * defaulting.
         */
        private var enabledPreference: Boolean
            get() = sharedPreferences?.getBoolean("arity_provider_should_be_running", false)
                ?: throw ArityNotInitializedException("Android's Application Context is not available to the Arity SDK.")
            set(value) {
                // apply updates the in-memory value at once and writes to disk in the background,
                // so a read right after a set sees the new value.
                sharedPreferences?.edit()?.putBoolean("arity_provider_should_be_running", value)?.apply()
                    ?: throw ArityNotInitializedException("Android's Application Context is not available to the Arity SDK.")
            }

        /**
         * The getter can write: the first read without a stored flag derives a value and persists
         * it.
         */
        private var optedInPreference: Boolean
            get() = sharedPreferences?.let { prefs ->
                if (prefs.contains("arity_provider_opted_in")) {
                    prefs.getBoolean("arity_provider_opted_in", false)
                } else {
                    // Without a stored opt-in flag, a non-null string under this key counts as opted in; the result is stored.
                    val optInValue = prefs.contains("316497845621356874") &&
                        prefs.getString("316497845621356874", null) != null

                    // After this write the key exists, so later reads take the contains branch and
                    // the fallback key is not consulted again.
                    optedInPreference = optInValue
                    optInValue
                }
            } ?: throw ArityNotInitializedException("Android's Application Context is not available to the Arity SDK.")
            set(value) {
                sharedPreferences?.edit()?.let { prefs ->
                    prefs.putBoolean("arity_provider_opted_in", value)
                    prefs.apply()
                } ?: throw ArityNotInitializedException("Android's Application Context is not available to the Arity SDK.")
            }

        /**
         * Any exception from SDK initialization is rethrown as ArityNotInitializedException with
         * the original as its cause; the provider is both the SDK provider and its initialization
         * callback.
         */
        private fun startAritySDK(
            orgId: String?,
            userId: String?,
            deviceId: String?,
            provider: ArityProvider,
            callback: ArityApp.InitializationCallback
        ): ArityApp {
            return try {
                AritySDK.with(provider)
                    .init(orgId, userId, deviceId, callback)
            } catch (e: Exception) {
                throw ArityNotInitializedException("Unable to startAritySDK", e)
            }
        }
    }

    /**
     * These are not persisted; onArityInitializationSuccess consumes them to choose which event to
     * log, and the failure and disable paths reset them.
     */
    private var isOptingIn = false
    private var isStarting = false
    /**
     * Identifiers used only by the next startAritySDK call; they are cleared after a successful
     * initialization or on disable, so later restarts pass nulls.
     */
    private var orgId: String? = null
    private var userId: String? = null
    private var deviceId: String? = null
    /**
     * It is assigned only in init when the SDK global is incubated, so startArity and
     * isInitialized check isInitialized before relying on it.
     */
    final override lateinit var applicationContext: Context

    /**
     * When the SDK is not incubated, neither the context nor the preferences are set here, and
     * reading either flag throws unless another instance already set the preferences.
     */
    init {
        if (AritySDK.global.isIncubated) {
            applicationContext = AritySDK.global.context
            sharedPreferences = applicationContext.applicationContext.getSharedPreferences(
                "arity_provider_shared_preferences",
                Context.MODE_PRIVATE
            )
        }
    }

    /**
     * Empty when not initialized, including when starting the SDK fails.
     */
    val locale: String
        get() = if (isInitialized()) {
            // Reading arityApp may itself start the SDK.
            arityApp?.fetchCurrentDeviceLocale() ?: ""
        } else {
            ""
        }

    private var enabled: Boolean
        get() = enabledPreference
        set(value) {
            enabledPreference = value
        }

    private var optedIn: Boolean
        get() = optedInPreference
        set(value) {
            optedInPreference = value
        }

    /**
     * Every read may start the SDK. If both flags are true it returns AritySDK.arity(), and if
     * that throws it initializes with the stored ids. For example, with both flags true and a
     * start that throws, enabled is persisted as false and the exception propagates, so the next
     * read returns null instead of retrying.
     */
    private val arityApp: ArityApp?
        get() = if (optedIn && enabled) {
            try {
                AritySDK.arity()
            } catch (e: Exception) {
                try {
                    startAritySDK(orgId, userId, deviceId, this, this)
                } catch (e: Exception) {
                    enabled = false
                    throw ArityNotInitializedException("Arity SDK Failed to initialize", e)
                }
            }
        } else {
            null
        }

    /**
     * The receiver class is handed to the SDK config for keep-alive broadcasts.
     */
    private val keepAliveReceiverClass: Class<out BroadcastReceiver> = InternalKeepAliveReceiver::class.java
    final override val drivingEngineVersion: String = "4.3.1"
    final override val sdkVersion: String = "2.2.2"
    /**
     * The wrapper forwards authentication results to the provider's overridable hooks and logs any
     * exception a subclass hook throws, so that exception never reaches the SDK's authentication
     * code.
     */
    final override val authenticationProvider: AuthenticationProvider =
        object : AnonymousAuthProvider(apiKey) {
            override fun onAuthenticationFailed(e: Exception) {
                try {
                    this@ArityProvider.onAuthenticationFailed(e)
                } catch (error: Exception) {
                    Log.e("AritySDK", Log.getStackTraceString(error))
                }
            }

            override fun onAuthenticationSucceeded(userId: String, orgId: String, deviceId: String) {
                try {
                    this@ArityProvider.onAuthenticationSucceeded(userId, orgId, deviceId)
                } catch (error: Exception) {
                    Log.e("AritySDK", Log.getStackTraceString(error))
                }
            }
        }

    /**
     * Lazy because Kotlin initializes properties in declaration order: built eagerly, it would
     * read httpCache and the later values, including subclass overrides, before they are assigned.
     */
    final override val arityConfig: ArityConfig by lazy {
        ArityConfig.Builder()
            .setHttpCache(httpCache)
            .setDrivingEngineConfig(drivingEngineConfig)
            .setRecordingNotification(tripRecordingNotification)
            .setDetectedNotification(tripDetectedNotification)
            .setKeepAliveInterval(keepAliveInterval)
            .setKeepAliveReceiverClass(keepAliveReceiverClass)
            .setLoggingProvider(loggingProvider)
            .isLogExceptionsInRealtime(logExceptionsInRealtime)
            .build()
    }

    override val runtimeEnvironment: RuntimeEnvironment = RuntimeEnvironment.PRODUCTION

    /**
     * Lazy because applicationContext may not be set when the object is constructed.
     */
    final override val reverseGeocoder: ReverseGeocoder by lazy {
        DefaultReverseGeocoder().provideContext(applicationContext)
    }

    private val notificationProvider: DefaultNotificationProvider by lazy {
        DefaultNotificationProvider(applicationContext)
    }

    /**
     * Built from the overridable builder, so a subclass's customized builder also shapes the
     * ongoing notification the SDK receives.
     */
    private val tripRecordingNotification: Notification by lazy {
        tripRecordingNotificationBuilder.setOngoing(true)
            .build()
    }

    private val tripDetectedNotification: Notification by lazy {
        tripDetectedNotificationBuilder.setOngoing(true)
            .build()
    }

    /**
     * Builders come from DefaultNotificationProvider unless a subclass overrides them.
     */
    override val tripDetectedNotificationBuilder: NotificationCompat.Builder by lazy {
        notificationProvider.createTripDetectedNotificationBuilder()
    }

    override val tripRecordingNotificationBuilder: NotificationCompat.Builder by lazy {
        notificationProvider.createTripRecordingNotificationBuilder()
    }

    /**
     * Defaults that subclasses may override; keepAliveInterval is one hour, and no logging
     * provider is configured.
     */
    override val drivingEngineConfig: DrivingEngineConfig = ArityDrivingEngineConfig.Builder().build()
    override val httpCache: ArityHttpCache = ArityHttpCache(false)
    override val keepAliveInterval: TimeConverter = TimeConverter(1, TimeUnit.HOURS)
    override val logExceptionsInRealtime: Boolean = false
    override val loggingProvider: LoggingProvider? = null

    /**
     * Sets the persisted opt-in flag before starting, and start(true) also forces enabled, so a
     * fresh opt-in always attempts a start.
     */
    private fun optIn() {
        try {
            isOptingIn = true
            optedIn = true
            start(true)
        } catch (e: Exception) {
            onArityInitializationFailure(ArityInitializationFailure(cause = e))
            optedIn = false
            isOptingIn = false
        }
    }

    /**
     * force persists enabled=true. Without it, a provider left disabled by shutdown does not
     * start, and notifyInitializationFailed reports why. Failures are reported through
     * onArityInitializationFailure, not thrown.
     */
    private fun start(force: Boolean = false) {
        try {
            if (force) {
                enabled = true
            }
            isStarting = true
            startArity()
        } catch (e: Exception) {
            onArityInitializationFailure(ArityInitializationFailure(cause = e))
        }
    }

    /**
     * Both branches force enabled; the difference is that only the opt-in path sets isOptingIn,
     * which changes the event logged on success.
     */
    final override fun initialize() {
        if (isOptedIn()) {
            start(true)
        } else {
            optIn()
        }
    }

    /**
     * The user's ids are stored before opting in so that startAritySDK uses them.
     */
    final override fun initialize(user: CoreArityProvider.ArityUser) {
        optIn(user.orgId, user.userId, user.deviceId)
    }

    private fun optIn(orgId: String?, userId: String?, deviceId: String?) {
        this.orgId = orgId
        this.userId = userId
        this.deviceId = deviceId
        optIn()
    }

    private fun clearReconnectInfo() {
        this.orgId = null
        this.userId = null
        this.deviceId = null
    }

    /**
     * action runs only after every flag and identifier is cleared.
     */
    private fun disable(action: () -> Unit = {}) {
        enabled = false
        isStarting = false
        isOptingIn = false
        clearReconnectInfo()
        action()
    }

    /**
     * Also clears opt-in, so a later initialize() goes through optIn rather than a plain start.
     */
    private fun disableAndClear(action: () -> Unit = {}) {
        optedIn = false
        disable(action)
    }

    /**
     * Distinguishes not opted in from opted in but disabled, which is the state shutdown leaves
     * behind.
     */
    private fun notifyInitializationFailed() {
        if (!optedIn) {
            onArityInitializationFailure(
                ArityInitializationFailure(
                    "User is not opted in.  Please opt in before starting the AritySDK"
                )
            )
        } else {
            onArityInitializationFailure(
                ArityInitializationFailure(
                    "The AritySDK is currently shutdown.  " +
                        "Please call start with \"force\" = \"true\" to restart the SDK"
                )
            )
        }
    }

    /**
     * Does nothing when arityApp is null; reading arityApp here may start the SDK first.
     */
    private fun optOutOfDS() {
        arityApp?.dataSaleOptOut(
            object : ArityApp.UpdateListener {
                override fun onFailure(e: Exception) {
                    onDataSaleOptOutFailed(e)
                }

                override fun onSuccess() {
                    onDataSaleOptOutSuccess()
                }
            }
        )
    }

    /**
     * The context check comes first; reading arityApp then performs the actual start. Any
     * exception propagates to start, which reports it.
     */
    private fun startArity(): ArityApp? {
        return if (optedIn && enabled) {
            if (!this::applicationContext.isInitialized) {
                throw ArityNotInitializedException(
                    "Android's Application Context is not available to the Arity SDK."
                )
            }

            // Any exception from this read propagates to start, which reports it as an
            // initialization failure.
            arityApp
        } else {
            isStarting = false
            isOptingIn = false
            notifyInitializationFailed()
            null
        }
    }

    final override fun isEnabled(): Boolean = enabled

    /**
     * The arityApp read sits inside the try, so an exception from a failed start is turned into
     * false.
     */
    final override fun isInitialized(): Boolean {
        return try {
            val app = arityApp
            this::applicationContext.isInitialized && app != null
        } catch (e: Exception) {
            false
        }
    }

    /**
     * isInitialized reads arityApp, and the second read inside the expression reuses the started
     * SDK; any exception yields false.
     */
    final override fun isInTrip(): Boolean = try {
        isInitialized() && arityApp?.isInTrip() ?: false
    } catch (e: Exception) {
        false
    }

    final override fun isOptedIn(): Boolean = optedIn

    final override fun isRunning(): Boolean = try {
        isInitialized() && arityApp?.isRunning ?: false
    } catch (e: Exception) {
        false
    }

    override fun onArityInitializationFailure(failure: ArityInitializationFailure) {}
    /**
     * Only one event is logged per success: a pending opt-in takes precedence over a pending
     * start, and an opt-in's type separates new users from re-authentication.
     */
    override fun onArityInitializationSuccess(arity: ArityApp, type: ArityApp.InitializationType) {
        if (isOptingIn) {
            isOptingIn = false
            if (type == ArityApp.InitializationType.NEW) {
                arity.logger?.logEvent(
                    tag = "appex_core.opt_in.new_user",
                    message = "User Opted into Arity Services"
                )
            } else {
                arity.logger?.logEvent(
                    tag = "appex_core.opt_in.reauthenticated",
                    message = "User Opted into Arity Services after a failed refresh we could not recover from"
                )
            }
        } else if (isStarting) {
            isStarting = false
            arity.logger?.logEvent(
                tag = "appex_core.startup_success",
                message = "Arity SDK Started"
            )
        }

        // The ids are cleared even when neither flag was set, so they are used for one
        // initialization at most.
        clearReconnectInfo()
    }

    override fun onArityShutdownCompleted() {}

    /**
     * Clearing the persisted opt-in makes later arityApp reads return null, while enabled keeps
     * its value.
     */
    override fun onAuthenticationFailed(e: Exception) {
        Log.e("AritySDK", "Authentication Failed: ${Log.getStackTraceString(e)}")
        optedIn = false
        isOptingIn = false
    }

    override fun onAuthenticationSucceeded(userId: String, orgId: String, deviceId: String) {}

    override fun onDataSaleOptOutFailed(e: Exception) {}
    override fun onDataSaleOptOutSuccess() {}
    /**
     * Only logs a warning here; subclasses may override this to react to the missing permissions.
     */
    override fun onDrivingEngineMissingPermissions(missingPermissions: List<String>) {
        Log.w(
            "Arity SDK",
            "Arity SDK Started, but could not initialize the Arity Driving Collection Engine " +
                "due to the following missing permissions: " +
                missingPermissions.flattenToDelimitedString(", ")
        )
    }

    override fun onDrivingEngineShutdown() {}
    override fun onDrivingEngineStartFailed(errorMsg: String) {}
    override fun onDrivingEngineStartSuccessful() {}
    final override fun onDrivingEngineTripStop() {}
    override fun onKeepAliveBroadcastReceived(intent: Intent) {}
    override fun onTokenRefreshFailed(e: Exception) {}
    override fun onTokenRefreshSuccessful() {}
    /**
     * The app is captured before the flags are cleared, because afterwards arityApp returns null.
     * The opt-out event is logged and the logger force-synced before app.optOut runs inside those
     * callbacks; without a logger it opts out directly. With no app, only the flags are cleared
     * and onArityShutdownCompleted is called here.
     */
    final override fun optOut() {
        arityApp?.let { app ->
            disableAndClear {
                app.logger?.let { logger ->
                    logger.logEvent(
                        tag = "appex_core.opt_out",
                        message = "User has elected to opt out of Arity services"
                    ) { _ ->
                        logger.forceSync("optOut called") { _ ->
                            app.optOut()
                        }
                    }
                } ?: app.optOut()
            }
        } ?: disableAndClear {
            onArityShutdownCompleted()
        }
    }
    /**
     * Delegates to optOutOfDS, so the outcome arrives through the data-sale hooks rather than a
     * return value.
     */
    final override fun dataSaleOptOut() = optOutOfDS()
    /**
     * Does nothing when the SDK is not running or cannot be started.
     */
    override fun refreshTokens() {
        arityApp?.refreshTokens()
    }

    /**
     * Keeps the opt-in flag, so a later initialize() takes the start(true) path. Unlike optOut and
     * logOut, no app means only disable runs, and onArityShutdownCompleted is not called here.
     */
    final override fun shutdown() {
        arityApp?.let {
            disable()
            it.logger?.let { logger ->
                logger.logEvent(
                    tag = "appex_core.shutdown",
                    message = "User has elected to shutdown the Arity SDK"
                ) { _ ->
                    logger.forceSync("shutdown called") { _ ->
                        it.shutdown()
                    }
                }
            } ?: it.shutdown()
        } ?: disable()
    }

    /**
     * Follows the same sequence as optOut but ends with the SDK's logOut: flags cleared, event
     * logged, logger synced, then logOut.
     */
    final override fun logOut() {
        arityApp?.let {
            disableAndClear {
                it.logger?.let { logger ->
                    logger.logEvent(
                        tag = "appex_core.log_out",
                        message = "User has elected to log out of Arity services"
                    ) { _ ->
                        logger.forceSync("logOut called") { _ ->
                            it.logOut()
                        }
                    }
                } ?: it.logOut()
            }
        } ?: disableAndClear {
            onArityShutdownCompleted()
        }
    }

    /**
     * Unlike arityApp it never returns null, and reading it may still start the SDK.
     */
    fun arity(): ArityApp = arityApp ?: throw ArityNotInitializedException(
        "AritySDK is currently shut down or not initialized."
    )
}
