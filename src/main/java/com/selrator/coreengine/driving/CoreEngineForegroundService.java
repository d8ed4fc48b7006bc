/*
 * Runs as an Android foreground service that keeps a persistent notification up while drive
 * detection runs and swaps it for a recording notification once a trip starts. Bound clients reach
 * the instance through ServiceBinder and call startDriveDetection and later startTripRecording.
 * onCreate enters the foreground with the detection notification (state 1), and startTripRecording
 * switches to the recording notification (state 2), registers a stop-trip receiver and starts a
 * TripRecorder. When the stop-trip broadcast arrives, the recorder is stopped, the receiver is
 * unregistered, the objection value from that broadcast is re-broadcast, and cleanUp leaves the
 * foreground and shuts the recorder down. onDestroy runs cleanUp again and then stops drive
 * detection.
 */
package com.selrator.coreengine.driving;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.selrator.coreengine.beans.CoreEngineError;
import com.selrator.coreengine.obfuscated.DiagnosticLogger;
import com.selrator.coreengine.obfuscated.DriveDetector;
import com.selrator.coreengine.obfuscated.Constants;
import com.selrator.coreengine.obfuscated.DebugLog;
import com.selrator.coreengine.obfuscated.ErrorManager;
import com.selrator.coreengine.obfuscated.NotificationHelper;
import com.selrator.coreengine.obfuscated.PreferenceHelper;
import com.selrator.coreengine.obfuscated.TripEventCache;
import com.selrator.coreengine.obfuscated.EventInfoConverter;

/**
 * Foreground service that hosts drive detection and trip recording.
 */
public class CoreEngineForegroundService extends Service {
    /**
     * Set by startDriveDetection and set back to null by stopDriveDetection, so a non-null value
     * means a detector was started and not yet stopped.
     */
    private DriveDetector driveDetector;
    /**
     * A new recorder is created on each startTripRecording call, replacing the previous reference;
     * cleanUp shuts it down.
     */
    private TripRecorder tripRecorder;
    /**
     * cleanUp sets this to null, so an onBind after a trip has been cleaned up returns null.
     */
    private IBinder binder = new ServiceBinder();
    /**
     * Holds the "OBJECTION" extra of the last stop-trip broadcast (0 until one arrives or when the
     * extra is absent), which broadcastObjection sends on.
     */
    private int objection;

    /**
     * Binder that gives bound clients access to the service instance.
     */
    public class ServiceBinder extends Binder {

