/*
 * Runs one round of drive detection. startDriveDetection registers a receiver for two actions,
 * starts and binds the foreground service, fetches remote config, and arms an alarm that sends the
 * false-activity action after a keep-alive timeout. Once bound, the service connection starts
 * detection inside the service. The first broadcast received stops detection. If it reports a
 * drive, arrived with a location and the service is bound, the listener takes the service.
 * Otherwise the listener is told of a false recognition and the service is unbound and stopped.
 * The started flag makes repeated starts or stops only log.
 */
package com.selrator.coreengine.obfuscated;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.selrator.coreengine.beans.CoreEngineError;
import com.selrator.coreengine.driving.CoreEngineForegroundService;
import com.selrator.coreengine.remoteconfig.beans.eventconfig.KeepAliveEventConfig;

public class DriveDetectionManager {
    private final Context context;
    private final DriveDetectionListener listener;
    /**
     * Guards start and stop: startDriveDetection does its work only when this is false, and
     * stopDriveDetection only when it is true.
     */
    private boolean started;
    /**
     * Both actions are built by prefixing the value of DebugLog.getPackageName2().
     */
    public static final String DRIVE_DETECTION_TRIGGER_ACTION = DebugLog.getPackageName2() + ".driving.ACTION_DRIVE_DETECTION_TRIGGER";
    public static final String FALSE_ACTIVITY_RECOGNITION_ACTION = DebugLog.getPackageName2() + ".driving.ACTION_FALSE_ACTIVITY_RECOGNITION";
    /**
     * Set when binding connects and cleared only on an unexpected disconnect. A drive trigger
     * reaches onDriveDetected only while it is non-null.
     */
    CoreEngineForegroundService foregroundService;

    private BroadcastReceiver driveDetectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean serviceStopRequired = true;

