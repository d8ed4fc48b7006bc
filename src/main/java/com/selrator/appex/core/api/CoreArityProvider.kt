/*
 * Declares the contract of the SDK core provider. It exposes configuration and collaborators, such
 * as the driving engine config, HTTP cache, notification builders, geocoder, logging and
 * authentication, and nearly all of these are nullable, so callers must handle an absent value. It
 * also declares lifecycle operations, status checks and callbacks. The callbacks report the
 * outcome of authentication, data-sale opt-out, token refresh and keep-alive broadcasts. ArityUser
 * carries the identity that initialize(user) receives.
 */
package com.selrator.appex.core.api

import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.selrator.appex.ArityNotInitializedException
import com.selrator.appex.core.api.driving.DrivingEngineConfig
import com.selrator.appex.core.api.geocode.ReverseGeocoder
import com.selrator.appex.core.api.measurements.TimeConverter
import com.selrator.appex.core.api.registration.ArityConfig
import com.selrator.appex.core.api.registration.ArityHttpCache
import com.selrator.appex.core.api.registration.ArityInitializationFailure
import com.selrator.appex.core.api.registration.AuthenticationProvider
import com.selrator.appex.core.api.registration.RuntimeEnvironment
import com.selrator.appex.logging.LoggingProvider

import kotlinx.serialization.Serializable

interface CoreArityProvider {

    val arityConfig: ArityConfig?

    val runtimeEnvironment: RuntimeEnvironment

    val drivingEngineVersion: String

    val drivingEngineConfig: DrivingEngineConfig?

    val keepAliveInterval: TimeConverter?

    /**
     * Get [ArityHttpCache] instance.
     */
    val httpCache: ArityHttpCache?

    val tripDetectedNotificationBuilder: NotificationCompat.Builder?

    val tripRecordingNotificationBuilder: NotificationCompat.Builder?

    val reverseGeocoder: ReverseGeocoder?

    val loggingProvider: LoggingProvider?

    val authenticationProvider: AuthenticationProvider?

    /**
     * Initialize the SDK with the host app's user information.
     *
     * @param user User identification information which is provided by host app
     */
    fun initialize(user: ArityUser)

    /**
     * @return true If the user has opted in, otherwise false
     */
    fun isOptedIn(): Boolean

    /**
     * Opts the user out of data sale.
     */
    fun dataSaleOptOut()

    @Throws(ArityNotInitializedException::class, ArityInitializationFailure::class)
    fun refreshTokens()

    /**
     * Overload of initialize that takes no ArityUser.
     */
    fun initialize()

    @Throws(ArityNotInitializedException::class, ArityInitializationFailure::class)
    fun shutdown()

    val applicationContext: Context?

    @Throws(ArityNotInitializedException::class, ArityInitializationFailure::class)
    fun logOut()

    fun optOut()

    /**
     * The success callback receives both new tokens plus the user id, while each failure callback
     * below receives only an Exception.
     */
    fun onAuthenticationSucceeded(mobileToken: String, refreshToken: String, userId: String)

    fun onAuthenticationFailed(errorMessage: Exception)

    fun onDataSaleOptOutSuccess()

    fun onDataSaleOptOutFailed(errorMessage: Exception)

    fun onTokenRefreshSuccessful()

    fun onTokenRefreshFailed(errorMessage: Exception)

    fun onKeepAliveBroadcastReceived(intent: Intent)

    fun isInTrip(): Boolean

    /**
     * Even this status query declares the initialization exceptions, so a Java caller must handle
     * them just to ask whether the SDK is initialized.
     */
    @Throws(ArityNotInitializedException::class, ArityInitializationFailure::class)
    fun isInitialized(): Boolean

    @Throws(ArityNotInitializedException::class)
    fun isEnabled(): Boolean

    fun isRunning(): Boolean
    /**
     * Get SDK version.
     */
    val sdkVersion: String

    val logExceptionsInRealtime: Boolean

    /**
     * kotlinx serialization covers the three constructor properties and the two body token
     * properties; because the tokens have null initializers, they may be missing from the input.
     */
    @Serializable
    open class ArityUser(
        val userId: String,
        val deviceId: String,
        val orgId: String
    ) {
        /**
         * Tokens are mutable and outside the constructor, so every new ArityUser starts without
         * tokens until they are assigned.
         */
        var mobileToken: String? = null
        var refreshToken: String? = null
    }
}
