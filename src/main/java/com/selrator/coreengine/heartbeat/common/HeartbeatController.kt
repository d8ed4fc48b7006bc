/*
 * Builds heartbeat reports of device, app and engine state, saves them encrypted to disk, and
 * uploads them under a daily cap kept in preferences. A repeating alarm fires
 * CreateHBFetchReceiver, which hands off to HeartbeatManager.buildHeartbeat. createHeartbeat2
 * assembles the payload and persistHeartbeat writes it on a background thread.
 * uploadPendingHeartbeats reads one stored file back and passes it through uploadHeartbeat and
 * checkDayLimitAndUpload to HeartbeatUploader. The upload callbacks count attempts, delete the
 * sent file and call HeartbeatManager.syncHeartbeat again, so files are drained one per cycle.
 * Every path writes IS_SYNC_RUNNING as true in the shared preferences.
 */
package com.selrator.coreengine.heartbeat.common

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.telephony.TelephonyManager
import com.selrator.coreengine.constants.CoreEngineMode
import com.selrator.coreengine.driving.CoreEngineManager
import com.selrator.coreengine.obfuscated.UserStateHandler
import com.selrator.coreengine.obfuscated.App
import com.selrator.coreengine.obfuscated.BatteryChecker
import com.selrator.coreengine.obfuscated.CryptoImpl
import com.selrator.coreengine.obfuscated.CryptoManager
import com.selrator.coreengine.obfuscated.DataStore
import com.selrator.coreengine.obfuscated.DebugLog
import com.selrator.coreengine.obfuscated.Device
import com.selrator.coreengine.obfuscated.DiagnosticLogger
import com.selrator.coreengine.obfuscated.CoreEngineExceptions
import com.selrator.coreengine.obfuscated.EnvironmentConfig
import com.selrator.coreengine.obfuscated.EventListener
import com.selrator.coreengine.obfuscated.FileNames
import com.selrator.coreengine.obfuscated.Heartbeat
import com.selrator.coreengine.obfuscated.HeartbeatEventSummary
import com.selrator.coreengine.obfuscated.HeartbeatManager
import com.selrator.coreengine.obfuscated.HeartbeatUploader
import com.selrator.coreengine.obfuscated.HeartbeatUtils
import com.selrator.coreengine.obfuscated.PacketMetaData
import com.selrator.coreengine.obfuscated.Permissions
import com.selrator.coreengine.obfuscated.PreferenceHelper
import com.selrator.coreengine.obfuscated.RemoteConfig
import com.selrator.coreengine.obfuscated.RemoteConfigStore
import com.selrator.coreengine.obfuscated.Sdk
import com.selrator.coreengine.obfuscated.Status
import com.selrator.coreengine.obfuscated.UpgradeChecker
import com.google.gson.GsonBuilder
import java.io.File

/**
 * Creates, persists, uploads and schedules heartbeat payloads.
 */
object HeartbeatController {
    /**
     * Callback passed to HeartbeatUploader.submitHeartbeat. Both callbacks raise HB_UPLOAD_COUNT,
     * so either outcome counts toward the daily cap that checkDayLimitAndUpload enforces.
     */
    private val uploadListener: EventListener = object : EventListener {
        // Logs a failed upload with the count before incrementing it. It does not delete the file,
        // so the payload stays on disk for a later uploadPendingHeartbeats pass.
        override fun notifyEventStarted(context: Context?, eventCode: Int, hbFileName: String) {
            DiagnosticLogger.logDebugToFile(
                true,
                "HB_CNTR",
                "isUploadFailure",
                "HB UPLOAD Failed, UploadCount- " + PreferenceHelper.getFromPreference(
                    CoreEngineManager.getContext(),
                    "HB_UPLOAD_COUNT",
                    0
                )
            )
            incrementUploadCount()
            PreferenceHelper.putToPreference(CoreEngineManager.getContext(), "IS_SYNC_RUNNING", true)
        }

        // Logs success, counts the upload and removes the sent file. The deletion also starts the
        // next sync through deleteHeartbeatFile.
        override fun notifyEventEnded(context: Context?, eventCode: Int, hbFileName: String) {
            DiagnosticLogger.logDebugToFile(
                true,
                "HB_CNTR",
                "isUploadSuccess",
                "HB UPLOAD SUCCESS, UploadCount- " + PreferenceHelper.getFromPreference(
                    CoreEngineManager.getContext(),
                    "HB_UPLOAD_COUNT",
                    0
                )
            )
            incrementUploadCount()
            if (hbFileName != null) {
                // The file name is the absolute path that uploadFile passed in, so this deletes
                // exactly the file that was uploaded.
                deleteHeartbeatFile(context!!, hbFileName)
            }
        }
    }