        /**
         * Method to get service instance.
         *
         * @return {@link CoreEngineForegroundService}
         */
        public CoreEngineForegroundService getService() {
            // Returns the outer running instance, so every bound client calls into the same
            // service and shares its detector and recorder.
            return CoreEngineForegroundService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder object is handed to every client until cleanUp clears it.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false tells Android not to call onRebind when clients bind again later.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Blocked notifications only produce a logged warning and a published error with code
        // 11004; the service still tries to enter the foreground below.
        if (DebugLog.isNotificationsBlocked(this)) {
            DiagnosticLogger.logDebugToFile(true, "CEFGS", "onCreate", "Notifications are disabled!");
            DebugLog.handleUserFriendlyLog("Notifications are disabled! \n", this);
            CoreEngineError coreEngineError = new CoreEngineError(11004, "Warning: "
                    + "Notifications are disabled. As a result, foreground services may be affected."
                    + " Trip Detection and Recording\u00A0may become inconsistent unless enabled again.");
            ErrorManager.getInstance().publishError(coreEngineError);
        }
        // State 1 selects the listener's detection notification; the empty title and the text are
        // used only if the default notification has to be built.
        boolean isForeground = startForegroundNotification("", "Detecting a Trip", 1);
        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "CEFGS", "onCreate",
                "Foreground Service started; start notification status: " + isForeground + " , State = Drive Detections - 1");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        DiagnosticLogger.logDebugToFile(true, "CEFGS", "onStartCommand", "StartId: " + startId);
        // Without an engine context the service stops itself at once; START_NOT_STICKY keeps
        // Android from recreating it after the process is killed.
        if (CoreEngineManager.getContext() == null) {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "CEFGS", "onStartCommand", "Context null - Stopping startId : " + startId);
            stopSelf(); // Kill service
        }
        return START_NOT_STICKY;
    }

    /**
     * Cleans up all systems to ensure there are no left over threads created for a foreground service.
     */
    private void cleanUp() {
        try {
            DiagnosticLogger.logDebug("CEFGS", "clearFGS");

            // A still-present detector is only logged here; it is stopped afterwards by
            // stopDriveDetection in onDestroy.
            if (driveDetector != null) {
                DiagnosticLogger.logDebugToFile(true, "CEFGS", "clearFGS", "Error: DriveDetection in on");
            }

            // Leaves the foreground before the recorder shuts down, so the notification disappears
            // even if shutdown throws.
            stopForegroundNotification();

            if (tripRecorder != null) {
                tripRecorder.shutdown();
            }

            binder = null;
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "CEFGS", "clearFGS", "Cleaned up after current Trip");
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "CEFGS", "clearFGS", "Exception: " + e.getLocalizedMessage());
        } catch (Error e) {
            DiagnosticLogger.logWithLevel(true, "CEFGS", "clearFGS", "Error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Broadcast objection to collision manager to append it in collision event.
     */
    private void broadcastObjection() {
        DiagnosticLogger.logTaggedWithData("CEFGS", "broadcastToDrivingEngine", "action: ACTION_ADD_OBJECTION: mObjection=" + objection);
        // Uses the same "OBJECTION" key that the stop-trip broadcast carries, passing the value on
        // unchanged.
        Intent intent = new Intent(EventInfoConverter.ADD_OBJECTION_ACTION).putExtra("OBJECTION", objection);
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Starts trip recording notification and registers broadcast receiver for trip termination and then starts recording a trip.
     *
     * @param location       {@link Location}
     * @param kernelFormDate timestamp passed on to the trip recorder.
     * @return boolean indicating if trip recording was started.
     */
    public boolean startTripRecording(Location location, long kernelFormDate) {
        CoreEngineForegroundService coreEngineForegroundService = this;
        // State 2 selects the listener's recording notification; the default title is the app name
        // plus " is running", e.g. "Driving Engine Service is running" when no app name is found.
        boolean isForeground = coreEngineForegroundService.startForegroundNotification(
                coreEngineForegroundService.getNotificationTitle().concat(" is running"),
                "Tap here for more information.", 2);
        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "CEFGS", "startTripRecording",
                "Foreground Service notification state : " + isForeground + " , State = Trip Recording - 2");
        // A failed notification is only logged; the receiver is registered and recording still
        // starts.
        if (!isForeground) {
            DiagnosticLogger.logDebugTagged("CEFGS", "startTripRecording.", "Fail to start notification for trip recording");
        }
        // Receives the stop-trip broadcast and ends the current recording.
        tripReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only stop-trip broadcasts that carry extras are handled; any other intent
                // reaching this receiver is ignored.
                if (intent != null && intent.getAction() != null && intent.getAction().equals(EventInfoConverter.STOP_TRIP_ACTION) && intent.getExtras() != null) {
                    DiagnosticLogger.logDebugToFile(true, "CEFGS", "callbackServiceBroadcastReceiver.onReceive", "2. Stopping trip");
                    int terminationId = intent.getExtras().getInt("terminationId");
                    int terminationType = intent.getExtras().getInt("terminationType");
                    // Stored before stopTripRecording runs, because broadcastObjection reads this
                    // field.
                    objection = intent.getExtras().getInt("OBJECTION");

                    if (tripRecorder != null) {
                        // The recorder is told the termination type first, because
                        // stopTripRecording ends in cleanUp, which shuts the recorder down.
                        tripRecorder.stopRecording(terminationType);
                    }
                    stopTripRecording();
                }
            }
        };
        tripRecorder = new TripRecorder(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EventInfoConverter.STOP_TRIP_ACTION);
        DebugLog.safeRegisterReceiver(this, tripReceiver, intentFilter, true);

        if (tripRecorder != null) {
            // The location and timestamp are passed straight on, with null as the third argument.
            tripRecorder.startTrip(location, kernelFormDate, null);
        } else {
            TripEventCache.storeDeviceState(this);
            return false;
        }
        return true;
    }

    // Start Default Foreground
    private boolean startDefaultForeground(String contentTitle, String contentText) {
        boolean isForeground;
        try {
            String packageName = getPackageName();
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            PendingIntent contentIntent;

            // On Android 12 and later a PendingIntent must declare its mutability, so
            // FLAG_IMMUTABLE is added there; request code 1001 with FLAG_UPDATE_CURRENT reuses and
            // refreshes the same PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(this, 1001, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(this, 1001, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Builds the fallback notification on this helper's channel at default importance,
            // using the app's launcher icon and an intent that opens the app.
            NotificationHelper notificationHelper = new NotificationHelper(this, "COREENGINEFOREGROUNDSERVICE_ID",
                    "COREENGINEFOREGROUNDSERVICE_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            Notification notification = notificationHelper.buildNotification(contentTitle,
                    contentText, contentIntent, getApplicationInfo().icon).build();
            DiagnosticLogger.logDebugToFile(true, "CEFGS", "startDefaultForeground", "calling startForeground");
            // On Android 10 and later the location foreground-service type is declared with the
            // notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The same notification id is used here and in startForegroundNotification, so
                // each switch between states replaces the one notification instead of adding
                // another.
                startForeground(20180608, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(20180608, notification);
            }
            isForeground = true;
            // The notification's importance, turned into a string, is saved through
            // TripEventCache.setTripId after the service enters the foreground.
            String storedDeviceState = "" + DebugLog.getNotificationImportance(notification, this);
            TripEventCache.setTripId(this, storedDeviceState);
            DiagnosticLogger.logDebugTagged("CEFGS", "startDefaultForeground",
                    "Use PendingIntent done");
        } catch (Exception e) {
            // Any exception, such as the platform refusing startForeground, makes the method
            // report false.
            isForeground = false;
            DiagnosticLogger.logWithLevel(true, "CEFGS", "startDefaultForeground",
                    "Exception: " + e.getLocalizedMessage());
        }
        return isForeground;
    }

    /**
     * Asks the engine listener for a notification (state 2 for recording, any other value for
     * detection) and falls back to startDefaultForeground when there is no context, no listener,
     * or the listener returns null. Returns whether startForeground succeeded.
     */
    private boolean startForegroundNotification(String contentTitle, String contentText, int state) {
        boolean isForeground = false;
        Notification notification = null;

        if (CoreEngineManager.getContext() != null) {
            CoreEngineManager.ICoreEngineEventListener coreEngineEventListener = CoreEngineManager.getInstance().getCoreEngineEventListener();
            if (coreEngineEventListener != null) {
                if (state == 2) {
                    notification = coreEngineEventListener.onTripRecordingNotificationReceived();
                } else {
                    notification = coreEngineEventListener.onTripDetectionNotificationReceived();
                }

                if (notification != null) {
                    // Only a listener-supplied notification is checked here; the default one is
                    // built on the helper's default-importance channel.
                    DebugLog.checkNotificationImportance(notification, this);
                }
            }
        }
        // use default persistent notification if the listener provides none
        if (notification == null) {
            isForeground = startDefaultForeground(contentTitle, contentText);
        } else {
            try {
                DiagnosticLogger.logDebugTagged("CEFGS", "startForegroundNotification", "calling startForeground");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(20180608, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                } else {
                    startForeground(20180608, notification);
                }
                isForeground = true;
                String storedDeviceState = "" + DebugLog.getNotificationImportance(notification, this);
                TripEventCache.setTripId(this, storedDeviceState);
            } catch (Exception e) {
                isForeground = false;
                DiagnosticLogger.logTaggedWithData("CEFGS", "startForegroundNotification", "Exception: " + e.getLocalizedMessage());
            }
        }
        return isForeground;
    }

    /**
     * This method fetches application name as String
     * If name is not acquired it is set to Driving Engine Service
     */
    private String getNotificationTitle() {
        // An empty or null name falls back to the fixed service title used in the recording
        // notification.
        String appName = DebugLog.getApplicationName(CoreEngineForegroundService.this);
        if (TextUtils.isEmpty(appName)) {
            appName = "Driving Engine Service";
        }
        return appName;
    }

    private boolean stopTripRecording() {
        DiagnosticLogger.logDebug(Constants.statePrefix + "CEFGS", "stopTripRecording");
        try {
            // Unregistering a receiver that is not registered throws; that is caught and logged,
            // so the objection broadcast and cleanup below still run.
            CoreEngineForegroundService.this.unregisterReceiver(tripReceiver);
            tripReceiver = null;
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, Constants.statePrefix + "CEFGS", "stopTripRecording", "Exception : " + e.getLocalizedMessage());
        }
        // Broadcast before cleanUp so the objection goes out even if cleanup fails partway.
        broadcastObjection();

        cleanUp(); // Part of clean-up from here will also occur in service onDestroy()
        // Always returns true, whatever the unregister step did.
        return true;
    }

    /**
     * Start drive detection. No trip recording will occur unless this happens.
     */
    public void startDriveDetection() {
        // Without an engine context nothing happens and driveDetector keeps its previous value.
        if (CoreEngineManager.getContext() != null) {
            DiagnosticLogger.logDebugToFile(true, "CEFGS", "startDriveDetection", "start");
            // Each call creates a fresh detector and stores it in driveDetector in place of any
            // earlier one.
            driveDetector = new DriveDetector(CoreEngineForegroundService.this);
            driveDetector.startDriveDetection();
            CoreEngineManager.getInstance().getEngineMode();
        }
    }

    /**
     * Stop drive detection.
     */
    public void stopDriveDetection() {
        if (driveDetector != null) {
            DiagnosticLogger.logDebugToFile(true, "CEFGS", "stopDriveDetection", "calling stopDriveDetection");
            driveDetector.stopDriveDetection();
        }
        // Cleared whether or not a detector existed, so calling this twice, as onDestroy may after
        // an earlier stop, is harmless.
        driveDetector = null;
        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "CEFGS", "stopDriveDetection", "done");
    }

    /**
     * Takes the service out of the foreground state and removes the notification.
     */
    public void stopForegroundNotification() {
        DiagnosticLogger.logDebugToFile(true, "CEFGS", "stopForegroundNotification",
                "Foreground Notification is stopped with Timestamp - " + System.currentTimeMillis());
        // Saves the stop time under "notificationTs" before leaving the foreground.
        PreferenceHelper.putToPreference(getApplicationContext(), "notificationTs", System.currentTimeMillis());

        try {
            DiagnosticLogger.logWithLevel(true, "CEFGS", "stopForegroundNotification", "calling stopForeground");
            // Passing true also removes the notification.
            stopForeground(true);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "CEFGS", "stopForegroundNotification", "Exception: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onDestroy() {
        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "CEFGS", "onDestroy", "Foreground Service stopped");
        // After a stop-trip broadcast cleanUp has already run once; this second run repeats
        // stopForeground and the recorder shutdown.
        cleanUp();
        stopDriveDetection();
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        try {
            // System.gc only asks the runtime to collect; the trim level is used just for logging.
            System.gc();
            DiagnosticLogger.logDebugToFile(true, "CEFGS", "onTrimMemory", "System.gc() invoked: " + level);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "CEFGS", "onTrimMemory", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Set in startTripRecording and set to null once it has been unregistered in
     * stopTripRecording.
     */
    BroadcastReceiver tripReceiver;
}
