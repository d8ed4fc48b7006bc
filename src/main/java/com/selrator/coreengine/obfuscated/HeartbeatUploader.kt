/*
 * Turns a Heartbeat object into a protobuf byte array, posts it to the endpoint resolved for
 * "heartbeat", and reports the outcome to an EventListener. submitHeartbeat is the only public
 * entry. When remote config enables heartbeats, it starts a new thread. That thread builds the
 * message, encrypts the stored user id, device id and scope token, and hands everything to
 * uploadHeartbeat. uploadHeartbeat queues a request through NetworkControllerManager, whose
 * callback goes to handleUploadResult. That method calls notifyEventEnded on success and
 * notifyEventStarted on failure, passing the file name through unchanged. If the protobuf cannot
 * be built, the error is only logged and the listener is not called.
 */
package com.selrator.coreengine.obfuscated

import android.content.Context
import com.selrator.coreengine.driving.CoreEngineManager
import com.selrator.protobuf.`HEARTBEAT$HEARTBEATMESSAGE` as HEARTBEATMESSAGE

/**
 * Holds no fields, so each call carries its own context, listener and file name, and threads
 * started by separate submissions share no state here.
 */
object HeartbeatUploader {
    /**
     * Queues the prepared bytes with a callback that routes the network result to
     * handleUploadResult. If postHeartbeatProto returns false, the listener is told right here
     * instead.
     */
    private fun uploadHeartbeat(
        context: Context,
        heartbeatData: ByteArray,
        heartbeatUploadStatus: EventListener,
        fileName: String,
        userId: String,
        deviceId: String,
        scopeToken: String,
        customerId: String
    ) {
        val isHeartbeatReqSubmitted = postHeartbeatProto(
            context, heartbeatData, userId, deviceId, scopeToken, customerId
        ) { uploadPayload, ctx ->
            handleUploadResult(heartbeatUploadStatus, fileName, uploadPayload, ctx)
        }

        if (!isHeartbeatReqSubmitted) {
            DiagnosticLogger.logDebugToFile(
                true, "HeartbeatUploadHelper",
                "uploadHeartbeatData", "ERROR HB : fail to add the request."
            )
            // Passes -1 where the callback path would pass uploadPayload.requestType, so the
            // listener can tell a failed submission apart from a failed upload.
            heartbeatUploadStatus.notifyEventStarted(context, -1, fileName)
        }
    }

    /**
     * Success is decided only by uploadPayload.options.isSuccessful(). Both branches log the
     * requestType and the stored HB_UPLOAD_COUNT preference (default 0), then call the listener
     * with the same three arguments. Success calls notifyEventEnded and failure calls
     * notifyEventStarted.
     */
    private fun handleUploadResult(
        heartbeatUploadStatus: EventListener,
        fileName: String,
        uploadPayload: UploadPayload,
        context: Context
    ) {
        if (uploadPayload.options.isSuccessful()) {

            DiagnosticLogger.logDebugToFile(
                true, "HeartbeatUploadHelper",
                "uploadHeartbeatData", "HB Upload-SUCCESS, Code = ${uploadPayload.requestType}"
            )

            // The count is read with CoreEngineManager.getContext() rather than the callback's
            // context, and nothing in this file increments it.
            DebugLog.handleUserFriendlyLog(
                "HB Upload-SUCCESS, Code = ${uploadPayload.requestType}, UploadCount- "
                        + "${PreferenceHelper.getFromPreference(CoreEngineManager.getContext(), "HB_UPLOAD_COUNT", 0)}",
                context
            )

            heartbeatUploadStatus.notifyEventEnded(
                context, uploadPayload.requestType, fileName
            )
        } else {
            DiagnosticLogger.logDebugToFile(
                true, "HeartbeatUploadHelper",
                "uploadHeartbeatData", "HB Upload-FAILED, Code = ${uploadPayload.requestType}"
            )

            DebugLog.handleUserFriendlyLog(
                "HB Upload-FAILED, Code = ${uploadPayload.requestType}, UploadCount- "
                        + "${PreferenceHelper.getFromPreference(CoreEngineManager.getContext(), "HB_UPLOAD_COUNT", 0)}",
                context
            )

            heartbeatUploadStatus.notifyEventStarted(
                context, uploadPayload.requestType, fileName
            )
        }
    }