    /**
     * Read-modify-write on HB_UPLOAD_COUNT with a default of 0. The first call stores 1, and a
     * later call after a count of 4 stores 5.
     */
    fun incrementUploadCount() {
        PreferenceHelper.putToPreference(
            CoreEngineManager.getContext(), "HB_UPLOAD_COUNT",
            PreferenceHelper.getFromPreference(CoreEngineManager.getContext(), "HB_UPLOAD_COUNT", 0) + 1
        )
    }

    /**
     * Entry point after a stored payload is parsed. With no network, or with the engine in
     * SHUTDOWN, nothing is sent and the file stays for the next attempt.
     */
    private fun uploadHeartbeat(context: Context, hbPayload: Heartbeat, fileName: String) {
        try {
            if (DebugLog.isNetworkAvailable(context) &&
                CoreEngineManager.getInstance().engineMode != CoreEngineMode.SHUTDOWN
            ) {
                // Both conditions hold here, so the call goes on to the daily-cap check, which
                // decides whether to submit.
                checkDayLimitAndUpload(context, hbPayload, fileName)
            } else {
                DiagnosticLogger.logDebugToFile(
                    true,
                    "HB_CNTR",
                    "upload",
                    "HB Upload Failed as Network = " + DebugLog.isNetworkAvailable(context) + " and EngineMode = " + CoreEngineManager.getInstance().engineMode
                )
                // Even on this skip path the sync flag is written as true, as on the other exit
                // paths of the upload flow.
                PreferenceHelper.putToPreference(context, "IS_SYNC_RUNNING", true)
            }
        } catch (e: Exception) {
            DiagnosticLogger.logWithLevel(
                true,
                "HB_CNTR",
                "upload",
                "Exception - " + e.localizedMessage
            )
        }
    }

    /**
     * Cancels any upcoming HeartBeat Alarm
     *
     * @param ctx context used to look up and cancel the alarm
     */
    fun cancelHeartbeatAlarm(ctx: Context) {
        // Cancelling only when a matching PendingIntent exists avoids acting on an alarm that was
        // never set. The lookup uses the same request code and intent as scheduling.
        if (isAlarmRegistered(ctx)) {
            try {
                // The request code 1002 and buildAlarmIntent must match the values in
                // scheduleNextHeartbeat, or the alarm registered there will not be cancelled.
                UserStateHandler.cancelAlarm(
                    ctx, 1002,
                    buildAlarmIntent(ctx)
                )
                DiagnosticLogger.logDebugToFile(
                    true,
                    "HB_CNTR",
                    "cancelReceiverIfAlive",
                    "HB alarm successfully unregistered"
                )
            } catch (e: Exception) {
                DiagnosticLogger.logWithLevel(
                    true,
                    "HB_CNTR",
                    "cancelReceiverIfAlive",
                    "Exception :" + e.localizedMessage
                )
            }
        }
    }

