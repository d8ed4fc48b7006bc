/*
 * Implements DrivingEngine by forwarding each call to the CoreEngineManager singleton. The
 * constructor stores the given context on CoreEngineManager before cem or context are first read
 * lazily. setAdId and setHostSDK turn any exception into false, while the other methods pass on
 * the manager's result or let its exceptions propagate. shutdown stops recording, shuts the engine
 * down, and clears the stored context.
 */
package com.selrator.appex.driving.dem

import android.content.Context
import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.driving.DrivingEngineStatus
import com.selrator.appex.core.api.registration.RuntimeEnvironment
import com.selrator.appex.driving.callback.InternalGeneralEventCallback
import com.selrator.appex.driving.extension.fromEnum
import com.selrator.coreengine.beans.CoreEngineUserInfo
import com.selrator.coreengine.constants.CoreEngineEnvironment
import com.selrator.coreengine.driving.CoreEngineManager
import com.selrator.coreengine.driving.ICoreEngineDataExchange

class DrivingEngineImpl(context: Context, val exceptionManager: ExceptionManager) :
    DrivingEngine {

    init {
        setContext(context)
    }

    internal val cem by lazy { CoreEngineManager.getInstance() }
    /**
     * This value is read from the manager once, on first access; later setContext calls do not
     * change what this property returns.
     */
    internal val context by lazy { CoreEngineManager.getContext() }

    override fun addCredentials(
        userId: String,
        deviceId: String,
        orgId: String,
        token: String
    ) {
        // token is passed before orgId here, unlike the order of this method's parameters.
        cem.setUserInfo(CoreEngineUserInfo(userId, deviceId, token, orgId))
    }

    override val status: DrivingEngineStatus
        get() = DrivingEngineStatus.Companion.fromEnum(cem.engineMode)

    override fun requestLogs() {
        cem.requestLogs()
    }

    override fun setAdId(advertiserId: String): Boolean {
        return try {
            cem.setAdId(advertiserId)
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun setContext(context: Context) {
        CoreEngineManager.setContext(context)
    }

    override fun setDataExchangeListener(callback: ICoreEngineDataExchange): Boolean {
        return cem.setDataExchangeReceiver(callback)
    }

    override fun setEnvironment(environment: RuntimeEnvironment) {
        // Every environment other than PRODUCTION maps to STAGING.
        when (environment) {
            RuntimeEnvironment.PRODUCTION -> CoreEngineManager.setCoreEngineEnvironment(
                CoreEngineEnvironment.PROD
            )

            else -> CoreEngineManager.setCoreEngineEnvironment(
                CoreEngineEnvironment.STAGING
            )
        }
    }

    override fun setEventListener(callback: InternalGeneralEventCallback) {
        cem.coreEngineEventListener = callback
    }

    override fun setHostSDK(): Boolean {
        return try {
            cem.setHostSDK("AritySDK-2.2.2")
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun shutdown() {
        with(cem) {
            stopRecording()
            shutdownEngine()
        }
        CoreEngineManager.setContext(null)
    }

    override fun startEngine(): Boolean {
        return cem.startEngine()
    }

    override fun startMockTrip(
        mockFilesPath: String,
        isSpeedUp: Boolean,
        speedFactor: Double
    ) {
        // The flag is set before the simulation starts, so it is already true for anything the
        // engine reports during startSimulation; DrivingEngine.mockTripComplete clears it.
        DrivingEngine.mockTripInitiated()
        cem.startSimulation(
            mockFilesPath,
            isSpeedUp,
            speedFactor
        )
    }

    override fun stopTrip() {
        cem.stopRecording()
    }

}
