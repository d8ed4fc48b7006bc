package com.selrator.appex.driving.dem

import android.content.Context
import com.selrator.appex.core.api.driving.DrivingEngineStatus
import com.selrator.appex.core.api.registration.RuntimeEnvironment
import com.selrator.appex.core.operators.Atomic
import com.selrator.appex.driving.callback.InternalGeneralEventCallback
import com.selrator.coreengine.driving.ICoreEngineDataExchange

/**
 * Interface for DrivingEngine that allows access to all its capability points.
 */
interface DrivingEngine {

    /**
     * Provides the status of the engine.
     */
    val status: DrivingEngineStatus

    fun setContext(context: Context)

    fun setAdId(advertiserId: String): Boolean

    /**
     * Sets the host of SDK on top of Arity SDK
     *
     * @return true if success false otherwise
     */
    fun setHostSDK(): Boolean

    /**
     * Call this method to do the user credentials registration
     *
     * @param userId id of the user
     * @param deviceId id of the device
     * @param orgId id of the organization
     * @param token token value of the user
     */
    fun addCredentials(
        userId: String,
        deviceId: String,
        orgId: String,
        token: String
    )

    fun setEventListener(callback: InternalGeneralEventCallback)

    /**
     * Returns the engine's result unchanged. False means the receiver was not registered.
     */
    fun setDataExchangeListener(callback: ICoreEngineDataExchange): Boolean

    /**
     * Returns the engine's own start result.
     */
    fun startEngine(): Boolean
/**
 * Starts the simulation of a mock trip from the given mock files.
 *
 * @param mockFilesPath path to the mock trip files
 * @param isSpeedUp passed to the engine's simulation
 * @param speedFactor passed to the engine's simulation
 */
    fun startMockTrip(mockFilesPath: String, isSpeedUp: Boolean, speedFactor: Double)

    fun stopTrip()

    fun shutdown()

    fun setEnvironment(environment: RuntimeEnvironment)

    /** Request logs */
    fun requestLogs()

    /**
     * The setter is private, so only mockTripInitiated and mockTripComplete change the flag.
     */
    companion object {
        // whether a mock trip simulation is running
        internal var isMockTrip: Boolean by Atomic(false)
            private set
        // This does nothing when no mock trip is flagged, so calling it more than once is
        // harmless.
        internal fun mockTripComplete() { if(isMockTrip) { isMockTrip = false }}
        internal fun mockTripInitiated() { isMockTrip = true }
    }
}