    /**
     * Collects packet metadata, device, app and SDK sections plus a status into one Heartbeat. It
     * then records side effects: app info for upgrade checks, CREATE_HB_TS in milliseconds, and
     * the heartbeat timestamp in seconds for the next report's last-heartbeat field.
     */
    fun createHeartbeat2(context: Context): Heartbeat {
        DebugLog.handleUserFriendlyLog("--Creating HB--", context)
        // Seconds since the epoch. It is used both as this report's time and, for a first report,
        // as its last-heartbeat time.
        val currentTimeInSeconds = System.currentTimeMillis() / 1000
        val autoRevokeStatus: Boolean = DebugLog.isAutoRevokeExempt(context)
        val locationPermissionStatus = HeartbeatUtils.getLocationPermissionStatus(context)
        val activityPermissionStatus = HeartbeatUtils.getActivityPermissionStatus(context)
        // Packet Metadata Section
        val customerId = DataStore.getCustomerId(context)
        val uId = DataStore.getUserId(context)
        // User and device IDs are both passed through CryptoManager.encrypt with the same second
        // argument before going into the metadata.
        val userID: String = CryptoManager.encrypt(uId, 5)

        // Every payload built here carries sequence number 0.
        val sequenceNumber: Long = 0
        val messageType = "MB-DE-HB-MSG0001"
        val deviceId = DataStore.getDeviceId(context)
        val deviceID = CryptoManager.encrypt(deviceId, 5)
        val packetMetadata = PacketMetaData(
            customerId, userID, sequenceNumber,
            messageType, deviceID
        )
        val deviceInfo: Device
        var appInfo: App?
        val sdkState: Sdk
        // Heartbeat Status Section
        var successful = true
        var systemServiceError = ""
        // A missing customer ID does not stop creation. It only turns the report's status to
        // unsuccessful later on.
        if (DataStore.getCustomerId(context) == null) systemServiceError =
            "Customer credentials unavailable-"
        // Device Info
        val telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // The cast yields null when the service is unavailable, which leads to "unknown" below. An
        // empty operator name is kept as it is.
        var networkProvider = telephonyManager?.networkOperatorName
        if (networkProvider == null) networkProvider = "unknown"
        val deviceModel = Build.MANUFACTURER + " " + Build.MODEL
        val androidVersion = DebugLog.getAndroidVersion()
        val isPowerSaveEnabled = BatteryChecker.isPowerSaveModeOn(context)
        // Milliseconds since boot, including deep sleep, from SystemClock.
        val sessionElapsedTime = SystemClock.elapsedRealtime()
        deviceInfo = Device(
            "A", deviceModel, androidVersion, networkProvider,
            isPowerSaveEnabled, sessionElapsedTime
        )
        // App Info Section
        val applicationName = DebugLog.getApplicationName(context)
        val batteryOptimizationStatus: Int = BatteryChecker.getBatteryOptimizationStatus(context)
        val applicationVersion = DebugLog.getApplicationVersion(context)
        val locationMode: Int = DebugLog.getLocationMode(context)
        val appStandByBucket: Int = DebugLog.getAppStandbyBucket(context)
        appInfo = App(
            applicationName,
            applicationVersion,
            batteryOptimizationStatus,
            locationMode,
            appStandByBucket, autoRevokeStatus
        )
        var invalidResult = ""
        // App is still sent when these checks fail; the failure is reported only through
        // Status.
        if (applicationName == null || applicationVersion.isEmpty() || batteryOptimizationStatus < 0 || locationMode == 0 || appStandByBucket < 0) invalidResult =
            "Unable to create App Section-"

        // SDK
        var exceptionInfo: CoreEngineExceptions
        val exceptionInfos: MutableList<CoreEngineExceptions> = ArrayList()
        // The stored remote-config timestamp is converted to epoch seconds to match the other time
        // fields.
        val configTimeStamp = DebugLog.toEpochSeconds(DataStore.getRemoteConfigTimestamp(context))
        val engineVersion = DebugLog.getEngineVersion()
        val engineMode = CoreEngineManager.getInstance().engineMode.ordinal
        val cachedTripCount: Int = HeartbeatUtils.getCachedTripCount(context)
        val uploadedTripCount: Int =
            PreferenceHelper.getFromPreference(context, "UPLOADED_TRIP_COUNT", 0)
        val invalidTripCount: Int =
            PreferenceHelper.getFromPreference(context, "INVALID_TRIP_COUNT", 0)
        val totalRecordedTripCount: Int =
            PreferenceHelper.getFromPreference(context, "TOTAL_RECORDED_TRIP_COUNT", 0)
        val remoteConfig = RemoteConfig(
            configTimeStamp
        )
        val permissions = Permissions(locationPermissionStatus, activityPermissionStatus)
        sdkState = Sdk(
            engineVersion, engineMode, cachedTripCount, uploadedTripCount,
            invalidTripCount, totalRecordedTripCount, remoteConfig, permissions
        )
        // The error strings are concatenated. With no customer ID and a failed app check, the
        // message becomes "Customer credentials unavailable-Unable to create App Section-" and
        // successful is false.
        if (systemServiceError.isEmpty() && (invalidResult.isEmpty())) successful = true
        else {
            systemServiceError += invalidResult
            successful = false
        }

        //exception count
        val status = Status(successful, systemServiceError)
        val exceptionCount =
            PreferenceHelper.getFromPreference(context, "EXCEPTION_COUNT", 0)
        // At most one exception entry is reported, built from the stored name, message and count.
        // With a count of 0 the list stays empty.
        if (exceptionCount > 0) {
            exceptionInfo = CoreEngineExceptions(
                PreferenceHelper.getFromPreference(
                    context, "EXCEPTION_NAME",
                    ""
                ),
                PreferenceHelper.getFromPreference(
                    context, "EXCEPTION_MESSAGE",
                    ""
                ),
                PreferenceHelper.getFromPreference(context, "EXCEPTION_COUNT", 0)
            )
            exceptionInfos.add(exceptionInfo)
        }
        // A stored value of 0 means no heartbeat has been recorded yet. In that case the
        // last-heartbeat time equals this report's time, so both fields are equal on the first
        // report.
        val heartbeatInfo = DataStore.getHeartbeatTimestamp(context)
        //Added below check to verify that it is first HB or not
        val lastHeartbeatTimeStamp =
            if (0L == heartbeatInfo) currentTimeInSeconds else DebugLog.toEpochSeconds(heartbeatInfo)
        val eventSummary =
            HeartbeatEventSummary(
                deviceInfo, appInfo, sdkState, currentTimeInSeconds,
                lastHeartbeatTimeStamp, status, exceptionInfos
            )
        val heartbeat = Heartbeat(packetMetadata, eventSummary)
        //check sdk upgrade
        UpgradeChecker.saveCurrentAppInfo(context)

        //Save heartbeat creation timestamp
        PreferenceHelper.putToPreference(
            context,
            "CREATE_HB_TS",
            System.currentTimeMillis()
        )
        // Log that HB created
        DebugLog.handleUserFriendlyLog("--HB created successfully--", context)
        DiagnosticLogger.logDebugToFile(
            true,
            "HB_CNTR",
            "createHeartbeat()",
            "HB created successfully"
        )
        // Stored only after the payload is built, so the previous value was used for this report's
        // last-heartbeat field.
        DataStore.setHeartbeatTimestamp(context, currentTimeInSeconds)
        return heartbeat
    }

