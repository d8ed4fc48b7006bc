/*
 * Turns the core driving engine's listener callbacks into TripEvent calls for observers of this
 * class. Each callback converts the engine's bean with Converters.from and passes it to notify,
 * with a lambda that calls the matching TripEvent method. Errors first go through handleError,
 * which launches logging on scope and may ask TokenRefreshManager for a new token. When recording
 * stops, the onComplete step launches a reset that marks the trip complete and pushes the stored
 * ad id to the engine; failures there come back through onError. Until config is set, the
 * notification callbacks return null.
 */
package com.selrator.appex.driving.callback

import android.app.Notification
import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.driving.ArityDriving
import com.selrator.appex.core.api.driving.TripEvent
import com.selrator.appex.core.api.measurements.DateConverter
import com.selrator.appex.core.api.registration.ArityConfig
import com.selrator.appex.core.api.registration.TokenRefreshManager
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.observable.BaseObservableImpl
import com.selrator.appex.driving.dem.DrivingEngine
import com.selrator.appex.logging.ArityLogging
import com.selrator.coreengine.beans.CoreEngineError
import com.selrator.coreengine.beans.CoreEngineEventInfo
import com.selrator.coreengine.beans.CoreEngineTripInfo
import com.selrator.coreengine.driving.CoreEngineManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InternalGeneralEventCallback internal constructor(
    private val drivingEngine: ArityDriving,
    private val sessionStore: SessionStore,
    private val tokenRefreshManager: TokenRefreshManager,
    override val exceptionManager: ExceptionManager,
    private val logging: ArityLogging? = null,
    override val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : BaseObservableImpl<TripEvent>(), CoreEngineManager.ICoreEngineEventListener {

    private val utcTimezone = TimeZone.getTimeZone("UTC")
    private val formatter = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).apply {
        timeZone = utcTimezone
    }

    /**
     * Read by the two notification callbacks; while it is null, both hand the engine a null
     * Notification.
     */
    internal var config: ArityConfig? = null

    /**
     * Refreshes only when three checks pass: the parent error code is 40002, its additionalInfo is
     * non-empty, and s's "ServerErrorCode" entry, as a string, contains "401". For example, a
     * ServerErrorCode of 401 gives "401" and triggers a refresh. A missing key yields null, which
     * becomes "null", so nothing happens. handleError passes the same error as both arguments.
     */
    private fun checkForNeedToRefreshToken(
        parentCoreEngineError: CoreEngineError,
        s: CoreEngineError
    ) {
        try {
            if (parentCoreEngineError.errorCode == 40002) {
                val additionalInfo = parentCoreEngineError.additionalInfo
                if (additionalInfo.isNotEmpty()) {
                    val serverErrorCode = s.additionalInfo["ServerErrorCode"]
                    val nextErrorCode = serverErrorCode.toString()
                    if (nextErrorCode.contains("401")) {
                        tokenRefreshManager.refreshToken(
                            TokenRefreshManager.TokenRefreshTrigger.DRIVING_ENGINE,
                            errorCode = parentCoreEngineError.errorCode
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from the check is logged and reported, never rethrown, so the caller's
            // block still runs.
            logging?.logException("Failed to handle a driving engine DEM Error", e)
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    /**
     * The error log is launched asynchronously, but the token check runs synchronously before
     * block. Block always runs, even when error is null, so observers are notified regardless.
     */
    private fun handleError(error: CoreEngineError?, block: () -> Unit) {
        error?.let {
            logDrivingEngineError(it)
            checkForNeedToRefreshToken(it, it)
        }
        block()
    }

    /**
     * Returns the launched Job, which nothing awaits, so the log entry may be written after
     * observers have already been notified.
     */
    private fun logDrivingEngineError(coreEngineError: CoreEngineError) = scope.launch {
        try {
            logging?.logException(
                "Driving Engine Error",
                Exception("Driving Engine Error ${coreEngineError.errorCode}"),
                injectNewErrorTags(coreEngineError)
            )
        } catch (e: Exception) {
            logging?.logException(
                "Log Driving Engine Error Failure", e
            )
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    /**
     * Each tag is prefixed with "de.": error code 40002 with additionalInfo {ServerErrorCode=401}
     * gives {de.error_code=40002, de.ServerErrorCode=401}. An additionalInfo key named
     * "error_code" replaces the first tag.
     */
    private fun injectNewErrorTags(coreEngineError: CoreEngineError): MutableMap<String, String> {
        val tags = mutableMapOf<String, String>()
        tags["de.error_code"] = coreEngineError.errorCode.toString()
        if (coreEngineError.additionalInfo.isNotEmpty()) {
            coreEngineError.additionalInfo.keys.forEach {
                tags["de.$it"] =
                    coreEngineError.additionalInfo[it].toString()
            }
        }
        return tags
    }

    /**
     * Both steps run in order on one coroutine in scope, so the ad id update starts only after
     * mockTripComplete returns.
     */
    private fun resetTripFlags() = scope.launch {
        DrivingEngine.mockTripComplete()
        updateAdId()
    }

    /**
     * Does nothing when no ad id is stored or it is blank. Failures and in-trip attempts are not
     * thrown but reported through onError with code -1, which reaches observers as onTripError.
     */
    private fun updateAdId() {
        try {
            sessionStore.fetchAdId()?.let { adId ->
                if (adId.isNotEmpty() && adId.isNotBlank()) {
                    // The update is refused while a trip is recording and is reported as an error
                    // instead.
                    if (!drivingEngine.isInTrip()) {
                        if (!drivingEngine.updateAdId(adId)) {
                            onError(
                                CoreEngineError(
                                    -1,
                                    "Failed to update the driving engine with ad id: $adId"
                                )
                            )
                        }
                    } else {
                        onError(
                            CoreEngineError(
                                -1,
                                "Cannot update Ad Id while driving engine is " +
                                        "recording a trip"
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions here are reported and logged so they cannot escape the launched
            // coroutine.
            exceptionManager.notifyExceptionOccurred(e)
            logging?.logException("Ad Id Update error", e)
        }
    }

    override fun onTripDetectionNotificationReceived(): Notification? =
        config?.tripDetectedNotification

    override fun onTripRecordingNotificationReceived(): Notification? =
        config?.tripRecordingNotification

    /**
     * A missing stored value is sent to the engine as an empty string.
     */
    override fun onRequestMetaData(): String = sessionStore.fetchMetaData() ?: ""

    /**
     * A null error skips logging and the token check but still reaches observers as whatever
     * Converters.from returns for null.
     */
    override fun onError(coreEngineError: CoreEngineError?) {
        handleError(coreEngineError) {
            notify(data = Converters.from(coreEngineError)) { drivingError ->
                onTripError(drivingError)
            }
        }
    }

    override fun onEvent(coreEngineLocalTripEventInfo: CoreEngineEventInfo?) {
        notify(data = Converters.from(coreEngineLocalTripEventInfo)) { drivingEvent ->
            when (coreEngineLocalTripEventInfo?.eventType) {
                1 -> onBrakingDetected(drivingEvent)
                2 -> onAccelerationDetected(drivingEvent)
                3 -> onSpeedingDetected(drivingEvent)
                201, 202 -> onCollisionDetected(drivingEvent)
                101 -> onPhoneLockDetected(drivingEvent)
                102 -> onPhoneUnlockDetected(drivingEvent)
                103 -> onPhoneMovementDetected(drivingEvent)
                104 -> onPhoneUseageDetected(drivingEvent)
                105 -> onIncomingCallDetected(drivingEvent)
                106 -> onOutgoingCallDetected(drivingEvent)
            }
        }
    }

    override fun onInterruptedTripFound(tripInfoInterrupted: CoreEngineTripInfo?) {
        notify(
            data = Converters.from(tripInfoInterrupted)
        ) { tripInfo -> onInterruptedTripFound(tripInfo) }
    }

    override fun onLogUploadResult(
        status: Boolean,
        timeStamp: Long,
        fileName: String?
    ) {
        notify {
            if (status) {
                // Date(timeStamp) treats the value as milliseconds since the epoch.
                onLogUploadedSuccess(DateConverter(Date(timeStamp)))
            } else {
                onLogUploadedFailed(DateConverter(Date(timeStamp)))
            }
        }
    }

    override fun onRecordingProgress(coreEngineTripInfo: CoreEngineTripInfo?) {
        notify(data = Converters.from(coreEngineTripInfo)) { tripInfo ->
            onTripSaved(tripInfo)
        }
    }

    override fun onRecordingStarted(coreEngineTripInfo: CoreEngineTripInfo?) {
        notify(data = Converters.from(coreEngineTripInfo)) { tripInfo ->
            onTripStart(tripInfo)
        }
    }

    override fun onRecordingStopped(coreEngineTripInfo: CoreEngineTripInfo?) {
        // resetTripFlags is passed as onComplete, not placed in the lambda, so it is not part of
        // the per-observer calls.
        notify(
            data = Converters.from(coreEngineTripInfo),
            onComplete = {
                resetTripFlags()
            }) { tripInfo ->
            onTripRecordingStopped(tripInfo)
            onTripStop(tripInfo)
            // Because it sits inside the lambda, this runs as many times as notify invokes the
            // lambda, not once per callback.
            drivingEngine.onTripRecordingStopped()
        }
    }

    override fun onTripUploaded(
        tripGUID: String?,
        timeStamp: Long
    ) {
        notify {
            // A null trip GUID means observers receive no onTripUploaded call.
            tripGUID?.let {
                onTripUploaded(it, DateConverter(Date(timeStamp)))
            }
        }
    }
}
