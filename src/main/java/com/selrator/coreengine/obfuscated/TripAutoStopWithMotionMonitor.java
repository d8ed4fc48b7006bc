/*
 * Ends an automotive trip when activity recognition reports enough confident on-foot activity
 * during a low-speed stretch. onEvent receives location samples. At or below the configured speed
 * threshold it registers an activity listener with ActivityDataManager, and above it unregisters
 * the listener and resets the counters. The listener counts walking, on-foot and running results
 * with confidence of at least 80. Once motionStopPointsRequired are counted and their integer
 * average is at least 75, it calls stop and then engineSettings.setRange(14, 0). Both thresholds
 * are read from the automotiveTripStop remote config at construction.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;

import com.selrator.coreengine.remoteconfig.beans.eventconfig.AutomotiveTripStopConfig;
import com.selrator.coreengine.sensors.ActivityDataManager;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Class represents the TripAutoStop Monitoring through Motion data
 */
public class TripAutoStopWithMotionMonitor extends FilteredEventFeature {
    /**
     * Tracks whether the activity listener is registered. Low-speed samples do not register it
     * again, and high-speed samples unregister it only once.
     */
    private boolean activityRecognitionActive = false;

    /**
     * Count and confidence sum of qualifying results since the listener was last registered. Both
     * are cleared whenever recognition stops.
     */
    private int activityCount = 0;

    private int aggregateConfidence = 0;

    private final int motionStopPointsRequired;
    private final float motionStopSpeedThreshold;

    public TripAutoStopWithMotionMonitor(Context context, TripDataSource tripDataSource) {
        super(context, tripDataSource);
        // Values are copied into final fields here, so a later remote config change does not reach
        // an existing monitor.
        AutomotiveTripStopConfig automotiveTripStopCfg = RemoteConfig.getConfigOrNew("automotiveTripStop", AutomotiveTripStopConfig.class);
        this.motionStopPointsRequired = automotiveTripStopCfg.getMotionStopPointsRequired();
        this.motionStopSpeedThreshold = automotiveTripStopCfg.getMotionStopSpeedMPH();
    }

    private final ActivityDataManager.ActivityUpdateListener
            activityUpdateListener = new ActivityDataManager.ActivityUpdateListener() {

        @Override
        public void onActivityResult(ActivityRecognitionResult result) {

            DetectedActivity detectedActivity = result.getMostProbableActivity();
            int activityType = result.getMostProbableActivity().getType();
            int confidence = result.getMostProbableActivity().getConfidence();
            if (DebugLog.isLoggingEnabled()) {
                TripDataLogger.appendMotionData(result);
            }
            DiagnosticLogger.logDebug("TASM_MNTR", "activityUpdateListener : Detected Activity : "
                    + DebugLog.getActivityName(activityType) + " Confidence : " + detectedActivity.getConfidence());
            // Results in a vehicle or below 80 confidence are ignored. Still or other non-vehicle
            // types at 80 or above fall to the default branch and neither count nor reset the
            // totals.
            if (activityType != DetectedActivity.IN_VEHICLE && confidence >= 80) {

                DiagnosticLogger.logDebug("TASM_MNTR", "activityUpdateListener : Detected Activity : "
                        + DebugLog.getActivityName(activityType) + " Confidence : " + detectedActivity.getConfidence());
                switch (activityType) {
                    case DetectedActivity.WALKING:
                    case DetectedActivity.ON_FOOT:
                    case DetectedActivity.RUNNING:
                        activityCount++;
                        aggregateConfidence = aggregateConfidence + confidence;
                        DiagnosticLogger.logDebug("TASM_MNTR", "activityUpdateListener : Current aggregate activityCount : " + activityCount + ",  Current aggregate Confidence : " + aggregateConfidence);
                        // Example with motionStopPointsRequired of 3: walking 85, running 90 and
                        // on foot 82 give count 3 and sum 257, an average of 85, so the trip
                        // stops.
                        if (activityCount >= motionStopPointsRequired) {
                            // If the average non-vehicular activity confidence is at least 75%, stop the trip.
                            if (aggregateConfidence / activityCount >= 75) {
                                DiagnosticLogger.logDebugToFile(true, "TASM_MNTR", "", "Stopping trip, Type: " + activityType + ", : " + confidence);
                                // stop unregisters the listener and clears the counters before
                                // setRange(14, 0) is applied.
                                stop();
                                engineSettings.setRange(14, 0);
                            } else {
                                DiagnosticLogger.logDebugToFile(true, "TASM_MNTR", "", "NOT Stopping trip, Type: " + activityType + ", : " + confidence);
                            }
                        }
                        break;
                    default:
                        DiagnosticLogger.logDebugTagged("TASM_MNTR", "activityUpdateListener", "default case");
                        break;
                }
            }
        }
    };

