/*
 * Reacts to connectivity broadcasts when the engine was not shut down by the user and a network is
 * available. It always refreshes remote config. Unless the engine is disabled, it also uploads
 * unsubmitted trips, pending data and crash files, syncs the heartbeat when enabled and flagged,
 * and syncs raw data when the dataRecorder event is enabled. Each handled broadcast then sets
 * HB_SYNC to true.
 */
package com.selrator.coreengine.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrator.coreengine.remoteconfig.beans.Event;

/**
 * Broadcast receiver for any network change
 */
public class NetworkChangeReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        try {
            if (!DataStore.isEngineShutdownByUser(context)) {
                // equalsIgnoreCase returns false for a null action, so such an intent skips the
                // work.
                if ("android.net.conn.CONNECTIVITY_CHANGE".equalsIgnoreCase(intent.getAction())) {
                    if (DebugLog.isNetworkAvailable(context)) {
                        DiagnosticLogger.logDebugToFile(true, "OSBR", "onReceive", "Network available");

                        (RemoteConfigManager.INSTANCE).fetchConfig(context);
                        // Config is fetched even when the engine is disabled; the uploads below
                        // are not.
                        if (!EngineStatus.isEngineDisabled()) {
                            String mAppPath = DataStore.getApplicationPath(context);
                            TripManager.uploadUnSubmittedTripsAsync(context, mAppPath);
                            //upload pending data when network available
                            TripManager.sendPendingData(context);
                            CrashUploader.INSTANCE.uploadAllCrashFiles(context);
                            //sync Heartbeat when network become available
                            boolean heartbeatConfigEnabled = RemoteConfigStore.INSTANCE.getConfigurations().getHeartbeat().getEnabled();
                            // Reads false when the flag was never stored, so a heartbeat is synced
                            // only if HB_SYNC was already true when read, for example after an
                            // earlier broadcast.
                            boolean isHeartbeatSync = Boolean.TRUE.equals(PreferenceHelper.getFromPreference(context, "HB_SYNC", Boolean.FALSE));
                            if (heartbeatConfigEnabled && isHeartbeatSync) {
                                HeartbeatManager.INSTANCE.syncHeartbeat(context);
                            }
                            Event dataRecorderConfig = RemoteConfig.getEventByName("dataRecorder");
                            // A missing dataRecorder event is treated the same as a disabled one.
                            if (dataRecorderConfig != null && dataRecorderConfig.getEnabled()) {
                                (new TripLogWriter(context)).syncRawData();
                            } else {
                                DiagnosticLogger.logDebugToFile(true, "OSBR", "onReceive", "Cannot upload raw data as payloadUpload flag is false or data recorder is null \n");
                            }
                        }else {
                            DiagnosticLogger.logDebugToFile(true, "OSBR", "onReceive", "Can not perform upload as engine is disabled");
                        }
                    } else {
                        DiagnosticLogger.logDebugToFile(true, "OSBR", "onReceive", "Network unavailable");
                    }


                }
            }
            // Written whenever no exception came first, including after a user shutdown or a
            // non-connectivity action.
            PreferenceHelper.putToPreference(context, "HB_SYNC", true);
        } catch (Exception exception) {
            DiagnosticLogger.logWithLevel(true, "OSBR", "onReceive", "Exception: " + exception.getLocalizedMessage());
        }
    }
}
