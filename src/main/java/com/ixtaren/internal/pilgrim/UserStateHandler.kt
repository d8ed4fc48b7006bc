/*
 * Keeps a cached user state current by calling the user-state API when a new location differs
 * enough, in both distance and time, from the last saved one. start must run first, because it
 * fills the lateinit services and preferences that handleLocation reads. saveUserState writes a
 * successful response's state and location to user_state.json, stores its metadata string in
 * preferences, and passes a matched trigger to the configured notification handler. A failed
 * request increments a retry counter in preferences, and later attempts wait for an exponential
 * backoff based on the time threshold.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.network.response.UserStateResponse
import com.ixtaren.internal.util.DateTimeUtils
import com.ixtaren.movement.UserStateNotification
import com.google.gson.reflect.TypeToken
import pilgrim.log.LogSink
import util.FileStorage
import util.LocationUtils
import java.util.concurrent.TimeUnit

internal class UserStateHandler : PilgrimEventListener {
    /**
     * Always active, so the engine passes it every location.
     */
    override fun isActive(): Boolean = true

    override fun clearUserState(context: Context) {
        FileStorage.delete(context, "user_state.json")
    }

    private lateinit var locationSource: LogSink
    private lateinit var sdkPreferences: LocalStorage
    private lateinit var services: PilgrimServices

    override fun handleLocation(
        context: Context,
        newLocation: FoursquareLocation,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: PilgrimEngine.RestartRequest
    ) {
        val previousState: LastKnownUserState? = UserStateStore.load(context)
        // && binds tighter than ||, so a request is considered when no state is saved, or when the
        // new location is both farther than the distance threshold and newer by more than
        // timeThreshold seconds; for example, with a 300 s threshold, a location 200 s after the
        // saved one is skipped however far it moved.
        if (previousState == null || LocationUtils.distance(previousState.location, newLocation) > services.sdkSettings().userStateSettings().distanceThreshold() &&
            newLocation.time - previousState.location.time > TimeUnit.SECONDS.toMillis(services.sdkSettings().userStateSettings().timeThreshold().toLong())) {
            // failed user state requests are retried with an exponential backoff
            val retries = sdkPreferences.preferences().getInt("pilgrimsdk_failed_user_state_request_retries", 0)
            val lastRequestSubmitted =
                sdkPreferences.preferences().getLong("pilgrimsdk_failed_user_state_request_submit_time", 0L)
            // The backoff base is the same time threshold, converted to milliseconds.
            val backoffMillis = TimeUnit.SECONDS.toMillis(services.sdkSettings().userStateSettings().timeThreshold().toLong())

            val retry = retries > 0

            try {
                // With no earlier failures the request goes out at once; otherwise it waits until
                // hasNowPassedExponentialBackoff approves, and until then nothing changes, the
                // counters included.
                if (!retry || retry && DateTimeUtils.hasNowPassedExponentialBackoff(
                        services.clock().currentTimeMillis(),
                        lastRequestSubmitted,
                        retries,
                        backoffMillis
                    )
                ) {
                    val userStateResponse = services.api().userState(newLocation).execute()
                    // A null response still resets the failure counters below, because only an
                    // exception counts as a failure.
                    if (userStateResponse != null) {
                        saveUserState(
                            context,
                            userStateResponse as UserStateResponse,
                            newLocation
                        )
                    }
                    sdkPreferences.setFailedUserStateRetries(0)
                    sdkPreferences.setFailedUserStateSubmitTime(0L)
                }
            } catch (e: Exception) {
                // The submit time is recorded only on the first failure, so backoff for later
                // retries is measured from that first failure while the counter keeps growing.
                if (retries == 0) {
                    sdkPreferences.setFailedUserStateSubmitTime(services.clock().currentTimeMillis())
                }
                sdkPreferences.setFailedUserStateRetries(retries + 1)
            }
        }
    }

    /**
     * Must be called before handleLocation or saveUserState; until then, reading the lateinit
     * fields throws UninitializedPropertyAccessException.
     */
    override fun start(context: Context, engine: PilgrimEngine, services: PilgrimServices) {
        this.services = services
        sdkPreferences = services.sdkPreferences()
        locationSource = services.logSink()
    }

    /**
     * Each of the three outputs has its own guard, so a response may store metadata without a
     * state, or store a state without sending a notification.
     */
    fun saveUserState(
        context: Context,
        response: UserStateResponse, newLocation: FoursquareLocation
    ) {
        val sdkPreferences = services.sdkPreferences()
        val userState = response.state
        if (userState != null) {
            val lastKnownState =
                LastKnownUserState(userState, newLocation)
            FileStorage.write(
                context,
                "user_state.json",
                0,
                lastKnownState,
                TypeToken.get(LastKnownUserState::class.java)
            )
        }

        val metaData = response.metadata
        // Null or empty metadata leaves any previously stored value unchanged.
        if (metaData != null && metaData.length > 0) {
            sdkPreferences.preferences().edit().putString("user_state_meta_data", metaData)
                .apply()
        }

        // A notification needs both a non-null state and matchedTrigger; the file write above
        // happens even when no trigger matched.
        if (userState != null && response.matchedTrigger) {
            val userStateNotification = UserStateNotification(
                userState,
                response.changeEvents
            )
            services.sdkOptions().notificationHandler()
                .handleUserStateChange(context, userStateNotification)
        }
    }

    override fun onStop() = Unit
}
