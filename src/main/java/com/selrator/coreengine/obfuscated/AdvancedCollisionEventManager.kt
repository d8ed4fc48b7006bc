/*
 * Runs an advanced crash-detection module for one trip when remote config enables the
 * "crashDetectionAMD" event, and turns each detection into customer events, stored records and one
 * combined payload. setDataExchangeListener starts a CollisionEventManager fed by a
 * SensorDataProvider, and the module reports back through collisionEventListener. A detection
 * emits events and, when a raw window is configured, asks MemsDataManager for sensor data around
 * the event's end time. The payload callback and the MEMS callback each store their JSON in a
 * field and call wrapUpCollisionEventPayload, which acts only once both have arrived, or at once
 * when the window is 0. The combined payload goes either to the data exchange listener or to
 * persisted storage, and onStop shuts down the module and sensor collection.
 */
package com.selrator.coreengine.obfuscated

import android.content.Context
import com.selrator.collisionevent.CollisionEventManager
import com.selrator.commonevent.ICommonEventListener
import com.selrator.commonevent.beans.EventError
import com.selrator.commonevent.beans.EventInfo
import com.selrator.coreengine.commonevent.beans.CommonEventPayload
import com.selrator.coreengine.commonevent.beans.MemsDataRequest
import com.selrator.coreengine.commonevent.beans.MemsSensorDataCsv
import com.selrator.coreengine.driving.DrivingEngineBridge
import com.selrator.coreengine.driving.ICoreEngineDataExchange
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement
import org.json.JSONObject

/**
 * Open so that subclasses may replace collisionEventListener, which is handed to the module when
 * it is constructed.
 */