    /**
     * Returns the Boolean from addRequest. It returns false early when no URL resolves, and false
     * when any Exception is thrown while building or queuing. The user id, device id and scope
     * token arrive already encrypted, while customerId is sent as given in the orgId header.
     */
    private fun postHeartbeatProto(
        context: Context,
        finalHeartbeatData: ByteArray,
        userId: String,
        deviceId: String,
        scopeToken: String,
        customerId: String,
        networkingResponse: NetworkControllerManager.ResultCallback
    ): Boolean {
        try {
            // Authorization and identity values go into the first map and the content type into
            // the second; the builder takes the two maps in that order.
            val headerMap: HashMap<String, String> = HashMap()
            headerMap["Authorization"] = "Bearer $scopeToken"
            headerMap["orgId"] = customerId
            headerMap["userId"] = userId
            headerMap["deviceId"] = deviceId
            headerMap["messageTypeId"] = "MB-DE-HB-MSG0001"
            val headerParams: HashMap<String, String> = HashMap()

            headerParams["Content-Type"] = "application/protobuf"

            // A null URL logs through the also block and returns false before any request object
            // is built.
            val url = EndpointResolver.resolveEndpointUrl("heartbeat")

                ?: return false.also {
                    DiagnosticLogger.logWithLevel(
                        true,
                        "HeartbeatUploadHelper",
                        "uploadHeartbeatProto",
                        "Error: Unable to find the url."
                    )
                }


            val deRequestBuilder = DeRequest.Builder(
                UploadPayloadType.HEARTBEAT,
                HttpMethod.POST,
                headerMap,
                headerParams,
                finalHeartbeatData,
                url!!
            )

            // Policy and retry count have to be set before build(), because the built request is
            // what gets queued and whose policy is logged below.
            deRequestBuilder.setPolicy(RequestDeliveryMode.IMMEDIATE)
            deRequestBuilder.setRetryCount(1)

            val deRequest = deRequestBuilder.build()


            DiagnosticLogger.logDebug(
                "HeartbeatUploadHelper",
                "uploadHeartbeatProto : HB upload request submitted to Networking Module with Priority - ${deRequest.policy}"
            )

            // True only reports that the request was accepted. The upload outcome arrives later
            // through networkingResponse.
            return NetworkControllerManager.getInstance().addRequest(
                context, deRequest, networkingResponse
            )
        } catch (e: Exception) {
            DiagnosticLogger.logWithLevel(
                true, "HeartbeatUploadHelper",
                "uploadHeartbeatProto", "Exception: ${e.localizedMessage}"
            )
            return false

        }
    }

    /**
     * Returns true as soon as the thread starts, before the payload is built or sent, so true does
     * not mean the upload worked. It returns false only when heartbeat is disabled in remote
     * config, and then the listener is never called.
     */
    fun submitHeartbeat(
        payload: Heartbeat,
        context: Context,
        heartbeatUploadStatus: EventListener,
        fileName: String
    ): Boolean {

        return if (RemoteConfigStore.getConfigurations().heartbeat.enabled) {
            // Each submission gets its own raw Thread, so several heartbeats can be building and
            // uploading at once.
            val thread = Thread {
                uploadHeartbeatInBackground(payload, context, heartbeatUploadStatus, fileName)
            }

            // start the thread
            thread.start()
            true
        } else {
            return false
        }

    }

