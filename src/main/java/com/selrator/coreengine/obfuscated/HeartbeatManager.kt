/*
 * Decides when heartbeats are built, scheduled, cancelled and uploaded, using the remote heartbeat
 * config and state kept in preferences. initHeartbeat and syncHeartbeat are synchronized on this
 * object, so they never run at the same time. When the config is enabled, initHeartbeat checks
 * four conditions and, if any holds, calls buildHeartbeat. buildHeartbeat then creates, persists
 * and schedules a heartbeat through HeartbeatController. syncHeartbeat needs both a network and a
 * true IS_SYNC_RUNNING flag; it clears that flag, deletes expired heartbeat files, then uploads
 * what is pending.
 */
package com.selrator.coreengine.obfuscated

import android.content.Context
import com.selrator.coreengine.constants.CoreEngineMode
import com.selrator.coreengine.driving.CoreEngineManager
import com.selrator.coreengine.heartbeat.common.HeartbeatController
import java.io.File

object HeartbeatManager {

    private const val TAG = "HB_MGR"

    /*
    init method
     */
    @Synchronized
    fun initHeartbeat(context: Context): Boolean {
        try {
            val remoteConfig = RemoteConfigStore
            if(remoteConfig.getConfigurations().heartbeat.enabled) {
                DebugLog.handleUserFriendlyLog("HB from config is - ENABLED ", context)
                DiagnosticLogger.logDebugTagged(TAG, "init", "HB config-ENABLED")
                val currentTimeInMilliSeconds = System.currentTimeMillis()
                // The default is true, so an install that has never stored the key counts as a
                // first start.
                val bFistTime = PreferenceHelper.getFromPreference(context,
                    "HB_FIRST_START_ENGINE", true)
                val bUpdgradeTakePlace = UpgradeChecker.didUpgrade(context)
                // With no stored timestamp this reads 0L, so the timeout check below is true as
                // soon as the current time exceeds the interval itself.
                val HeartbeatTimeStampValue = PreferenceHelper.getFromPreference(
                    context,
                    "CREATE_HB_TS", 0L
                )
                // Converts hours to milliseconds; for example, uploadIntervalHrs = 24 gives 24 ×
                // 3,600,000 = 86,400,000 ms.
                val hbSyncInterval =
                    remoteConfig.getConfigurations().heartbeat.uploadIntervalHrs*3600000L
                //checks whether the upload interval has passed since the heartbeat was created
                val bTimeOutTaken =
                    currentTimeInMilliSeconds > (HeartbeatTimeStampValue + hbSyncInterval)
                // A missing alarm forces a rebuild, which reschedules the alarm even when no other
                // condition holds.
                val bAlarmState = HeartbeatController.isAlarmRegistered(context)

                // Only on first start are the upload flag, the count and the enabled time reset,
                // to true, 0 and 0L.
                if(bFistTime) {
                    //Enable HBUploading
                    PreferenceHelper.putToPreference(context,"HB_UPLOAD_ENABLED", true)
                    PreferenceHelper.putToPreference(context,"HB_UPLOAD_COUNT", 0)
                    PreferenceHelper.putToPreference(context,"HB_UPLOAD_ENABLED_TIME", 0L)
                }
                // Any one of the four conditions is enough to build.
                if (bFistTime || bUpdgradeTakePlace || bTimeOutTaken || !bAlarmState) {
                    DebugLog.handleUserFriendlyLog("HB is ENABLED and Create invoked", context)
                    DiagnosticLogger.logDebugToFile(
                        true,TAG, "init", "HB ENABLED & Create invoked"
                                + ", FirstStartHB=" + bFistTime
                                + ", DidUpgrade=" + bUpdgradeTakePlace
                                + ", TimeCheck=" + bTimeOutTaken
                                + ", alarmManagerState=" + bAlarmState
                    )
                    /* Creation & persist */
                    buildHeartbeat(context)
                }
                else{
                    DebugLog.handleUserFriendlyLog("HB is not created as Conditions not met", context)
                    DiagnosticLogger.logDebugToFile(
                        true,TAG, "init", "HB not created as"
                                + " FirstStartHB="+ bFistTime
                                + ", DidUpgrade="+ bUpdgradeTakePlace
                                + ", TimeCheck="+ bTimeOutTaken
                                + ", alarmManagerState="+bAlarmState)
                }
                //Update the flags
                PreferenceHelper.putToPreference(context, "HB_FIRST_START_ENGINE", false)
                // Returns true whenever the config is enabled, whether or not a heartbeat was
                // built; the first-start flag has been cleared in both cases.
                return true
            } else {//remote config false
                DebugLog.handleUserFriendlyLog("HB from remote config is - DISABLED", context)
                DiagnosticLogger.logDebugToFile(
                    true,TAG, "init", "HB from remote config is - DISABLED")
                // A disabled config cancels any scheduled alarm, so no further heartbeat is
                // triggered from it.
                HeartbeatController.cancelHeartbeatAlarm(context)
                return false
            }
        } catch (ex: Exception) {
            // If the exception is thrown before the first-start flag is cleared, that flag stays
            // true and the next call is treated as a first start again.
            DiagnosticLogger.logWithLevel(
                true,TAG, "init",
                "HB Exception: " + ex.localizedMessage
            )
            return false
        }
    }

