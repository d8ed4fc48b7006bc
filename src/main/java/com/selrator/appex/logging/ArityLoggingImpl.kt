/*
 * Records app events and exceptions as Event records enriched with device-snapshot details, stores
 * them through ArityLoggingDb and uploads them in batches to LoggingEndpoint. Each public call
 * launches work on coroutineScope, so results arrive later through onComplete rather than as
 * return values. A sync cycle runs only with a device session, no cycle in progress, and either a
 * forced request or an elapsed interval. It reads unsynced rows, uploads them, marks them with the
 * upload result, and then deletes synced rows. Upload failures can be logged again as exception
 * events carrying the failed JSON payload.
 */
package com.selrator.appex.logging

import android.content.SharedPreferences
import android.util.Log
import com.selrator.appex.logging.ArityLogging.ArityLoggingException
import com.selrator.appex.logging.DeviceSnapshot.DeviceSession
import com.selrator.appex.logging.LoggingProvider.LoggingEventType
import com.selrator.appex.logging.convert.LoggingConverter
import com.selrator.appex.logging.data.DeviceInfo
import com.selrator.appex.logging.data.Event
import com.selrator.appex.logging.data.EventDetail
import com.selrator.appex.logging.data.SdkInfo
import com.selrator.appex.logging.data.db.ArityLoggingDb
import com.selrator.appex.logging.data.db.table.EventModel
import com.selrator.appex.logging.http.LoggingEndpoint
import com.selrator.appex.logging.http.request.LoggingMetaDataSchema
import com.selrator.appex.logging.http.request.LoggingMetaInfoRequest
import com.selrator.appex.logging.http.request.LoggingSchema
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference

/**
 * Internal implementation of the ArityLogging interface
 */