    /**
     * Fills the generated builders from the inside out: device, app, the sdk with its remote
     * config and permissions, status, then the exception list. These are wrapped with the packet
     * metadata. Any Throwable makes it return null, including a null eventSummary or
     * status.success hitting !!, or a null handed to a generated protobuf setter.
     */
    private fun buildHeartbeatProto(payload: Heartbeat): ByteArray? {
        return try {
            // The message timestamp is taken at build time in whole seconds rather than from the
            // payload; for example, 12_345 ms becomes 12.
            val messageTimestamp = System.currentTimeMillis() / 1_000L
            val packetMetaData =
                HEARTBEATMESSAGE.PACKETMETADATA.newBuilder().setOrgId(payload.packetMetaData?.orgId)
                    .setUserId(payload.packetMetaData?.userId)
                    .setMessageTimestamp(messageTimestamp)
                    .setMessageTypeId(payload.packetMetaData?.messageTypeId)
                    .setDeviceId(payload.packetMetaData?.deviceId).build()

            val device = HEARTBEATMESSAGE.EVENTSUMMARY.DEVICE.newBuilder()
                .setOs(payload.eventSummary!!.device.os).setOsVersion(payload.eventSummary!!.device.osVersion)
                .setName(payload.eventSummary!!.device.name).setCarrier(payload.eventSummary!!.device.carrier)
                .setDevicePowerSaver(payload.eventSummary!!.device.devicePowerSaver)
                .setUptimeMs(payload.eventSummary!!.device.uptimeMs)
                .build()

            val app = HEARTBEATMESSAGE.EVENTSUMMARY.APP.newBuilder()
                .setName(payload.eventSummary!!.app.name).setVersion(payload.eventSummary!!.app.version)
                .setAppBatteryOptimization(payload.eventSummary!!.app.appBatteryOptimization)
                .setLocationPowerSaverMode(payload.eventSummary!!.app.locationPowerSaverMode)
                .setAppStandByBucket(payload.eventSummary!!.app.appStandByBucket).setAutoRevoke(payload.eventSummary!!.app.autoRevoke)
                .build()

            val remoteConfig =
                HEARTBEATMESSAGE.EVENTSUMMARY.SDK.REMOTECONFIG.newBuilder().setLastConfigTs(
                    payload.eventSummary!!.sdk.remoteConfig.lastConfigTs
                ).build()


            val permissions =
                HEARTBEATMESSAGE.EVENTSUMMARY.SDK.PERMISSIONS.newBuilder()
                    .setLocation(payload.eventSummary!!.sdk.permissions.location)
                    .setMotion(payload.eventSummary!!.sdk.permissions.motion)
                    .build()

            val sdk = HEARTBEATMESSAGE.EVENTSUMMARY.SDK.newBuilder()
                .setVersion(payload.eventSummary!!.sdk.version)
                .setEngineMode(payload.eventSummary!!.sdk.engineMode)
                .setCachedTripCount(payload.eventSummary!!.sdk.cachedTripCount)
                .setUploadedTripCount(payload.eventSummary!!.sdk.uploadedTripCount)
                .setInvalidTripCount(payload.eventSummary!!.sdk.invalidTripCount)
                .setRecordedTripCount(payload.eventSummary!!.sdk.recordedTripCount)
                .setRemoteConfig(remoteConfig)
                .setPermissions(permissions)
                .build()

            val status = HEARTBEATMESSAGE.EVENTSUMMARY.STATUS.newBuilder()
                .setMessage(payload.eventSummary!!.status.message)
                .setSuccess(payload.eventSummary!!.status.success!!)
                .build()

            // One builder is reused for every entry, but each pass sets name, message and count
            // again before build(), so no value carries over from the previous entry.
            val coreEngineExceptionBuilder =
                HEARTBEATMESSAGE.EVENTSUMMARY.COREENGINEEXCEPTIONS.newBuilder()
            val coreEngineExceptions =
                mutableListOf<HEARTBEATMESSAGE.EVENTSUMMARY.COREENGINEEXCEPTIONS>().apply {
                    payload.eventSummary!!.coreEngineExceptions.forEach {
                        // A failing entry is logged and skipped, so one bad exception record does
                        // not drop the whole heartbeat.
                        try {
                            val exception = coreEngineExceptionBuilder.setName(it.name)
                                .setMessage(it.message).setCount(it.count).build()
                            this.add(exception)
                        } catch (ex: Exception) {
                            DiagnosticLogger.logWithLevel(
                                true, "HeartbeatUploadHelper",
                                "toProto", ex.localizedMessage
                            )
                        }
                    }
                }

            // eventTs and lastEventTs are copied from the payload, unlike messageTimestamp, which
            // is computed above.
            val eventSummary = HEARTBEATMESSAGE.EVENTSUMMARY.newBuilder().setDevice(device).setApp(app).setSdk(sdk)
                .setEventTs(payload.eventSummary!!.eventTs).setLastEventTs(payload.eventSummary!!.lastEventTs).setStatus(status)
                .addAllCoreEngineExceptions(coreEngineExceptions).build()


            DiagnosticLogger.logDebugTagged(
                "HeartbeatUploadHelper",
                "toProto",
                "HEARTBEAT packetMetaData.messageTimestamp=${packetMetaData.messageTimestamp}"
            )
            
            val heartbeatMessage =
                HEARTBEATMESSAGE.newBuilder().setPacketMetaData(packetMetaData).setEventSummary(eventSummary).build()

            // These bytes become the request body in postHeartbeatProto.
            return heartbeatMessage.toByteArray()
        } catch (error: Throwable) {
            DiagnosticLogger.logWithLevel(
                true, "HeartbeatUploadHelper",
                "toProto", error.localizedMessage
            )

            null
        }
    }

    /**
     * Runs on the thread started by submitHeartbeat. It builds the bytes first and reads the
     * stored credentials only after that, so nothing is read from DataStore when the build fails.
     */
    private fun uploadHeartbeatInBackground(
        payload: Heartbeat,
        context: Context,
        heartbeatUploadStatus: EventListener,
        fileName: String
    ) {
        val heartbeatBytes = buildHeartbeatProto(payload)

        if (heartbeatBytes != null) {

            // The user id, device id and scope token each pass through CryptoManager.encrypt with
            // the same second argument. The customer id is left as stored.
            val encUserId: String = CryptoManager
                .encrypt(DataStore.getUserId(context), 5)
            val encDeviceId: String = CryptoManager
                .encrypt(DataStore.getDeviceId(context), 5)
            val encScopeToken: String = CryptoManager
                .encrypt(DataStore.getScopeToken(context), 5)
            val customerId = DataStore.getCustomerId(context)

            uploadHeartbeat(
                context,
                heartbeatBytes,
                heartbeatUploadStatus,
                fileName,
                encUserId,
                encDeviceId,
                encScopeToken,
                customerId
            )
        } else {
            DiagnosticLogger.logDebugToFile(
                true,
                "HeartbeatUploadHelper",
                "uploadHeartbeat",
                "FAILED to create heartbeat protobuf payload."
            )
        }

    }
}
