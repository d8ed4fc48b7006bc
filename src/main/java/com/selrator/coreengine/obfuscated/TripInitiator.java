/*
 * Coordinates how the start of a trip is found. Activity recognition and activity-transition
 * detection watch for driving, and a geofence can run alongside them. Any of these hands off to
 * DriveDetectionManager, which reports back through mDriveDetectionListener. startTripInitiator
 * stores the DriveDetectedListener and starts recognition. Each detection path stops the other
 * watchers and the geofence before starting drive detection. A false detection re-arms recognition
 * and the geofence, while a confirmed drive goes once to the stored listener.
 */
package com.selrator.coreengine.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Build;

import com.selrator.coreengine.constants.CoreEngineMode;
import com.selrator.coreengine.driving.CoreEngineForegroundService;
import com.selrator.coreengine.driving.CoreEngineManager;
import com.selrator.coreengine.tripinitiator.geofence.GeofenceHelper;
import com.selrator.coreengine.tripinitiator.geofence.GeofenceStatusUtils;

public class TripInitiator {
    /**
     * Set by startTripInitiator or startSimulation, and cleared after one delivered drive or by
     * stopTripInitiator(true). Each start therefore delivers at most one drive.
     */
    private DriveDetectedListener driveDetectedListener;

    private void stopTransitionDetection() {
        ActivityTransitionDetector activityTransitionDetector = this.transitionHelper;
        if (activityTransitionDetector != null) {
            activityTransitionDetector.stopDetection();
        }
    }

    /**
     * Reflects the helper's own started flag, and gives false without a helper.
     */
    public boolean isGeofenceActive() {
        GeofenceHelper helper = this.geofenceHelper;
        if (helper != null) {
            return helper.hasStarted();
        }
        return false;
    }

