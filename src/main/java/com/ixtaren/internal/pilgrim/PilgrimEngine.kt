/*
 * Dispatches platform callbacks (activity recognition, Wi‑Fi connections and location batches) to
 * a registered list of feature objects, catching each feature's exceptions and passing them to the
 * services' error reporter. addFeatures registers features and starts each one with this engine
 * and the shared services. Each dispatch method then picks features by interface and by isActive
 * at the time of the call. Every dispatch hands its listeners a shared RestartRequest, and if any
 * listener sets it, the engine broadcasts to ReceiverPilgrimBootFire and calls onStop on every
 * feature. A preference listener registered at construction also stops all features whenever any
 * SDK preference changes.
 */
package com.ixtaren.internal.pilgrim

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.Location
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.PilgrimException
import com.ixtaren.api.types.events.EventLevel
import com.ixtaren.api.types.events.PilgrimEvent
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.receivers.ReceiverPilgrimBootFire
import com.ixtaren.internal.util.FsLog
import com.ixtaren.movement.MovementSdk
import com.ixtaren.pilgrim.PilgrimEventManager
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransitionResult
import compat.PendingIntentFlags
import app.error.DetectorException
import network.Requests
import wifi.ConnectedWifiInfo
import java.util.concurrent.atomic.AtomicBoolean