    /**
     * Serializes the payload to pretty-printed JSON and logs it in full. Encryption and the file
     * write run on a new thread, so this returns before the file exists.
     */
    fun persistHeartbeat(context: Context, hbPayload: Heartbeat) {
        try {
            val hbPayloadJson = GsonBuilder()
                .setPrettyPrinting()
                .create()
                .toJson(hbPayload)
            DiagnosticLogger.logDebugToFile(
                true,
                "HB_CNTR",
                "persistEncryptedHB",
                "HeartBeat payload - $hbPayloadJson"
            )

            //Save HB to a file
            val epochTimeMs = System.currentTimeMillis()
            // Staging and production keep separate stores. uploadPendingHeartbeats uses the same
            // choice, so files are read back from where they were written.
            val path = if (EnvironmentConfig.isNonProduction()) {
                FileNames.getHbStagingDir()
            } else {
                FileNames.getHbProductionDir()
            }
            // The name is the directory path string followed by three underscores and the current
            // epoch milliseconds. Two heartbeats persisted in the same millisecond would map to
            // the same name.
            val fileName = "${path}___$epochTimeMs"
            // The thread writes the file and then triggers the next sync, so any upload of this
            // payload follows from that thread.
            Thread { writeHeartbeatFile(fileName, hbPayloadJson, context) }.start()
        } catch (e: Exception) {
            DiagnosticLogger.logWithLevel(
                true,
                "HB_CNTR",
                "persistHeartbeatAsJSON",
                "Exception : " + e.localizedMessage
            )
        }
    }

    /**
     * Checks for an existing broadcast PendingIntent with request code 1002 and the alarm intent.
     * FLAG_NO_CREATE makes the platform return null instead of creating one. Any exception is
     * treated as not registered.
     */
    fun isAlarmRegistered(ctx: Context): Boolean {
        var alarmSet = true
        try {
            // Android 12 (API 31, Build.VERSION_CODES.S) and later require an explicit mutability
            // flag, so FLAG_IMMUTABLE is added only there.
            val pendingIntent = PendingIntent.getBroadcast(
                ctx,
                1002,
                buildAlarmIntent(ctx),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_NO_CREATE
            )
            // Null means no matching PendingIntent exists, so the alarm counts as not registered.
            if (null == pendingIntent) alarmSet = false
        } catch (ex: Exception) {
            DiagnosticLogger.logWithLevel(
                true,
                "HB_CNTR",
                "checkAlarmManagerState",
                "Exception: " + ex.localizedMessage
            )
            alarmSet = false
        }
        DiagnosticLogger.logDebugTagged(
            "HB_CNTR", "checkAlarmManagerState",
            "alarmState is :$alarmSet"
        )
        return alarmSet
    }