    private void startActivityRecognition() {
        DiagnosticLogger.logDebugToFile(true, "TASM_MNTR", "startActivityRecognition", "Timestamp -" + System.currentTimeMillis());
        ActivityDataManager.getInstance(context).registerListener(activityUpdateListener, DeliveryMode.CALLBACK);
    }

    @Override
    public void start() {
        super.start();
        String logToFile = "TripAutoStopWithMotionMonitor started : " + System.currentTimeMillis();
        DiagnosticLogger.logDebugToFile(true, "TASM_MNTR", "start", logToFile);
    }

    @Override
    public void stop() {
        super.stop();
        String logToFile = "TripAutoStopWithMotionMonitor stopped ";
        DiagnosticLogger.logDebugToFile(true, "TASM_MNTR", "stop", logToFile);
        activityRecognitionActive = false;
        stopActivityRecognition();
    }

    @Override
    public void onEvent(LocationSample2 locationSample) {
        float speed = 0f;
        // A missing sample speed counts as 0, so with a non-negative threshold it starts or keeps
        // recognition.
        if (locationSample != null && locationSample.getSpeed() != null) {
            speed = locationSample.getSpeed();
        }
        String logToFile = "Speed below Threshold - " + locationSample.getSpeed();
        DiagnosticLogger.logDebugToFile(true, "TASM_MNTR", "onGpsUpdate", logToFile);

        // Run activity recognition while the speed is at or below the threshold
        if (speed <= motionStopSpeedThreshold) {
            // Example with a threshold of 5: a sample at 3 starts recognition once, and further
            // slow samples only log. A sample at 12 unregisters the listener and drops any counts
            // gathered so far.
            if (activityRecognitionActive == false) {
                logToFile = "Speed below Threshold - Starting Activity Recognition for tripStop";
                DiagnosticLogger.logDebugToFile(true, "TASM_MNTR", "onGpsUpdate", logToFile);
                startActivityRecognition();
                activityRecognitionActive = true;
            } else {
                logToFile = "Speed below Threshold - Activity Recognition already in progress";
                DiagnosticLogger.logDebugToFile(true, "TASM_MNTR", "onGpsUpdate", logToFile);
            }
        } else {
            if (activityRecognitionActive == true) {
                logToFile = "Speed above Threshold - Stopping Activity Recognition , Speed - " + locationSample.getSpeed();
                DiagnosticLogger.logDebugToFile(true, "TASM_MNTR", "onGpsUpdate", logToFile);
                stopActivityRecognition();
                activityRecognitionActive = false;
            }
        }
    }

    private void stopActivityRecognition() {
        // Counters are reset here so each low-speed stretch is judged only on its own results.
        activityCount = 0;
        aggregateConfidence = 0;
        DiagnosticLogger.logDebugToFile(true, "TASM_MNTR", "stopActivityRecognition", "Timestamp -" + System.currentTimeMillis());
        ActivityDataManager.getInstance(context).unregisterListener(activityUpdateListener, DeliveryMode.CALLBACK);
    }
}