class PilgrimEngine(
    private val context: Context,
    private val services: PilgrimServices
) {
    /**
     * Features are kept in insertion order, and every dispatch and lookup walks this list, so the
     * order of addFeatures calls is the order in which features are notified.
     */
    private val features = mutableListOf<ProgressScreen>()

    /**
     * Fires on a change to any key in the SDK preferences, ignoring which key changed, and calls
     * onStop on every registered feature.
     */
    private val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
            // Notify features.
            for (feature in features) {
                feature.onStop()
            }
        }

    init {
        // Registration happens at construction, before any feature is added, so a preference
        // change made while features is still empty reaches no feature.
        services.sdkPreferences().registerOnChangeListener(preferenceListener)
    }

    /**
     * Matches by exact runtime class, so a feature that is a subclass of clazz is not returned;
     * the first exact match wins, and null means no such feature is registered.
     */
    operator fun <T : ProgressScreen> get(clazz: Class<T>): T? {
        for (feature in features) {
            if (feature.javaClass == clazz) {
                return clazz.cast((feature as Any))
            }
        }
        return null
    }

    /**
     * Calls clearUserState on every registered feature; for UserStateHandler this deletes the
     * user_state.json file that saveUserState writes.
     */
    fun startFeatures(context: Context) {
        for (feature in features) {
            feature.clearUserState(context)
        }
    }

    fun scheduleBootService(
        context: Context,
        clearMotionState: Boolean = false
    ) {
        try {
            // Carries three boolean extras, and only the clear-motion flag depends on the caller's
            // argument.
            val bootService =
                Intent(context, ReceiverPilgrimBootFire::class.java)
                    .putExtra("PilgrimBootService.EXTRA_REGISTER", true)
                    .putExtra("PilgrimBootService.EXTRA_RESTART", true)
                    .putExtra("PilgrimBootService.EXTRA_CLEAR_MOTION_STATE", clearMotionState)
            // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
            // overwrite its extras with the latest values before sending.
            val alarmPendingIntent = PendingIntent
                .getBroadcast(context, 0, bootService, PendingIntentFlags.of(PendingIntent.FLAG_UPDATE_CURRENT))
            alarmPendingIntent?.send()
            // Notify features.
            for (feature in features) {
                // Features are stopped only after the broadcast is sent; if send throws, this loop
                // is skipped and the features are not stopped.
                feature.onStop()
            }
        } catch (e: Exception) {
            FsLog.e(TAG, "Error sending pilgrimbootservice broadcast " + e.message)
            // An ERROR event is reported only when the SDK is initialized and the exception is
            // neither DetectorException nor IllegalAccessException; those two types are only
            // logged.
            if (e !is DetectorException && e !is IllegalAccessException && MovementSdk.isInitialized()) {
                val core = SdkCore.instance()!!
                val coreContext = core.appContext()
                // Requests must already be initialised on this path; otherwise a
                // NullPointerException is thrown from inside the catch block to the caller.
                if (Requests.get() == null) {
                    throw NullPointerException("Requests instance was not set via Requests.init before calling")
                }
                val requests = Requests.get()!!
                val eventManager = PilgrimEventManager(coreContext, core, core, requests)
                val exceptions: List<PilgrimException> = PilgrimEventManager.extractExceptions(e)
                eventManager.report(
                    PilgrimEvent(
                        System.currentTimeMillis(),
                        EventLevel.ERROR,
                        e.message,
                        exceptions
                    )
                )
            } else if (!MovementSdk.isInitialized()) {
                val message = "Cannot submit an event, SDK not initialized"
                FsLog.d(
                    "PilgrimErrorReporter",
                    message
                )
            }
        }
    }

    fun onActivityUpdate(
        result: ActivityRecognitionResult?,
        activityTransition: ActivityTransitionResult,
        wakeupSource: BackgroundWakeupSource
    ) {
        // One request object is shared by all activity handlers in this call, so the boot
        // broadcast is sent at most once, however many handlers ask for it.
        val restartRequest = RestartRequest()
        // Filtering happens on each call, so a feature whose isActive changes is included or
        // skipped from the next update on.
        val activities = features.filterIsInstance<PilgrimLifecycle>().filter { it.isActive() }
        for (activity in activities) {
            try {
                activity.handleActivity(
                    context,
                    result,
                    activityTransition,
                    wakeupSource,
                    restartRequest
                )
            } catch (e: Exception) {
                // ensure a single problem doesn't break anything else that we observe
                services.errorReporter().reportException(e)
            }
        }
        if (restartRequest.isRequested) {
            scheduleBootService(context, false)
        }
    }

    fun onWifiConnected(
        connectedWifiInfo: ConnectedWifiInfo,
        wakeupSource: BackgroundWakeupSource
    ) {
        // As with activity updates, one shared request means at most one restart per Wi‑Fi event.
        val restartRequest = RestartRequest()
        val wifiConnectedListeners = features.filterIsInstance<PilgrimWifiListener>().filter { it.isActive() }
        for (wifiConnectedListener in wifiConnectedListeners) {
            try {
                wifiConnectedListener.onWifiConnected(
                    context,
                    connectedWifiInfo,
                    wakeupSource,
                    restartRequest
                )
            } catch (e: Exception) {
                // ensure a single problem doesn't break anything else that we observe
                services.errorReporter().reportException(e)
            }
        }
        if (restartRequest.isRequested) {
            scheduleBootService(context, false)
        }
    }

    fun addFeatures(vararg newFeatures: ProgressScreen) {
        features.addAll(newFeatures)
        // Start the new features
        for (newFeature in newFeatures) {
            newFeature.start(
                context,
                this,
                services
            )
        }
    }

    fun processLocations(locations: Iterable<FoursquareLocation>, wakeupSource: BackgroundWakeupSource): Boolean {
        // Each location is handled separately: active listeners are selected again and a fresh
        // RestartRequest is used for each one, so three locations that each trigger a restart send
        // three boot broadcasts.
        for (i in 0 until locations.count()) {
            val location = locations.elementAt(i)
            val listenerRestartRequest = RestartRequest()
            val locationListeners = features.filterIsInstance<PilgrimEventListener>().filter { it.isActive() }
            for (listener in locationListeners) {
                try {
                    listener.handleLocation(
                        context,
                        location,
                        wakeupSource,
                        listenerRestartRequest
                    )
                } catch (e: Exception) {
                    // don't let a single listener break the rest of the chain.
                    services.errorReporter().reportException(e)
                }
            }
            if (listenerRestartRequest.isRequested) {
                scheduleBootService(context, false)
            }
        }
        // Always returns true, whether or not any listener threw.
        return true
    }

    fun onLocations(locations: Iterable<Location>, wakeupSource: BackgroundWakeupSource): Boolean {
        val singleLocations =
            locations.map { location -> FoursquareLocation(location) }
        processLocations(singleLocations, wakeupSource)
        // The result of processLocations is ignored, and true is returned in every case.
        return true
    }

    /**
     * A one-way flag: setRequested(true) latches it, and setRequested(false) leaves an earlier
     * true in place, so no listener can cancel another listener's request.
     */
    class RestartRequest {
        private val requested = AtomicBoolean()
        fun setRequested(required: Boolean) {
            if (required) {
                requested.set(true)
            }
        }

        val isRequested: Boolean
            get() = requested.get()
    }

    companion object {
        private const val TAG = "PilgrimEngine"

        @JvmStatic
        var instance: PilgrimEngine? = null
    }
}