    /**
     * Checks if Daily Upload is allowed based on Max DailyCount Allowed
     */
    private fun checkDayLimitAndUpload(
        context: Context,
        hbPayload: Heartbeat,
        fileName: String
    ) {
        // Implements a 24-hour window that starts when HB_UPLOAD_ENABLED_TIME is set. Within the
        // window, uploads stop once the count reaches the remote limit. After the window ends, the
        // count and flag reset and a new window starts.
        try {
            val currentTimeStamp = System.currentTimeMillis()
            // The default of 0 places the first call outside any window, because current time in
            // milliseconds far exceeds 86,400,000. The first call therefore takes the reset
            // branch.
            val uploadEnabledTimeStamp = PreferenceHelper.getFromPreference(
                context,
                "HB_UPLOAD_ENABLED_TIME", 0L
            )

            //Enable uploads every next day
            if (currentTimeStamp < uploadEnabledTimeStamp + 86400000L) {
                //check upload count
                val uploadCount =
                    PreferenceHelper.getFromPreference(context, "HB_UPLOAD_COUNT", 0)
                // Example: with a limit of 5, a window started 3 hours ago and a count of 5,
                // uploads are disabled. With a count of 4 the flag is left unchanged.
                val maxDailyCount: Int =
                    RemoteConfigStore.getConfigurations().heartbeat.limitPerDay
                //limit daily uploads
                if (uploadCount >= maxDailyCount) {
                    DiagnosticLogger.logDebugToFile(
                        true,
                        "HB_CNTR",
                        "checkDailyUploadLimit",
                        "HB UPLOAD DISABLED as DailyUploadCount Limit Reached"
                    )
                    DebugLog.handleUserFriendlyLog(
                        "** HB UPLOAD DISABLED as DailyUploadCount Limit Reached",
                        context
                    )
                    // The flag stays false for the rest of the window. The branch below that
                    // allows uploads does not set it back to true, so only the reset after 24
                    // hours re-enables uploads.
                    PreferenceHelper.putToPreference(context, "HB_UPLOAD_ENABLED", false)
                } else {
                    DiagnosticLogger.logDebugTagged(
                        "HB_CNTR",
                        "checkDayLimitAndUpload",
                        "Continue HB Upload"
                    )
                }
            } else {
                //reset upload check
                PreferenceHelper.putToPreference(context, "HB_UPLOAD_ENABLED", true)
                // The count is reset and a new window is started from now. The upload below then
                // proceeds, because the flag was just set to true.
                PreferenceHelper.putToPreference(context, "HB_UPLOAD_COUNT", 0)
                PreferenceHelper.putToPreference(
                    context,
                    "HB_UPLOAD_ENABLED_TIME",
                    System.currentTimeMillis()
                )
            }

            //Reset sync status
            PreferenceHelper.putToPreference(CoreEngineManager.getContext(), "IS_SYNC_RUNNING", true)
            // The default of true applies only before the flag has ever been written.
            val shouldUpload: Boolean = PreferenceHelper.getFromPreference(
                context,
                "HB_UPLOAD_ENABLED", true
            )
            if (shouldUpload) {
                // The listener callbacks handle counting, deleting the file and continuing the
                // sync once the upload finishes.
                HeartbeatUploader.submitHeartbeat(hbPayload, context, uploadListener, fileName)
            } else {
                DiagnosticLogger.logDebugToFile(
                    true,
                    "HB_CNTR",
                    "checkDailyUploadLimit",
                    "HB UPLOAD DISABLED"
                )
            }
        } catch (e: Exception) {
            DiagnosticLogger.logWithLevel(
                true,
                "HB_CNTR",
                "checkDailyUploadLimit",
                "Exception - " + e.localizedMessage
            )
        }
    }