            long ts = 0;
            Location location = null;
            try {
                DiagnosticLogger.logDebugTagged("DD_H", "driveDetectionBroadcastReceiver:onReceive", "DD BC received");
                // Stopping first unregisters this receiver and cancels the alarm, so after this
                // broadcast no further ones are delivered until detection is started again.
                stopDriveDetection();
                String action = intent.getAction();
                // Falls back to the current time when the sender gave no timestamp.
                ts = intent.getLongExtra("last_received_ts", System.currentTimeMillis());
                location = intent.getParcelableExtra("last_processed_location");
                // A null action or listener is only logged, and the service is still stopped
                // below; an unrecognised action also just stops the service.
                if (action == null || listener == null) {
                    DiagnosticLogger.logWithLevel(true, "DD_H", "driveDetectionBroadcastReceiver::onReceive",
                            action == null ? "action is null" : "mDriveDetectionListener is null");
                } else if (DRIVE_DETECTION_TRIGGER_ACTION.equals(action)) {
                    DiagnosticLogger.logDebugToFile(true, "DD_H", "driveDetectionBroadcastReceiver::onReceive",
                            "Trip driving detected.");
                    Location triggerLocation = intent.getParcelableExtra("location");
                    // The listener takes over the running, bound service only when both the
                    // trigger location and the service are present; otherwise the trigger is
                    // reported as a false recognition.
                    if (triggerLocation != null && foregroundService != null) {
                        serviceStopRequired = false;
                        listener.onDriveDetected(triggerLocation, ts, foregroundService, serviceConnection);
                    } else {
                        DiagnosticLogger.logWithLevel(true, "DD_H", "driveDetectionBroadcastReceiver::onReceive",
                                triggerLocation == null ? "location is null" : "mService is null");
                        listener.onFalseActivityRecognition2(ts, location);
                    }
                } else if (FALSE_ACTIVITY_RECOGNITION_ACTION.equals(action)) {
                    DiagnosticLogger.logDebugToFile(true, "DD_H", "driveDetectionBroadcastReceiver::onReceive",
                            "ACTION_FALSE_ACTIVITY_TRIGGER");
                    // When no trip id is stored, an end time is recorded before the false
                    // recognition is reported.
                    if (TextUtils.isEmpty(TripEventCache.getTripId(DriveDetectionManager.this.context))) {
                        TripEventCache.recordEndTime(DriveDetectionManager.this.context, "TO");
                    }
                    listener.onFalseActivityRecognition2(ts, location);
                }

                // Cleared only when the listener took over the service, which it must then release
                // itself.
                if (serviceStopRequired) {
                    stopForegroundService();
                }
            } catch (Exception | Error e) {
                if (listener != null) {
                    listener.onFalseActivityRecognition2(ts, location);
                }
                try {
                    stopForegroundService();
                } catch (Exception | Error e2) {
                    DiagnosticLogger.logWithLevel(true, "DD_H", "driveDetectionBroadcastReceiver::onReceive",
                            "Exception: " + e2.getLocalizedMessage());
                }
                DiagnosticLogger.logWithLevel(true, "DD_H", "driveDetectionBroadcastReceiver::onReceive",
                        "Exception: " + e.getLocalizedMessage());
            }
        }
    };
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
            // Detection inside the service starts only here, once binding completes; the binder is
            // cast to CoreEngineForegroundService.ServiceBinder.
            DiagnosticLogger.logDebug("DD_H", "serviceConnection.onServiceConnected - Starting Drive Detection");
            CoreEngineForegroundService.ServiceBinder binder = (CoreEngineForegroundService.ServiceBinder) serviceBinder;
            foregroundService = binder.getService();
            foregroundService.startDriveDetection();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            DiagnosticLogger.logDebug("DD_H", "serviceConnection.onServiceDisconnected");
            // Android calls this when a bound service's connection is lost unexpectedly, not on
            // unbindService.
            foregroundService = null;
        }
    };

    public interface DriveDetectionListener {
        /**
         * Called when a drive has been detected.
         */
        void onDriveDetected(Location triggerLocation, long timestamp, CoreEngineForegroundService mService, ServiceConnection mServiceConnection);

        /**
         * Called when drive detection fails or no drive is detected.
         */
        void onFalseActivityRecognition2(long ts, Location triggerLocation);
    }

    /**
     * Handles a failed start or bind of the service. The foreground-start-not-allowed case is
     * counted in preferences. Because started is already true at this point, stopDriveDetection
     * unregisters the receiver and cancels the alarm. The listener then gets a false recognition
     * with no location.
     */
    private void handleStartException(Exception exception, int sdkVersion) {
        DebugLog.handleUserFriendlyLog("Exception: " + exception.getLocalizedMessage(), context);
        DiagnosticLogger.logWithLevel(true, "DD_H", "cleanStartServiceException", "sdkVersion=" +
                sdkVersion + " : Exception: " + exception.getLocalizedMessage());
        try {
            // Matched by class simple name or message text rather than by type. When the name does
            // not match, a null message makes contains throw, and the inner catch logs it.
            // Example: two earlier failures give EXCEPTION_COUNT 3.
            if ((exception.getClass().getSimpleName().contains("ForegroundServiceStartNotAllowedException")) ||
                    (exception.getLocalizedMessage().contains("startForegroundService() not allowed"))) {
                PreferenceHelper.putToPreference(context, "EXCEPTION_NAME",
                        exception.getClass().getSimpleName());
                PreferenceHelper.putToPreference(context, "EXCEPTION_MESSAGE",
                        exception.getLocalizedMessage());
                Integer exceptionCount = PreferenceHelper.getFromPreference(context, "EXCEPTION_COUNT", 0);
                exceptionCount = (exceptionCount + 1);
                PreferenceHelper.putToPreference(context, "EXCEPTION_COUNT", exceptionCount);
            }
        } catch (Exception e1) {
            DiagnosticLogger.logWithLevel(true, "DD_H", "cleanStartServiceException", "Exception: " + e1.getLocalizedMessage());
        }
        stopDriveDetection();
        if (listener != null) {
            DiagnosticLogger.logWithLevel(true, "DD_H", "cleanStartServiceException", "calling " +
                    "onFalseActivityRecognition()");
            listener.onFalseActivityRecognition2(System.currentTimeMillis(), null);
        }
    }

    /**
     * Arms alarm 1008 to send FALSE_ACTIVITY_RECOGNITION_ACTION after the keep-alive foreground
     * timeout; for example, 120 seconds gives 120000 ms. If no drive trigger arrives first,
     * detection ends as a false recognition. The current time is also stored.
     */
    private void startAlarm() {
        try {
            KeepAliveEventConfig config =
                    RemoteConfig.getConfigOrNew("keepAlive", KeepAliveEventConfig.class);
            if (context != null) {
                UserStateHandler.scheduleAlarm(context, 1008,
                        config.getForegroundTimeoutSeconds() * 1000L,
                        new Intent(FALSE_ACTIVITY_RECOGNITION_ACTION));
                TripEventCache.storeTimestamp(context, System.currentTimeMillis());
            }
        } catch (Exception exception) {
            DiagnosticLogger.logWithLevel(true, "DD_H",
                    "startAlarm - Exception : ", exception.getLocalizedMessage());
        }
    }

    /**
     * Cancels with the same request code and action that startAlarm used; any failure, including
     * an Error, is only logged.
     */
    private void stopAlarm() {
        try {
            if (context != null) {
                UserStateHandler.cancelAlarm(context, 1008,
                        new Intent(FALSE_ACTIVITY_RECOGNITION_ACTION));
            }
        } catch (Exception | Error thr) {
            DiagnosticLogger.logWithLevel(true, "DD_H",
                    "stopAlarm - Exception : ", thr.getLocalizedMessage());
        }
    }

    /**
     * A missing exact-alarm permission publishes error 70005 but does not stop the start.
     */
    public void startDriveDetection() {
        DiagnosticLogger.logDebugToFile(true, "DD_H", "startDriveDetection", "");
        if (!UserStateHandler.hasExactAlarmPermission(context)) {
            ErrorManager.getInstance().publishError(new CoreEngineError(70005,
                    "Schedule Exact Alarm permission not available to setup exact alarm"));
            DiagnosticLogger.logTaggedWithData("DD_H", "startDriveDetection", "EXACT_ALARM_DENIED");
        }
        // Work runs only on the first call after a stop; later calls while started only log.
        if (!started) {
            started = true;
            DiagnosticLogger.logDebugToFile(true, "DD_H", "startDriveDetection", "Start trip detection");
            TripEventCache.endTrip(context);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DRIVE_DETECTION_TRIGGER_ACTION);
            intentFilter.addAction(FALSE_ACTIVITY_RECOGNITION_ACTION);
            DebugLog.safeRegisterReceiver(context, driveDetectionReceiver, intentFilter, true);
            Intent service = new Intent(context, CoreEngineForegroundService.class);
            service.setPackage(context.getPackageName());
            DiagnosticLogger.logDebugToFile(true, "DD_H", "startDriveDetection",
                    "calling startForegroundService in SDK " + Build.VERSION.SDK_INT);
            try {
                // A failure here goes to handleStartException, but the config fetch and alarm
                // below still run. BIND_AUTO_CREATE creates the service if it is not running yet.
                context.getApplicationContext().startForegroundService(service);
                context.getApplicationContext().bindService(service, serviceConnection,
                        Context.BIND_AUTO_CREATE);
            } catch (Exception exception) {
                handleStartException(exception, Build.VERSION.SDK_INT);
            }
            RemoteConfigManager.INSTANCE.fetchConfig(context);
            startAlarm();
        } else {
            DiagnosticLogger.logDebugToFile(true, "DD_H", "startDriveDetection", "Trip Detection has already Started");
        }
    }

    public boolean isStarted() {
        return started;
    }

    public DriveDetectionManager(Context context, DriveDetectionListener listener) {

        this.context = context;
        this.listener = listener;
    }

    /**
     * Stops drive detection.
     * Unregisters the broadcast receiver, stops detection in the service and cancels the alarm.
     */
    public void stopDriveDetection() {
        // Cleared first, so repeated calls only log.
        if (started) {
            started = false;
            DiagnosticLogger.logDebug("DD_H", "stopDriveDetection");
            try {
                // Android throws when the receiver is not registered; that is caught and logged.
                context.unregisterReceiver(driveDetectionReceiver);
            } catch (Exception exception) {
                DiagnosticLogger.logWithLevel(true, "DD_H", "stopDriveDetection: Exception: ", exception.getLocalizedMessage());
            }
            // Stops detection inside the service but leaves it bound and running;
            // stopForegroundService does that part.
            if (foregroundService != null) {
                DiagnosticLogger.logDebugToFile(true, "DD_H", "stopDriveDetection", "stop DriveDetection in Service");
                try {
                    foregroundService.stopDriveDetection();
                } catch (Exception exception) {
                    DiagnosticLogger.logWithLevel(true, "DD_H", "stopDriveDetection",
                            "Exception: " + exception.getLocalizedMessage());
                }
            }
            stopAlarm();
        } else {
            DiagnosticLogger.logDebugToFile(true, "DD_H", "stopDriveDetection",
                    "Do nothing; trip detection has not started yet");
        }
    }

    /**
     * Unbinds and stops the service. Android's unbindService throws IllegalArgumentException for a
     * connection that is not bound, and it is not caught here; the receiver's calls sit inside its
     * try block.
     */
    public void stopForegroundService() {
        if (context != null) {
            DiagnosticLogger.logDebug("DD_H", "stopForegroundService");
            context.getApplicationContext().unbindService(serviceConnection);
            context.stopService(new Intent(context, CoreEngineForegroundService.class));
        } else {
            DiagnosticLogger.logWithLevel(true, "DD_H", "stopForegroundService", "mContext is null");
        }
    }

}