    /**
     * Unlike initHeartbeat, this is not synchronized, and it checks the config again itself. A
     * direct call therefore still respects a disabled config.
     */
    fun buildHeartbeat(context:Context){
        val isHeartbeatEnabled = RemoteConfigStore.getConfigurations().heartbeat.enabled
        // Building requires the engine to be out of SHUTDOWN mode and the heartbeat to be enabled.
        // If either fails, the else branch cancels the alarm.
        if (CoreEngineManager.getInstance().engineMode != CoreEngineMode.SHUTDOWN
            && isHeartbeatEnabled) {

            DiagnosticLogger.logDebugToFile(
                true, TAG, "build",
                "AlarmManagerState=" + HeartbeatController.isAlarmRegistered(context)
            )

            // The order is create, persist, then schedule. If creating or persisting throws, the
            // next heartbeat is not scheduled.
            try {
                val heartbeat2 = HeartbeatController.createHeartbeat2(context)
                HeartbeatController.persistHeartbeat(context, heartbeat2)
                HeartbeatController.scheduleNextHeartbeat(context)
            } catch (ex: Exception) {
                DiagnosticLogger.logWithLevel(
                    true,
                    TAG, "build", "HB Exception: " + ex.localizedMessage
                )
            }

        } else {
            //call to stop the HB
            DebugLog.handleUserFriendlyLog("Heartbeat Not build ", context)
            DiagnosticLogger.logDebugToFile(
                true,
                TAG, "build", "HB not build; remote config : "
                        + isHeartbeatEnabled + " "
                        + "and EngineMode : "
                        + CoreEngineManager.getInstance().engineMode
            )
            HeartbeatController.cancelHeartbeatAlarm(context)
        }
    }
    /*
    Heartbeat Sync Method
     */
    @Synchronized
    fun syncHeartbeat(context: Context){
        try{
            if(DebugLog.isNetworkAvailable(context)){
                // The default is true, so the first sync on a fresh install is allowed to run.
                val isSyncRunning = PreferenceHelper.getFromPreference(context,
                    "IS_SYNC_RUNNING",true)
                if(isSyncRunning){
                    // The flag is cleared before any work starts. It therefore stays false even if
                    // cleanup or upload throws, and a repeat call here finds it false and skips.
                    PreferenceHelper.putToPreference(context, "IS_SYNC_RUNNING", false)
                    /* Delete all the previous expired hb file if any*/
                    deleteExpiredHeartbeatFiles()
                    // Cleanup runs first, so the upload sees the directory after expired files
                    // have been removed.
                    HeartbeatController.uploadPendingHeartbeats(context)
                    return
                }
            }
            // Reached when there is no network or the flag is false. Both values are read again
            // only for the log message.
            DiagnosticLogger.logDebugToFile(
                true, TAG, "sync",
                "Skipping Sync as NW- " + DebugLog.isNetworkAvailable(context)
                        + " , Sync -" + PreferenceHelper.getFromPreference(context,
                    "IS_SYNC_RUNNING", true).toString()
            )
        }catch (ex: Exception) {
            DiagnosticLogger.logWithLevel(
                true,TAG, "build",
                "HB Exception: " + ex.localizedMessage
            )
        }
    }

    private fun deleteExpiredHeartbeatFiles(){
        try{
            // Non-production builds scan the staging directory; other builds scan the production
            // directory.
            val baseDir = if (EnvironmentConfig.isNonProduction()) {
                File(FileNames.getHbStagingDir())
            }
            else {
                File(FileNames.getHbProductionDir())
            }
            val currentTimeInMillis = System.currentTimeMillis()

            if(baseDir.exists()) {
                // listFiles can return null, for example on an I/O error; isNullOrEmpty treats
                // that the same as an empty directory.
                val fileList = baseDir.listFiles()

                if(!fileList.isNullOrEmpty()) {
                    for (file in fileList) {
                        try {
                            // The creation time is taken as the second "___"-separated segment of
                            // the path. For example, records[1] = "5000" with ttlHours = 1 expires
                            // once now > 5000 + 3,600,000 = 3,605,000.
                            val records = file.absolutePath.split("___")
                            val bTimeOut: Boolean = currentTimeInMillis > (records[1].toLong() + (RemoteConfigStore
                                .getConfigurations().heartbeat.ttlHours * 3600000L))
                            if (bTimeOut){
                                DiagnosticLogger.logDebugToFile(
                                    true, TAG, "checkHeartbeatExpiry",
                                    "HB expiry- DELETING- " + file.absolutePath
                                )
                                DebugLog.deleteRecursively(file)
                            } else {
                                DiagnosticLogger.logDebugTagged( TAG, "checkHeartbeatExpiry",
                                    "Checking for HB expiry - FALSE - " + file.absolutePath
                                )
                            }
                        }catch (ex: Exception) {
                            // A path with no second segment, or one that is not a number, throws
                            // here. That file is skipped and kept, and the loop continues with the
                            // next file.
                            DiagnosticLogger.logWithLevel(
                                true, TAG, "checkHeartbeatExpiry",
                                "File deleting unsuccessful. Exception :" + ex.localizedMessage
                            )
                        }
                    }
                }
            } else{
                DiagnosticLogger.logDebugToFile(
                    true, TAG, "checkHeartbeatExpiry",
                    "File not Present"
                )
            }
        }catch (ex: Exception) {
            // Catches failures outside the per-file loop, such as reading the directory path or
            // listing its files.
            DiagnosticLogger.logWithLevel(
                true, TAG, "checkHeartbeatExpiry",
                "HB Exception: " + ex.localizedMessage
            )
        }

    }
}