internal open class AdvancedCollisionEventManager(
    context: Context,
    tripId: String,
    tripCallbacks: DrivingEngineBridge,
    memsDataManager: MemsDataManager
) : CommonEventManager(context, tripId, tripCallbacks) {

    /**
     * Null until startCollisionEventManager constructs it, so every use goes through a safe call.
     */
    private var collisionEventManager: CollisionEventManager? = null
    /**
     * Confidence of the latest detection, set in onEventOccurred and sent with the data exchange
     * callback; it stays 0 until a detection occurs.
     */
    private var eventConfidence: Float = 0F

    /**
     * The two halves of the pending payload: each callback fills one, and
     * wrapUpCollisionEventPayload clears both in its finally block.
     */
    private var memsPayload: JsonElement? = null
    private var collisionPayload: JsonElement? = null

    /**
     * Supplies the data requestor handed to the collision module; it is started after the module
     * and stopped before it.
     */
    private val memsDataCollector = SensorDataProvider(context, memsDataManager)
    /**
     * Regenerated on each detection and reused for the record, the packet and the final payload,
     * so a second detection before wrap-up replaces the id.
     */
    private var eventId: String = ""

    /**
     * Only when the event's remote config has enabled == true does this start the module and pass
     * the exchange to the base class; otherwise this call does neither.
     */
    override fun setDataExchangeListener(exchange: ICoreEngineDataExchange?) {
        val advancedModelParams =
            RemoteConfig.getEventByName("crashDetectionAMD")
        if (advancedModelParams?.enabled == true) {
            startCollisionEventManager()
            super.setDataExchangeListener(exchange)
        }
    }

    private fun startCollisionEventManager() {
        val eventConfig =
            RemoteConfig.getEventByName("crashDetectionAMD")?.eventConfig
        val eventFileList = EventFileRegistry.getFilesForEvent(context, "crashDetectionAMD")
        // Any exception during construction, configuration or start is logged and swallowed, so
        // the steps after the failing one never run and the trip continues without them.
        try {
            collisionEventManager = CollisionEventManager(
                context, memsDataCollector.dataRequestor, collisionEventListener
            )
            if (eventConfig != null) {
                collisionEventManager?.loadConfiguration(eventConfig)
            }
            collisionEventManager?.setFiles(eventFileList)
            collisionEventManager?.start()
            memsDataCollector.start()
            DiagnosticLogger.logDebugTagged(
                ACEMTAG,
                "startCollision",
                "Collision Event module started"
            )
        } catch (pse: Exception) {
            DiagnosticLogger.logTaggedWithData(
                ACEMTAG,
                "startCollision",
                "Exception: ${pse.message}"
            )
        }
    }

    private fun stopCollisionEventManager() {
        // Only memsPayload is cleared here; collisionPayload keeps any value it holds until the
        // next wrap-up.
        memsDataCollector.stop()
        collisionEventManager?.stop()
        memsPayload = null
    }

    open val collisionEventListener: ICommonEventListener = object : ICommonEventListener {
        override fun onEventOccurred(eventInfo: EventInfo) {
            DiagnosticLogger.logDebugToFile(
                true,
                ACEMTAG,
                "onEventOccurred",
                "Advanced Crash Detection CommonEvent occurred"
            )
            // Every exception is caught and logged, so a failure skips the remaining steps for
            // this detection without reaching the module.
            try {
                eventId = DebugLog.generateUniqueId()
                val eventName = "crashDetectionAMD"
                val apiConfig = RemoteConfig.getEventByName(eventName)
                // The same constant 202 goes to every mapper call and to the data exchange
                // callback, so all outputs of one detection carry the same code.
                val customerEvent = EventInfoMapper.toEngineEventInfo(
                    eventInfo,
                    202,
                    tripId
                )
                customerEvent.eventId = eventId
                // The customer callback fires only when customerEnabled is true, while the record
                // and packet below are added either way.
                if (apiConfig?.customerEnabled == true) {
                    tripCallbacks.getEventListener().onEvent(customerEvent)
                } else {
                    DiagnosticLogger.logDebugTagged(ACEMTAG, "onEventOccurred", "Advanced Collision Customer Event Disabled.")
                }

                val eventRecord =
                    EventInfoMapper.toEventRecord(
                        eventInfo,
                        202,
                        tripId,
                        eventId
                    )
                addEvent(eventRecord)

                val extendedEvent =
                    EventInfoMapper.toEventPacket(
                        eventInfo,
                        202,
                        tripId,
                        eventId
                    )
                addExtendedEvent(extendedEvent)

                // Maps the event a second time only to read its confidence, which is kept for
                // sendDataExchangeCallback.
                eventConfidence = EventInfoMapper.toEngineEventInfo(
                    eventInfo,
                    202,
                    tripId
                ).eventConfidence
                val rawWindowSec = RemoteConfig.getRawWindowSecForEvent(eventName)
                if (rawWindowSec > 0) {
                    DiagnosticLogger.logDebugToFile(true, ACEMTAG, "onEventOccurred", "Requesting Mems data for rawWindowSec= $rawWindowSec")
                    // The window is centred on endTime: a rawWindowSec of 5 gives a delta of 5000,
                    // so the request spans endTime - 5000 to endTime + 5000.
                    val delta = (rawWindowSec * 1000).toLong()
                    memsDataManager.addRequest(
                        MemsDataRequest(
                            eventInfo.endTime - delta,
                            eventInfo.endTime + delta,
                            memsDataListener
                        )
                    )
                } else {
                    DiagnosticLogger.logDebugToFile(true, ACEMTAG, "onEventOccurred", "rawWindowSec= $rawWindowSec, cannot request Mems Data")
                }
            } catch (exception: Exception) {
                DiagnosticLogger.logWithLevel(
                    true,
                    ACEMTAG,
                    "onEventOccurred",
                    "Exception - ${exception.localizedMessage}"
                )
            }
        }

        override fun onEventPayloadCreated(eventData: JsonElement) {
            DiagnosticLogger.logDebugToFile(
                true,
                ACEMTAG,
                "onEventPayloadCreated",
                "Advanced Crash Detection CommonEvent Payload received"
            )
            // If MEMS data is still outstanding, the wrap-up call below only logs and returns.
            collisionPayload = eventData
            wrapUpCollisionEventPayload()
        }

        override fun onError(error: EventError) {
            DiagnosticLogger.logTaggedWithData(
                ACEMTAG,
                "onError",
                "errorCode: ${error.errorCode} ${error.errorMessage}"
            )
        }

        override fun onLog(message: String) {
            DiagnosticLogger.logDebugToFile(
                true,
                ACEMTAG,
                "CollAdvanced-onLog",
                message
            )
        }
    }

    val memsDataListener = object : MemsDataListener {
        // A null memsData encodes to a JSON null element, which is itself non-null, so wrap-up
        // stops waiting for MEMS data.
        override fun onDataReady(memsData: MemsSensorDataCsv?) {
            DiagnosticLogger.logDebugToFile(
                true,
                ACEMTAG,
                "onMemsDataPackaged",
                "Mems data received"
            )
            val eventPacketJson = Json { ignoreUnknownKeys = true }
            memsPayload = eventPacketJson.encodeToJsonElement(memsData)
            wrapUpCollisionEventPayload()
        }
    }

    /**
     * Both callbacks call this in either order: the first to arrive returns early and the second
     * builds the payload. With a raw window of 0 it builds at once and may pass a null
     * memsPayload.
     */
    private fun wrapUpCollisionEventPayload() {
        var skipWait = false
        if (RemoteConfig.getRawWindowSecForEvent("crashDetectionAMD") == 0) {
            skipWait = true
        }

        // Both MEMS data and collision data are needed unless no raw window is configured
        if (!skipWait && (memsPayload == null || collisionPayload == null)) {
            if (memsPayload == null) {
                DiagnosticLogger.logDebugTagged(ACEMTAG,
                    "wrapUpCollisionEventPayload",
                    "Waiting for MEMS Data")
            }
            if (collisionPayload == null) {
                DiagnosticLogger.logDebugTagged(ACEMTAG,
                    "wrapUpCollisionEventPayload",
                    "Waiting for Collision Event Data")
            }
            return
        }

        try {
            DiagnosticLogger.logDebugTagged(ACEMTAG,
                "wrapUpCollisionEventPayload",
                "wrapping up collision event payload")
            val apiConfig = RemoteConfig.getEventByName("crashDetectionAMD")
            // When payloadUpload is not true nothing is built, yet the finally block still clears
            // both payloads, so they are discarded.
            if (apiConfig?.payloadUpload == true) {
                val commonEventPayload: CommonEventPayload =
                    buildCommonEventPayload(collisionPayload!!, eventId, memsPayload)
                // The global dataExchange flag picks the route: true hands the payload to the
                // exchange listener, and false persists it with the trip id.
                if (RemoteConfigStore.getConfigurations().dataExchange) {
                    DiagnosticLogger.logDebugToFile(
                        true,
                        ACEMTAG,
                        "wrapUpCollisionEventPayload",
                        "dataExchange is true- Sending DataExchange callback"
                    )
                    sendDataExchangeCallback(commonEventPayload)
                } else {
                    DiagnosticLogger.logDebugTagged(ACEMTAG,
                        "wrapUpCollisionEventPayload",
                        "dataExchange is false - Persisting payload for upload")
                    persistCommonEventPayload(
                        commonEventPayload,
                        tripId
                    )
                }
            } else {
                DiagnosticLogger.logDebugTagged(ACEMTAG,
                    "wrapUpCollisionEventPayload",
                    "PayloadUpload is Disabled")
            }
        } catch (exception: Exception) {
            DiagnosticLogger.logWithLevel(
                true,
                ACEMTAG,
                "wrapUpCollisionEventPayload",
                "Exception -${exception.localizedMessage}"
            )
        } finally {
            // Clearing here means each pair of payloads is used at most once, even after an
            // exception.
            collisionPayload = null
            memsPayload = null
        }
    }

    /**
     * Serialises the payload to a string and reparses it as a JSONObject for the listener. If no
     * exchange was registered, nothing is sent, and serialisation or parse errors are only logged.
     */
    private fun sendDataExchangeCallback(commonEventPayload: CommonEventPayload) {
        try {
            val datPayloadJson =
                Json { ignoreUnknownKeys = true }
            val dataExchangeEventPayload = datPayloadJson.encodeToString(commonEventPayload)
            DiagnosticLogger.logDebugTagged(
                ACEMTAG,
                "sendDataExchangeCallback",
                "dataExchangeListener != null, sending the onReceiveDataExchange callback"
            )
            val dataExchangeJson = JSONObject(dataExchangeEventPayload)
            dataExchange?.onReceiveEventDataExchange(
                dataExchangeJson,
                tripId,
                202,
                eventConfidence
            )
        } catch (exception: Exception) {
            DiagnosticLogger.logTaggedWithData(
                ACEMTAG,
                "sendDataExchangeCallback",
                "Exception = ${exception.localizedMessage}"
            )
        }
    }

    override fun onStop() {
        // The collision module and MEMS collection are stopped before the base stop logic runs.
        stopCollisionEventManager()
        super.onStop()
    }

    fun isInProgress(): Boolean {
        // Reports the module's own state, or false when the module was never constructed.
        return collisionEventManager?.inProgress() ?: false
    }

    companion object {
        private const val ACEMTAG = "ACEM_MGR"
    }
}
