/*
 * Declares the read-only device, app and session facts a logging implementation can attach to
 * events, with a nested session identity holder and an app-state enum.
 */
package com.selrator.appex.logging

import com.selrator.appex.ArityNotInitializedException
import com.selrator.appex.core.api.registration.ArityInitializationFailure

interface DeviceSnapshot {
    class DeviceSession(
        val orgId: String,
        val userId: String,
        val deviceId: String,
    )

    enum class ApplicationState {
        FOREGROUND,
        BACKGROUND,
        UNKNOWN
    }

    val appPackage: String
    val appVersion: String
    /**
     * Nullable, so consumers must handle a missing version code.
     */
    val appVersionCode: Long?
    val applicationState: ApplicationState
    val carrier: String
    /**
     * Reading isEnabled may throw ArityNotInitializedException, so callers must query it after
     * initialization or catch the exception.
     */
    @get:Throws(ArityNotInitializedException::class)
    val isEnabled: Boolean
    val isInATrip: Boolean
    val isOptedIn: Boolean
    val isRunning: Boolean
    val locationPermission: String
    val motionAndFitnessPermission: String
    /**
     * Reading locale may throw either exception.
     */
    @get:Throws(ArityNotInitializedException::class, ArityInitializationFailure::class)
    val locale: String
    val sdkVersion: String
    val drivingEngineVersion: String
    val osVersion: String
    val make: String
    val model: String
    val networkType: String
    /**
     * Null when no session is available, in which case no org, user or device id exists.
     */
    val session: DeviceSession?
    val id: String
    val osApi: Int?
}