    /**
     * Deletes the current HB file from the device
     *
     * @param fileName path of the heartbeat file to delete
     */
    fun deleteHeartbeatFile(context: Context, fileName: String) {
        // Deletes the file, logs the result, writes the sync flag and starts the next sync even
        // when deletion threw. As a result, a failed delete still moves the cycle on.
        val hbFile = File(fileName)
        try {
            // The path is treated as a file or directory and removed recursively through DebugLog.
            DebugLog.deleteRecursively(hbFile)
            // Log that HB File is Deleted
            DiagnosticLogger.logDebugToFile(
                true,
                "HB_CNTR",
                "deletePersistedHeartbeat",
                "HB File DELETED"
            )
            DebugLog.handleUserFriendlyLog("HB payload File DELETED", CoreEngineManager.getContext())
        } catch (e: Exception) {
            DiagnosticLogger.logWithLevel(
                true,
                "HB_CNTR",
                "deletePersistedHeartbeat",
                "Delete failed. Exception :" + e.localizedMessage
            )
        }
        // Reset sync status
        PreferenceHelper.putToPreference(CoreEngineManager.getContext(), "IS_SYNC_RUNNING", true)
        // This restarts the sync cycle, which can lead uploadPendingHeartbeats to pick the next
        // stored file.
        HeartbeatManager.syncHeartbeat(context)
    }

    /**
     * Write heartbeat payload to the specified file
     *
     * @param fileName         filename to be used to write to local storage
     * @param hbPayloadEncoded heartbeat JSON payload
     */
    private fun writeHeartbeatFile(
        fileName: String,
        hbPayloadEncoded: String,
        context: Context
    ) {
        // Runs on the thread started by persistHeartbeat. The encrypted text, not the JSON, is
        // what lands on disk.
        val heartbeatJSON = File(fileName)
        // The CryptoImpl argument here must match the call in uploadFile. CryptoImpl's decrypt
        // encrypts and its encrypt decrypts, as the engine's other callers use them.
        val encryptHb = CryptoImpl()
            .decrypt(hbPayloadEncoded, 14)
        try {
            // On failure the error is logged. The success log, counter reset and sync below still
            // run.
            heartbeatJSON.writeText(encryptHb)
        } catch (e: Exception) {
            DiagnosticLogger.logWithLevel(
                true,
                "HB_CNTR",
                "persistHeartbeatAsJSON",
                "Exception : " + e.localizedMessage
            )
        }

        //Log that HB is persisted
        DiagnosticLogger.logDebugToFile(
            true,
            "HB_CNTR",
            "persistHeartbeatAsJSON",
            "HB persisted successfully - $fileName"
        )
        // Trip counters are reset once the heartbeat has been handed to storage, so the next
        // report counts from zero.
        HeartbeatUtils.resetTripCounters(CoreEngineManager.getContext())
        DebugLog.handleUserFriendlyLog("HB persisted successfully", CoreEngineManager.getContext())
        // Triggers the sync that leads toward uploading the stored file.
        HeartbeatManager.syncHeartbeat(context)
    }

    /**
     * Uploads only the first entry of the listing. The order returned by File.listFiles is not
     * guaranteed, so which stored heartbeat goes first is not fixed. Later files are reached
     * through the sync restarted after deletion.
     */
    private fun uploadFile(files: Array<File>, context: Context) {
        val hbFilePath: String
        try {
            // Captured before parsing, so the listener can delete this exact file after upload.
            hbFilePath = files[0].absolutePath
            // Decrypting the file to plain json string
            val encryptedText = HeartbeatUtils.readFileContents(files[0])
            val decryptedText =
                CryptoImpl().encrypt(encryptedText, 14)
            // Gson maps the JSON back onto Heartbeat, the same type persistHeartbeat serialized. A
            // read, decrypt or parse failure is logged and leaves the file in place.
            val hbPayload: Heartbeat =
                GsonBuilder().create()
                    .fromJson(decryptedText, Heartbeat::class.java)
            // Method Upload File
            uploadHeartbeat(context, hbPayload, hbFilePath)
        } catch (e: Exception) {
            DiagnosticLogger.logWithLevel(
                true,
                "HB_CNTR",
                "uploadPendingHeartbeats",
                "Upload failed. Exception :" + e.localizedMessage
            )
        }
    }

    /**
     * Both scheduling and lookup build this same explicit intent. PendingIntent matching compares
     * action and component, so the two must stay identical.
     */
    private fun buildAlarmIntent(ctx: Context): Intent {
        val intent = Intent(ctx, CreateHBFetchReceiver::class.java)
        intent.action = "com.selrator.coreEngine.HeartbeatController.ACTION_HB_CREATION_STOP_ALARM"
        return intent
    }