internal class ArityLoggingImpl(
    val moshi: Moshi,
    val loggingConfig: LoggingConfig,
    val snapshot: DeviceSnapshot,
    val loggingEndpoint: LoggingEndpoint,
    val coroutineScope: CoroutineScope,
    val loggingProvider: LoggingProvider?,
    val loggingDatabase: ArityLoggingDb,
    val sharedPreferences: SharedPreferences,
    val loggingConverter: LoggingConverter
) : ArityLogging {

    /**
     * Set true when a sync cycle starts and false when it ends, so a second cycle cannot start
     * while one is uploading.
     */
    internal var isSyncing: Boolean by AtomicReference(false)
    /**
     * Time of the last sync start in epoch milliseconds, kept in SharedPreferences so the interval
     * survives restarts. A missing key reads as 0.
     */
    internal var lastSync: Long
        get() {
            synchronized(sharedPreferences) {
                return sharedPreferences.getLong(LAST_LOG_SYNC, 0L)
            }
        }
        set(value) {
            synchronized(sharedPreferences) {
                sharedPreferences.edit().putLong(LAST_LOG_SYNC, value).apply()
            }
        }

    companion object {
        const val LAST_LOG_SYNC = "last_log_sync"
        /**
         * Detail key whose value is the JSON of a payload that failed to upload. sync checks for
         * it so a failed batch does not keep producing new failure reports.
         */
        const val FAILED_PAYLOAD = "exception.failed_payload"
    }

    override fun logEvent(
        eventId: String,
        eventDescription: String,
        eventDate: Long,
        details: Map<String, String>,
        onComplete: (ex: ArityLoggingException?) -> Unit
    ) {
        // The provider report is launched as its own coroutine, so it runs independently of
        // building and storing the event.
        coroutineScope.launch {
            reportToProvider(LoggingEventType.INFO, eventDescription)
            try {
                val event = generateEvent(eventId, eventDescription, eventDate, details)
                writeToLog(event, onComplete)
            } catch (ex: Exception) {
                writeToDeviceLog("logEvent failed", ex)
                val loggingException = ArityLoggingException("Logging Event Failed", ex)
                // Errors from building or storing the event reach the caller wrapped in an
                // ArityLoggingException instead of escaping the coroutine.
                onComplete.synchronized(loggingException)
            }
        }
    }

    override fun logException(
        description: String,
        exception: Exception,
        details: Map<String, String>,
        onComplete: (ex: ArityLoggingException?) -> Unit
    ) {
        coroutineScope.launch {
            reportToProvider(LoggingEventType.ERROR, exception.message ?: "Unknown Exception", exception)

            try {
                // The caller's details come first, then the exception message and stack trace are
                // added under their own keys.
                val detailsMap = generateExceptionDetailsMap(details, exception)
                val event = generateEvent("exception", description, System.currentTimeMillis(), detailsMap)

                /*
                    Writing to logs is a two step process:
                      1. Write to Local DB using coroutineScope
                      2. Attempt to sync all Logs to Server
                 */

                if (!loggingConfig.syncExceptionsInRealTime)
                    writeToLog(event, onComplete)
                else {
                    // Real-time upload needs a session for its metadata. Without one, the
                    // exception is stored like any other event.
                    snapshot.session?.let { session ->
                        writeExceptionInRealtime(session, event, onComplete)
                    } ?: writeToLog(event, onComplete)
                }
            } catch (ex: Exception) {
                writeToDeviceLog("logException failed", ex)

                val loggingException = ArityLoggingException("Logging Exception Failed", ex)
                onComplete.synchronized(loggingException)
            }
        }
    }

    override fun sync(onComplete: (ex: ArityLoggingException?) -> Unit) {
        // When logging is disabled, the caller still gets a null completion, so callers are not
        // left waiting.
        if (loggingConfig.enableLogging) sync(force = false, onComplete)
        else onComplete.synchronized(null)
    }

    override fun forceSync(reason: String?, onComplete: (ex: ArityLoggingException?) -> Unit) {
        if (loggingConfig.enableLogging) {
            // The force-sync event is stored before syncing, so the forced batch includes a record
            // of why it ran. If storing that event fails, its error is reported and no sync is
            // started.
            logEvent("logging.force_sync", "Force Log Sync: ${reason ?: "Reason undisclosed"}") {
                it?.let {
                    onComplete.synchronized(it)
                } ?: sync(force = true, onComplete)
            }
        }
        else onComplete.synchronized(null)
    }

    init {
        // On the very first run, the clock starts now, so an unforced sync waits one full interval
        // after install.
        if (lastSync == 0L)
            lastSync = System.currentTimeMillis()
    }

    internal fun sync(force: Boolean, onComplete: (ArityLoggingException?) -> Unit) {
        val started = checkAndStartSyncCycle(force) { session ->
            var error: ArityLoggingException? = null
            try {
                // Only unsynced rows are read. A query failure is thrown into the catch below and
                // becomes the reported error.
                val models = fetchDatabaseModels()
                if (models.isNotEmpty()) {
                    val eventList = loggingConverter.modelsToEvents(models)
                    if (eventList.isNotEmpty()) {
                        val metaDataInfo = generateMetaInfo(session)
                        val loggingSchema = generateLoggingSchema(session, eventList)
                        val request = LoggingMetaInfoRequest(
                            metaDataInfo,
                            loggingSchema
                        )

                        // Rows are marked by their database ids, so rows that produced no event
                        // are marked along with the rest.
                        val eventIds = models.map { it.eventId }.toLongArray()
                        // A failed upload is reported with its payload only while no earlier report
                        // waits in the batch: that report holds the earlier payload, and the
                        // batch's events stay stored for the next cycle anyway.
                        val success = uploadEvent(request, reportException = eventList.none { event ->
                            event.details.any { it.key == FAILED_PAYLOAD } })
                        // On failure, the rows are marked unsynced again with a new timestamp, so
                        // a later cycle retries them.
                        updateEventSyncStatus(eventIds, success)
                    }
                }

            } catch (ex: Exception) {
                error = ArityLoggingException("Sync Failed", ex)
            }

            // The sync flag is cleared before completion runs. Synced rows are deleted only after
            // the caller has been notified.
            endSyncCycle {
                onComplete.synchronized(error)
                deleteSyncedItems()
            }
        }
        // No cycle starts without a session, while one is running, or before the interval elapses.
        if (!started) onComplete.synchronized(null)
    }

    internal fun checkAndStartSyncCycle(
        force: Boolean = false,
        onComplete: suspend (DeviceSession) -> Unit
    ): Boolean {
        // Without a device session nothing is uploaded and the block is never run. The result
        // tells whether a cycle was started.
        snapshot.session?.let { session ->
            if (!isSyncing && (force || syncIntervalHasElapsed())) {
                // lastSync is stamped when the cycle starts, not when the upload succeeds, so a
                // failed upload still waits a full interval unless forced.
                lastSync = System.currentTimeMillis()
                isSyncing = true
                coroutineScope.launch {
                    onComplete(session)
                }
                return true
            }
        }
        return false
    }

    /**
     * The comparison is strict. With an interval of 60000 and lastSync 1000, the time 61000 does
     * not qualify, but 61001 does.
     */
    internal fun syncIntervalHasElapsed() =
        System.currentTimeMillis().minus(lastSync) > loggingConfig.syncInterval

    /**
     * Must be called once per started cycle, or isSyncing stays true and every later unforced or
     * forced sync is refused.
     */
    internal fun endSyncCycle(onComplete: suspend () -> Unit) {
        isSyncing = false
        coroutineScope.launch {
            onComplete()
        }
    }

    /**
     * Sends a single exception event straight to the endpoint without storing it first.
     */
    internal suspend fun writeExceptionInRealtime(
        session: DeviceSession,
        event: Event,
        onComplete: (ex: ArityLoggingException?) -> Unit
    ) {
        try {
            val metaDataInfo = generateMetaInfo(session)
            val loggingSchema = generateLoggingSchema(session, listOf(event))
            val request = LoggingMetaInfoRequest(
                metaDataInfo,
                loggingSchema
            )

            // Reporting is off here, so a failed real-time upload never spawns another real-time
            // exception report.
            val success = uploadEvent(request, reportException = false)
            // A false upload result becomes an "Exception Upload Failed" error for the caller.
            val exception = handleWriteResult(success)

            onComplete(exception)
        } catch (ex: Exception) {
            // If building or sending throws, the event is stored locally instead. The caller gets
            // an error wrapping either the storage failure or, if storage succeeded, the original
            // exception.
            writeToLog(event) { exception ->
                onComplete(ArityLoggingException("writeExceptionInRealTime failed", exception ?: ex))
            }
        }
    }

    /**
     * Returns false instead of throwing when the endpoint throws an Exception, so callers branch
     * on the result.
     */
    internal suspend fun uploadEvent(
        payload: LoggingMetaInfoRequest,
        reportException: Boolean = true
    ): Boolean {
        return try {
            // Send the payload to the endpoint as is
            loggingEndpoint.uploadLogs(payload)
            true
        } catch (ex: Exception) {
            if (reportException)
                logBeforeRetry(payload, ex)

            writeToDeviceLog("uploadEvent Failed", ex)
            false
        }
    }

    internal suspend fun deleteSyncedItems() {
        try {
            // Removes every row already flagged as synced, including rows left over from earlier
            // cycles.
            loggingDatabase.eventDao().deleteSyncedItems(synced = true)
        } catch (ex: Exception) {
            writeToDeviceLog("deleteSyncedItems Failed", ex)
        }
    }

    internal fun handleWriteResult(success: Boolean) =
        if (!success) ArityLoggingException("Exception Upload Failed") else null

    /**
     * Logs the failed upload as an exception event whose details hold the payload JSON.
     * Serialization or logging errors go only to the device log.
     */
    internal fun logBeforeRetry(payload: LoggingMetaInfoRequest, ex: Exception) {
        try {
            val json = loggingConverter.payloadToJson(payload)
            val params = mutableMapOf(FAILED_PAYLOAD to json)
            logException("Upload failed", ex, params)
        } catch (e: Exception) {
            writeToDeviceLog("logBeforeRetry Failed", e)
        }
    }

    /**
     * The default Throwable is created at the call site, so the provider receives a stack trace
     * even for non-error events.
     */
    internal fun reportToProvider(type: LoggingEventType, message: String, throwable: Throwable = Throwable()) =
        coroutineScope.launch {
            try {
                loggingProvider?.let {
                    loggingProvider.onEvent(type, message, throwable)
                } ?: writeToDeviceLog("reportToProvider: loggingProvider = null", Throwable())
            } catch (ex: Exception) {
                writeToDeviceLog("reportToProvider Failed", ex)
            }
        }

    internal fun generateLoggingSchema(
        deviceSession: DeviceSession,
        events: List<Event>
    ): LoggingSchema {
        return LoggingSchema(
            deviceInfo = generateDeviceInfo(deviceSession),
            sdkInfo = generateSdkInfo(deviceSession),
            events = events
        )
    }

    /**
     * Combines the session's device id with hardware, OS and locale values from the snapshot.
     */
    internal fun generateDeviceInfo(session: DeviceSession): DeviceInfo {
        return DeviceInfo(
            deviceId = session.deviceId,
            make = snapshot.make,
            model = snapshot.model,
            carrier = snapshot.carrier,
            osVersion = snapshot.osVersion,
            osApi = snapshot.osApi.toString(),
            deviceLocale = snapshot.locale
        )
    }

    internal fun generateEvent(
        eventId: String,
        eventDescription: String,
        eventDate: Long,
        details: Map<String, String>
    ): Event {
        return Event(
            eventId = eventId,
            description = eventDescription,
            details = generateEventDetails(details),
            date = eventDate
        )
    }

    /**
     * A copy is built, so the caller's map is never modified. Caller entries named
     * exception.message or exception.stack are overwritten.
     */
    internal fun generateExceptionDetailsMap(
        details: Map<String, String>,
        exception: Exception
    ): Map<String, String> {
        val map = mutableMapOf<String, String>()
        if (details.isNotEmpty())
            map.putAll(details)

        val message = exception.message
        // An exception with a null message is recorded as "unknown".
        map["exception.message"] = message ?: "unknown"

        val stack = Log.getStackTraceString(exception)
        map["exception.stack"] = stack

        return map
    }

    /**
     * Eight snapshot entries always come first, followed by the caller's entries in key order. A
     * caller key equal to a snapshot key produces a second entry rather than replacing the first.
     * Empty details yield just the eight.
     */
    internal fun generateEventDetails(details: Map<String, String>): List<EventDetail> {
        val eventDetails = mutableListOf<EventDetail>()

        eventDetails.add(EventDetail("app.state", snapshot.applicationState.toString()))
        eventDetails.add(EventDetail("de.running", snapshot.isRunning.toString()))
        eventDetails.add(EventDetail("device.network_type", snapshot.networkType))
        eventDetails.add(EventDetail("sdk.enabled", snapshot.isEnabled.toString()))
        eventDetails.add(EventDetail("sdk.opted_in", snapshot.isOptedIn.toString()))
        eventDetails.add(EventDetail("sdk.in_a_trip", snapshot.isInATrip.toString()))
        eventDetails.add(EventDetail("user.authorization.location", snapshot.locationPermission))
        eventDetails.add(EventDetail("user.authorization.motion_and_fitness", snapshot.motionAndFitnessPermission))
        try {
            if (details.isNotEmpty())
                details.keys.forEach {
                    eventDetails.add(EventDetail(it, details[it] ?: ""))
                }
        } catch (ex: Exception) { }
        return eventDetails
    }

    /**
     * Identifies the organisation, user and device for the request envelope. The same three ids
     * also appear in SdkInfo.
     */
    internal fun generateMetaInfo(session: DeviceSession): LoggingMetaDataSchema {
        return LoggingMetaDataSchema(
            orgId = session.orgId,
            userId = session.userId,
            deviceId = session.deviceId
        )
    }

    internal fun generateSdkInfo(session: DeviceSession): SdkInfo {
        return SdkInfo(
            orgId = session.orgId,
            deviceId = session.deviceId,
            userId = session.userId,
            appPackageName = snapshot.appPackage,
            appVersionName = snapshot.appVersion,
            appVersionCode = snapshot.appVersionCode.toString(),
            sdkVersion = snapshot.sdkVersion,
            drivingEngineVersion = snapshot.drivingEngineVersion
        )
    }

    internal suspend fun writeToLog(
        event: Event,
        onComplete: (ex: ArityLoggingException?) -> Unit
    ) {
        // Null completion is reported even when conversion returns null or the save fails, because
        // saveEventToDatabase only logs its errors.
        if (loggingConfig.enableLogging) {
            val eventModel = loggingConverter.eventToModel(event)
            eventModel?.let {
                saveEventToDatabase(it)

                sync()
            }

            onComplete.synchronized(null)
        } else onComplete.synchronized(ArityLoggingException("Logging is disabled"))
    }

    internal fun writeToDeviceLog(message: String, throwable: Throwable = Throwable()) {
        // Wrapping the message in an ArityLoggingException puts the message and the cause's stack
        // into one device-log entry.
        Log.e("Arity Logging", Log.getStackTraceString(ArityLoggingException(message, throwable)))
    }

    internal suspend fun updateEventSyncStatus(eventIds: LongArray, synced: Boolean = true) {
        try {
            // Stores the sync flag together with the current time for every listed id.
            loggingDatabase.eventDao().updateSyncStatus(eventIds, synced, System.currentTimeMillis())
        } catch (ex: Exception) {
            writeToDeviceLog("updateEventSyncStatus Failed", ex)
        }
    }

    internal suspend fun fetchDatabaseModels(): List<EventModel> {
        // Passing false selects rows not yet synced. Errors are not caught here, so the caller
        // handles them.
        return loggingDatabase.eventDao().query(false)
    }

    internal suspend fun saveEventToDatabase(model: EventModel) {
        try {
            loggingDatabase.eventDao().save(model)
        } catch (ex: Exception) {
            writeToDeviceLog("saveEventToDatabase Failed", ex)
        }
    }
}