    /**
     * Registered only in startGeofenceHelper, with a filter for TRANSITION_ENTER,
     * TRANSITION_EXIT and GEOFENCE_ERROR.
     */
    BroadcastReceiver geofenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An exit goes through startDriveDetectionOnGeofenceExit, which checks the geofence
            // feature flag again before stopping the watchers.
            if (intent.getAction().equals("TRANSITION_EXIT")) {
                DebugLog.handleUserFriendlyLog("Geofence transition exit found and starting drive detection \n", context);
                DiagnosticLogger.logDebugToFile(true, "TI", "geofenceTransitionReceiver.onReceive", "Driving Activity Detected. Geo fence transition exit found and starting drive detection");
                TripInitiator.this.startDriveDetectionOnGeofenceExit();
            } else if (intent.getAction().equals("TRANSITION_ENTER")) {
                // Enter and error events only cancel the helper's timer; the receiver stays
                // registered and no detection starts.
                TripInitiator.this.geofenceHelper.stopTimer();
                DebugLog.handleUserFriendlyLog("Geo fence transition enter found, cancelled timer \n", context);
                DiagnosticLogger.logDebugToFile(true, "TI", "geofenceTransitionReceiver.onReceive", "Geo fence transition enter found, cancelled timer");
            } else if (intent.getAction().equals("GEOFENCE_ERROR")) {
                TripInitiator.this.geofenceHelper.stopTimer();
                DebugLog.handleUserFriendlyLog("Geofence event has error, cancelled timer \n", context);
                DiagnosticLogger.logWithLevel(true, "TI", "geofenceTransitionReceiver.onReceive", "Geofence event has error, cancelled timer");
            }
        }
    };

    private Context mContext;
    /**
     * Created once in the constructor; getTripInitMode and startGeofenceHelper read its started
     * flag.
     */
    private GeofenceHelper geofenceHelper;
    private ActivityRecognitionHelper mActivityHelper;
    private DriveDetectionManager mDriveDetectionHelper;
    /**
     * Receives the outcome of drive detection: either a rejected detection or a confirmed drive.
     */
    private final DriveDetectionManager.DriveDetectionListener mDriveDetectionListener = new DriveDetectionManager.DriveDetectionListener() {
        @Override
        public void onFalseActivityRecognition2(long timestamp, Location location) {
            DebugLog.handleUserFriendlyLog("onFalseActivityRecognition called", TripInitiator.this.mContext);
            // A rejected detection ends the cached trip. It then restarts recognition and the
            // geofence so that the next trip start can still be caught, passing the last processed
            // location to the geofence when one exists.
            TripEventCache.finishTrip(TripInitiator.this.mContext);
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "TI", "onFalseActivityRecognition", "AeroplaneSpeed is not Enabled - Restarting Activity Recognition");
            TripInitiator.this.startActivityRecognition();
            if (location != null) {
                TripInitiator tripInitiator = TripInitiator.this;
                tripInitiator.startGeofenceHelper(new LocationSample2(tripInitiator.mContext, location, null));
            } else {
                DiagnosticLogger.logDebugToFile(true, "TI", "onFalseActivityRecognition", "lastProcessedLocation is null");
                TripInitiator.this.startGeofenceHelper((LocationSample2) null);
            }
            // Clears the simulation flag that startSimulation set.
            MockTripConfig.getInstance().setStarted(false);
        }

        @Override
        public void onDriveDetected(Location location, long timestamp, CoreEngineForegroundService coreEngineForegroundService, ServiceConnection serviceConnection) {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "TI", "onDriveDetected", "Drive Detected");
            if (TripInitiator.this.driveDetectedListener != null) {
                TripInitiator.this.driveDetectedListener.onDriveDetected(location, timestamp, coreEngineForegroundService, serviceConnection);
                // Cleared after the first delivery, so later drives reach no listener until start
                // is called again.
                TripInitiator.this.driveDetectedListener = null;
            }
        }
    };
    /**
     * Activity recognition reports driving through this callback; it stops the transition detector
     * and the geofence, then starts drive detection.
     */
    private final ActivityRecognitionHelper.DrivingCallback mDrivingCallback = new ActivityRecognitionHelper.DrivingCallback() {
        @Override
        public void onDrivingEnded() {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "TI", "ActivityDetectionHelper::onDriveActivityDetected", "Driving Activity Detected");
            DebugLog.handleUserFriendlyLog("ActivityDetectionHelper found drive activity\n", TripInitiator.this.mContext);
            TripInitiator.this.stopTransitionDetection();
            TripInitiator.this.stopGeofenceHelper();
            TripInitiator.this.startDriveDetection();
        }
    };
    /**
     * Same hand-off for transitions: recognition and the geofence stop, and drive detection
     * starts.
     */
    private final ActivityTransitionDetector.ActivityTransitionCallback mTransitionCallback = new ActivityTransitionDetector.ActivityTransitionCallback() {
        @Override
        public void onDetected() {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "TI", "TransitionDetectionHelper::onDriveActivityDetected", "Driving Activity Detected");
            DebugLog.handleUserFriendlyLog("TransitionDetectionHelper found drive activity\n", TripInitiator.this.mContext);
            TripInitiator.this.stopActivityRecognition();
            TripInitiator.this.stopGeofenceHelper();
            TripInitiator.this.startDriveDetection();
        }
    };
    private ActivityTransitionDetector transitionHelper;

    public interface DriveDetectedListener {
        void onDriveDetected(Location location, long timestamp, CoreEngineForegroundService coreEngineForegroundService, ServiceConnection serviceConnection);
    }

    /**
     * Starts recognition only when the engine is not RECORDING and getTripInitMode() is 0;
     * otherwise it logs the reason. Exceptions are logged, not thrown.
     */
    private void startActivityRecognition() {
        String tag;
        String message;
        try {
            if (CoreEngineManager.getInstance().getEngineMode() != CoreEngineMode.RECORDING) {
                // Any nonzero mode blocks the start, for example mode 2 while drive detection
                // runs.
                if (getTripInitMode() != 0) {
                    tag = Constants.statePrefix + "TI";
                    message = "NOT starting Activity Recognition, as TripInitMode is + " + getTripInitMode();
                } else {
                    DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "TI", "startActivityRecognition", "start Activity Recognition");
                    this.mActivityHelper.startRecognition();
                    ActivityTransitionDetector activityTransitionDetector = this.transitionHelper;
                    // Recognition is started first; transition detection is added only if it is
                    // not already detecting.
                    if (activityTransitionDetector != null && !activityTransitionDetector.isDetecting()) {
                        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "TI", "startActivityRecognition", "start Activity Transition Detection");
                        this.transitionHelper.startDetection();
                        return;
                    }
                    return;
                }
            } else {
                tag = Constants.statePrefix + "TI";
                message = "NOT starting Activity Recognition,  EngineMode() == DEMEngineMode.ENGINE_MODE_DRIVING";
            }
            DiagnosticLogger.logDebugToFile(true, tag, "startActivityRecognition", message);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "TI", "startActivityRecognition()", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Unregistering comes first. If it throws, for example because the receiver is not registered,
     * the exception is logged and geofenceHelper.stop() is not reached.
     */
    private void stopGeofenceHelper() {
        try {
            if (this.geofenceHelper != null) {
                this.mContext.unregisterReceiver(this.geofenceReceiver);
                this.geofenceHelper.stop();
                DiagnosticLogger.logDebugToFile(true, "TI", "stopGeofenceHelper", "Geofence monitor stopped \n");
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "TI", "stopGeofenceHelper", "Exception " + e.getLocalizedMessage());
        }
    }

    /**
     * Builds the four helpers around this object's callbacks; nothing runs until a start method is
     * called.
     */
    public TripInitiator(Context context) {
        this.mContext = context;
        this.mActivityHelper = new ActivityRecognitionHelper(context, this.mDrivingCallback);
        this.mDriveDetectionHelper = new DriveDetectionManager(context, this.mDriveDetectionListener);
        this.transitionHelper = new ActivityTransitionDetector(context, this.mTransitionCallback);
        this.geofenceHelper = new GeofenceHelper(context);
    }

    private void stopActivityRecognition() {
        ActivityRecognitionHelper activityRecognitionHelper = this.mActivityHelper;
        if (activityRecognitionHelper != null) {
            activityRecognitionHelper.stopRecognition();
        }
    }

    /**
     * Gives 1 when the geofence and recognition both run, otherwise 2 when drive detection runs,
     * otherwise 0. For example, a started geofence with recognition stopped and drive detection
     * running gives 2.
     */
    public int getTripInitMode() {
        ActivityRecognitionHelper activityRecognitionHelper;
        if (this.geofenceHelper.hasStarted() && (activityRecognitionHelper = this.mActivityHelper) != null && activityRecognitionHelper.isStarted()) {
            return 1;
        }
        DriveDetectionManager driveDetectionManager = this.mDriveDetectionHelper;
        if (driveDetectionManager == null || !driveDetectionManager.isStarted()) {
            return 0;
        }
        return 2;
    }

    /**
     * Results come back through mDriveDetectionListener.
     */
    public void startDriveDetection() {
        if (this.mDriveDetectionHelper != null) {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "TI", "startDriveDetection", "");
            this.mDriveDetectionHelper.startDriveDetection();
            return;
        }
        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "TI", "startDriveDetection", "Do nothing, mDriveDetectionHelper is NULL...");
    }

    public void startDriveDetectionOnGeofenceExit() {
        // When the feature flag is off, an exit event is only logged and every watcher keeps
        // running.
        if (GeofenceStatusUtils.isGeofenceEnabled()) {
            stopGeofenceHelper();
            stopActivityRecognition();
            stopTransitionDetection();
            startDriveDetection();
            return;
        }
        DiagnosticLogger.logWithLevel(true, "TI", "startDriveDetectionOnGeofenceExit", "Cant start drive detection on geofence exit, as geofence feature disabled");
        DebugLog.handleUserFriendlyLog("Geofence is disabled, cant start drive detection", this.mContext);
    }

    /**
     * Marks MockTripConfig as started, then starts fallback recognition on API 30 and below, or
     * transition updates on 31 and above. onFalseActivityRecognition2 clears the flag again.
     */
    public void startSimulation(DriveDetectedListener listener) {
        this.driveDetectedListener = listener;
        if (this.mActivityHelper != null) {
            MockTripConfig.getInstance().setStarted(true);
            if (Build.VERSION.SDK_INT <= 30) {
                this.mActivityHelper.startFallbackRecognition();
            } else {
                this.transitionHelper.startTransitionUpdates();
            }
        } else {
            DiagnosticLogger.logDebugToFile(true, "TI", "startTripInitiatorInSimulation", "ActivityRecognitionHelper is NULL..");
        }
    }

    /**
     * Any nonzero objection sets the flag on both the recognition and transition helpers; 0 clears
     * it on both.
     */
    public void addObjection(int objection) {
        boolean hasObjection = true;
        if (this.mActivityHelper != null) {
            ActivityRecognitionHelper activityRecognitionHelper = this.mActivityHelper;
            if (objection == 0) {
                hasObjection = false;
            }
            activityRecognitionHelper.setHasObjection(hasObjection);
            ActivityTransitionDetector activityTransitionDetector = this.transitionHelper;
            if (objection == 0) {
                hasObjection = false;
            }
            activityTransitionDetector.setHasObjection(hasObjection);
            return;
        }
        DiagnosticLogger.logDebugToFile(true, "TI", "addObjection", "Cannot add objection as ActivityRecognitionHelper is NULL..");
    }

    /**
     * The checks run in this order: external sensor provider, location permission, RECORDING mode,
     * then the geofence feature flag.
     */
    public void startGeofenceHelper(LocationSample2 locationSample2) {
        if (PreferenceHelper.getFromPreference(this.mContext, "EXTERNAL_SENSOR_PROVIDER_SET", Boolean.FALSE).booleanValue()) {
            DiagnosticLogger.logDebugToFile(true, "TI", "startGeofenceMonitor", "Not supported for external sensor providers");
        } else if (DebugLog.hasLocationPermissions()) {
            if (CoreEngineManager.getInstance().getEngineMode() == CoreEngineMode.RECORDING) {
                DiagnosticLogger.logDebugToFile(true, "TI", "startGeofenceHelper", "Could not start, as Engine is in Driving mode");
            } else if (GeofenceStatusUtils.isGeofenceEnabled() || !GeofenceStatusUtils.hasEngineDrawnFirstGeofence(this.mContext)) {
                GeofenceHelper helper = this.geofenceHelper;
                if (helper != null) {
                    // A started helper means an add is already under way, and returning here also
                    // keeps geofenceReceiver from being registered twice.
                    if (helper.hasStarted()) {
                        DiagnosticLogger.logDebugToFile(true, "TI", "startGeofenceHelper", "add geofence is in progress");
                        return;
                    }
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("TRANSITION_ENTER");
                    intentFilter.addAction("TRANSITION_EXIT");
                    intentFilter.addAction("GEOFENCE_ERROR");
                    // Registering before start gives broadcasts from the new geofence a receiver.
                    DebugLog.safeRegisterReceiver(this.mContext, this.geofenceReceiver, intentFilter, true);
                    // A stored status of entered means a geofence already exists, so only the
                    // receiver is registered. Otherwise a new geofence is added from the given
                    // sample, which may be null.
                    if (!GeofenceStatusUtils.getGeofenceStatus(this.mContext).equalsIgnoreCase("entered")) {
                        DiagnosticLogger.logDebugToFile(true, "TI", "startGeofenceHelper", "GFH No active geofence found, adding new geofence");
                        DebugLog.handleUserFriendlyLog("No active geofence found, adding new geofence \n", this.mContext);
                        this.geofenceHelper.start(locationSample2);
                    } else {
                        DiagnosticLogger.logDebugToFile(true, "TI", "startGeofenceHelper", "GFH Active geofence is already added\n");
                        DebugLog.handleUserFriendlyLog("Active geofence is already added\n", this.mContext);
                    }
                } else {
                    DiagnosticLogger.logDebugToFile(true, "TI", "startGeofenceHelper", "Could not start, geofenceHelper is null");
                }
            } else {
                DiagnosticLogger.logDebugToFile(true, "TI", "startGeofenceHelper", "Geofence feature is disabled");
                DebugLog.handleUserFriendlyLog("Geofence feature is disabled \n", this.mContext);
            }
        } else {
            DiagnosticLogger.logDebugToFile(true, "TI", "startGeofenceHelper", "Cannot start Geofence helper, Location permission is missing\n");
            DebugLog.handleUserFriendlyLog("Cannot start Geofence helper, Location permission is missing\n", this.mContext);
        }
    }

    /**
     * The listener is stored before recognition starts, so a detection that follows can reach it.
     */
    public void startTripInitiator(DriveDetectedListener listener) {
        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "TI", "startTripInitiator", "TripInitMode " + getTripInitMode());
        this.driveDetectedListener = listener;
        startActivityRecognition();
    }

    /**
     * With false, recognition, transition detection, the geofence and the listener are left as
     * they are.
     */
    public void stopTripInitiator(boolean shouldStopActivityRecognition) {
        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "TI", "stopTripInitiator", "shouldStopActivityRecognition: " + shouldStopActivityRecognition);
        if (shouldStopActivityRecognition) {
            stopActivityRecognition();
            stopTransitionDetection();
            stopGeofenceHelper();
            this.driveDetectedListener = null;
        }
        DriveDetectionManager driveDetectionManager = this.mDriveDetectionHelper;
        // Drive detection is stopped in both cases whenever it is running.
        if (driveDetectionManager != null && driveDetectionManager.isStarted()) {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "TI", "stopDriveDetection()", "");
            this.mDriveDetectionHelper.stopDriveDetection();
        }
    }
}