    /**
     * Method schedule the next upload
     *
     * @param context context used to register the alarm
     * @return true if the alarm was registered
     */
    fun scheduleNextHeartbeat(context: Context): Boolean {
        //Check Alarm state
        if (isAlarmRegistered(context)) {
            // Any existing alarm is cancelled before the mode check. In SHUTDOWN mode the old
            // alarm is therefore removed and no new one is set.
            cancelHeartbeatAlarm(context)
        }
        try {
            val intent = buildAlarmIntent(context)
            //Only schedule while the engine is not shut down
            if (CoreEngineManager.getInstance().engineMode != CoreEngineMode.SHUTDOWN) {
                // The interval is converted from hours to milliseconds. For example, 24 hours
                // gives 86,400,000 ms.
                UserStateHandler.scheduleAlarm(
                    context,
                    1002,
                    RemoteConfigStore.getConfigurations()
                        .heartbeat
                        .uploadIntervalHrs * 3600000L,
                    intent
                )
                //Alarm registered
                DiagnosticLogger.logDebugToFile(
                    true,
                    "HB_CNTR",
                    "setNextHBAlarm",
                    "HB alarm registered "
                )
                DebugLog.handleUserFriendlyLog("HB alarm registered", context)
                return true
            }
        } catch (e: Exception) {
            DiagnosticLogger.logWithLevel(
                true,
                "HB_CNTR", "setNextHBAlarm",
                "Alarm not registered. Exception :" + e.localizedMessage
            )
        }
        // Returned when the engine is shut down or scheduling threw. True is returned only after a
        // successful registration.
        return false
    }

    /**
     * Picks the environment's heartbeat directory and, if it holds files, uploads one on a new
     * thread. A missing or empty directory only writes the sync flag, which ends the cycle.
     */
    fun uploadPendingHeartbeats(context: Context) {
        val hbDir: File
        try {
            // Pick the heartbeat directory for the environment
            if (EnvironmentConfig.isNonProduction()) {
                hbDir = File(FileNames.getHbStagingDir())
            } else {
                hbDir = File(FileNames.getHbProductionDir())
            }

            // Check whether the heartbeat directory exists
            if (hbDir.exists()) {
                // listFiles returns null if the path is not a directory or cannot be read. That
                // case is handled the same as an empty directory.
                val files = hbDir.listFiles()
                if (files != null && files.size > 0) {
                    // Method Upload File
                    Thread { uploadFile(files, context) }.start()
                } else {
                    PreferenceHelper.putToPreference(CoreEngineManager.getContext(), "IS_SYNC_RUNNING", true)
                }
            } else {
                //Reset sync status
                PreferenceHelper.putToPreference(CoreEngineManager.getContext(), "IS_SYNC_RUNNING", true)
                DiagnosticLogger.logDebugToFile(
                    true,
                    "HB_CNTR",
                    "uploadPendingHeartbeats",
                    "File doesn't exist - Resetting Sync"
                )
            }
        } catch (e: Exception) {
            DiagnosticLogger.logWithLevel(
                true,
                "HB_CNTR",
                "uploadPendingHeartbeats",
                "Exception :" + e.localizedMessage
            )
        }
    }

    /**
     * Receiver for the heartbeat alarm. Only the alarm action starts a new heartbeat, and any
     * other action is ignored.
     */
    class CreateHBFetchReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // The string must equal the action set in buildAlarmIntent.
                if ("com.selrator.coreEngine.HeartbeatController.ACTION_HB_CREATION_STOP_ALARM" == intent.action) {
                    DiagnosticLogger.logDebugToFile(
                        true,
                        "CreateHBFetchReceiver",
                        "onReceive",
                        "Calling createHB "
                    )
                    // Call Build Heartbeat Method
                    HeartbeatManager.buildHeartbeat(context)
                }
            } catch (e: Exception) {
                // Both Exception and Error are caught and logged, so a failure while building the
                // heartbeat does not propagate out of onReceive.
                DiagnosticLogger.logWithLevel(
                    true,
                    "CreateHBFetchReceiver",
                    "onReceive",
                    "Exception :" + e.localizedMessage
                )
            } catch (e: Error) {
                DiagnosticLogger.logWithLevel(
                    true,
                    "CreateHBFetchReceiver",
                    "onReceive",
                    "Error :" + e.localizedMessage
                )
            }
        }
    }
}
