/*
 * Collects a trip's events, then builds and saves the common event payload for that trip. Callers
 * add TripSummary2 and TimedEventInfo entries to two in-memory lists, and setDataExchangeListener
 * empties the first list before it swaps in the listener. buildCommonEventPayload combines two
 * parts. The first is packet metadata: the customer id, the encrypted user and device ids, and a
 * timestamp. The second is a summary built from device details, the bridge's trip config and time
 * zones, and the JSON passed in. persistCommonEventPayload turns that payload into JSON and writes
 * it on a background thread.
 */
package com.selrator.coreengine.obfuscated

import android.content.Context
import android.os.Build
import com.selrator.commonevent.ICommonEventListener
import com.selrator.commonevent.beans.EventError
import com.selrator.commonevent.beans.EventInfo
import com.selrator.coreengine.commonevent.beans.CommonEventPacketMetaData
import com.selrator.coreengine.commonevent.beans.CommonEventPayload
import com.selrator.coreengine.commonevent.beans.CommonEventSummary
import com.selrator.coreengine.driving.CoreEngineManager
import com.selrator.coreengine.driving.DrivingEngineBridge
import com.selrator.coreengine.driving.ICoreEngineDataExchange
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.util.TimeZone

internal open class CommonEventManager(
    val context: Context,
    val tripId: String,
    private val tripCallbacks: DrivingEngineBridge
) {

    /**
     * getEvents returns this same list, not a copy, so callers share it and see any later changes.
     */
    private val events = ArrayList<TripSummary2>()
    /**
     * clearEvents does not touch this list, so extended events stay across listener changes.
     */
    private val extendedEvents = ArrayList<TimedEventInfo>()
    private val commonEventListener: ICommonEventListener = DefaultCommonEventListener()

    /**
     * Set only through setDataExchangeListener; subclasses can read it but not assign it.
     */
    protected var dataExchange: ICoreEngineDataExchange? = null
        private set

    /**
     * Empty hook that subclasses may override to react when a trip stops.
     */
    open fun onStop() {
    }


    open fun setDataExchangeListener(dataExchangeListener: ICoreEngineDataExchange?) {
        // Clearing first keeps events gathered for the earlier listener from being seen by the new
        // one.
        clearEvents()
        dataExchange = dataExchangeListener
        DiagnosticLogger.logDebugTagged(
            "CEM_MGR", "setDataExchangeListener",
            ", dataExchangeListener: ${dataExchange}"
        )

    }

    fun addEvent(event: TripSummary2){
        events.add(event)
    }

    fun clearEvents(){
        events.clear()
    }

    fun getEvents(): ArrayList<TripSummary2> = events

    fun addExtendedEvent(eventEx: TimedEventInfo){
        extendedEvents.add(eventEx)
    }

    fun getExtendedEvents(): ArrayList<TimedEventInfo> = extendedEvents

    fun persistCommonEventPayload(commonEventPayload: CommonEventPayload, tripId: String) {
        try {
            val normalSerialiser = Json { ignoreUnknownKeys = true }
            val encodedPayload = normalSerialiser.encodeToString(commonEventPayload)
            val currentTimeMillis = System.currentTimeMillis()
            // Non-production builds write to the staging directory. The name is directory + tripId
            // + "___" + millis, so trip "T1" at 1700000000000 gets a name ending in
            // "T1___1700000000000", and later saves do not overwrite earlier ones.
            val fileName = if (EnvironmentConfig.isNonProduction()) {
                FileNames.getAdvancedCrashStagingDir() + tripId + "___" + currentTimeMillis
            } else {
                FileNames.getAdvancedCrashProductionDir() + tripId + "___" + currentTimeMillis
            }
            // Writing happens on a new thread so the caller is not blocked. The write result is
            // put into the log text, and the user-facing message is logged whatever that result
            // was.
            val fileSaveThread = Thread {
                DiagnosticLogger.logDebugToFile(
                    true,
                    "CEM_MGR",
                    "persistCommonEventPayload",
                    "CE persisted status  - ${
                        EventInfoMapper.writeCollDataToFile(
                            encodedPayload,
                            fileName
                        )
                    }  , for  - " + fileName
                )
                DebugLog.handleUserFriendlyLog(
                    "CE persisted successfully",
                    CoreEngineManager.getContext()
                )
            }
            fileSaveThread.start()
        } catch (e: Exception) {
            DiagnosticLogger.logWithLevel(
                true, "CEM_MGR", "persistCommonEventPayload",
                "Exception : " + e.localizedMessage
            )
        }
    }

    fun buildCommonEventPayload(eventData: JsonElement, eventId: String, memsSensorData: JsonElement?): CommonEventPayload {
        DiagnosticLogger.logDebugTagged("CEM_MGR", "buildCommonEventData", "true")
        // The bridge's config supplies the trip id, label, accuracy and start/end times used in
        // the summary.
        val drivingConfigData = tripCallbacks.config
        val currentTimeMillis = System.currentTimeMillis()
        val accountId = DataStore.getCustomerId(CoreEngineManager.getContext())
        // The user and device ids go into the packet metadata only in the form returned by
        // CryptoManager.encrypt.
        val userEncryptedId: String? =
            CryptoManager.encrypt(
                DataStore.getUserId(CoreEngineManager.getContext()),
                5
            )

        val deviceId = DataStore.getDeviceId(CoreEngineManager.getContext())

        val deviceEncryptedId = CryptoManager.encrypt(
            deviceId,
            5
        )

        val packetMetaData = CommonEventPacketMetaData(
            orgId = accountId,
            userId = userEncryptedId,
            messageTimestamp = currentTimeMillis,
            messageTypeId = "MB-DE-CE-MSG0001",
            deviceId = deviceEncryptedId,
        )

        // Arguments are positional, so their order must match the CommonEventSummary constructor.
        // The end time comes before the start time, first as text in the default zone (for example
        // "2024-01-01T10:00:00+05:30") and then as raw millis.
        val commonEventPayload = CommonEventSummary(
            DebugLog.getAndroidVersion(),
            Build.MODEL,
            DebugLog.getEngineVersion(),
            DebugLog.getApplicationVersion(context),
            "A",
            tripId,
            202,
            eventId,
            drivingConfigData.accuracy,
            DataStore.getDeviceLocale(context),
            drivingConfigData.tripId,
            drivingConfigData.label,
            DebugLog.formatTimeInZone(
                drivingConfigData.endTime,
                "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                TimeZone.getDefault().id
            ),
            DebugLog.formatTimeInZone(
                drivingConfigData.startTime,
                "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                TimeZone.getDefault().id
            ),
            drivingConfigData.endTime,
            drivingConfigData.startTime,
            tripCallbacks.timeZones,
            eventData,
            memsSensorData
        )

        return CommonEventPayload(commonEventPacketMetaData = packetMetaData,
            commonEventSummary = commonEventPayload)
    }


    /**
     * Writes events, payloads and log messages to the log file and drops errors without any
     * action.
     */
    class DefaultCommonEventListener : ICommonEventListener {
        override fun onError(error: EventError) {
            // Errors are ignored
        }

        override fun onEventOccurred(eventInfo: EventInfo) {
            DiagnosticLogger.logDebugToFile(
                true, "CEM_MGR", "onEventOccurred",
                eventInfo.toString()
            )
        }

        override fun onEventPayloadCreated(eventData: JsonElement) {
            DiagnosticLogger.logDebugToFile(
                true, "CEM_MGR", "onEventPayloadCreated",
                eventData.toString()
            )
        }

        override fun onLog(message: String) {
            DiagnosticLogger.logDebugToFile(true, "CEM_MGR", "CommonEvent-onLog", message)
        }

    }
    companion object {
    }
}
