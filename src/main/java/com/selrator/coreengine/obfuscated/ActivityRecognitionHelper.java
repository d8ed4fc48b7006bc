/*
 * Decides from activity-recognition results when the device is in a vehicle, then stops listening
 * and notifies a DrivingCallback. startRecognition registers the inner ActivityUpdateHandler with
 * ActivityDataManager, while startFallbackRecognition instead attaches the same handler to a
 * MockTripProvider. The handler moves each result onto a named executor and drops it unless the
 * helper is started, has no objection and holds location permission. It detects driving from a
 * single IN_VEHICLE reading at confidence 75 or more, or from an average of at least 65 over
 * recent IN_VEHICLE readings. A detection runs endTrip, which unregisters, clears the history,
 * stores a pending event and calls onDrivingEnded.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Pair;

import com.selrator.coreengine.beans.CoreEngineEventInfo;
import com.selrator.coreengine.sensors.ActivityDataManager;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ActivityRecognitionHelper {
    /**
     * True from a start call until stopRecognition. handleActivityResult drops every result while
     * it is false, and startRecognition checks it so the listener is registered only once per
     * start/stop cycle.
     */
    private boolean started;
    /**
     * While true, results are discarded before any processing, but recognition stays registered
     * and started.
     */
    private boolean hasObjection;
    private final Context context;
    /**
     * Wall-clock time of the last IN_VEHICLE result that reached the averaging path. It stays zero
     * until then, which disables the two-minute staleness check for the first reading.
     */
    private long lastProcessedTime = 0;
    /**
     * Holds (type, confidence) pairs that are added only for IN_VEHICLE results with confidence of
     * 50 or more, so every entry passes the type check in the averaging loop. It is cleared on a
     * gap over two minutes, on detection and on fallback start.
     */
    private final List<Pair<Integer, Integer>> confidenceHistory = new ArrayList<>();
    private final DrivingCallback drivingCallback;
    /**
     * The same handler instance must reach both registerListener and unregisterListener, so it is
     * created once together with the helper.
     */
    private final ActivityDataManager.ActivityUpdateListener activityUpdateHandler = new ActivityUpdateHandler();
    private MockTripProvider mockTripProvider;

    public void startRecognition() {
        if (!started) {
            DiagnosticLogger.logDebugToFile(true, "AD_H", "startActivityRecognition", "Activity Recognition Helper : Started Activity Recognition");
            ActivityDataManager.getInstance(context).registerListener(activityUpdateHandler, DeliveryMode.BROADCAST);
            started = true;
        } else {
            DiagnosticLogger.logDebugToFile(true, "AD_H", "startActivityRecognition", "Do nothing, it has already started");
        }
    }

    /**
     * Unlike startRecognition, this registers nothing with ActivityDataManager and ignores the
     * started check, so results come only from the MockTripProvider. A later stopRecognition still
     * calls unregisterListener because started is now true.
     */
    public void startFallbackRecognition() {
        confidenceHistory.clear();
        started = true;
        mockTripProvider = new MockTripProvider(context);
        mockTripProvider.setActivityListener(activityUpdateHandler);
    }

    public void stopRecognition() {
        if (started) {
            DiagnosticLogger.logDebugToFile(true, "AD_H", "stopActivityRecognition", "Stopped Recognition");
            ActivityDataManager.getInstance(context).unregisterListener(activityUpdateHandler, DeliveryMode.BROADCAST);
        } else {
            DiagnosticLogger.logDebugToFile(true, "AD_H", "stopActivityRecognition", "Recognition has already stopped");
        }
        // The provider is stopped and its reference dropped only when it reports running.
        // Otherwise the reference is kept until the next fallback start replaces it.
        if (mockTripProvider != null && mockTripProvider.isRunning()) {
            mockTripProvider.stopFeeding();
            mockTripProvider = null;
        }
        started = false;
    }

    /**
     * Both detection paths call this. Stopping first makes any result still queued on the executor
     * fail the started check. Without a callback, recognition still stops, but no pending event is
     * stored.
     */
    private void endTrip(int confidence) {
        stopRecognition();
        confidenceHistory.clear();
        if (drivingCallback != null) {
            // The pending event with report mode A is stored before onDrivingEnded runs.
            TripEventCache.setPendingEvent(confidence, Constants.ReportMode.A.name());
            drivingCallback.onDrivingEnded();
        }
    }

    /**
     * Builds a zero-length wake-up event whose start and end share one timestamp, with every
     * measurement field set to -1 and confidence set to 1.
     */
    private void recordDrivingEvent(Context context) {
        CoreEngineEventInfo event = new CoreEngineEventInfo();
        event.setEventType(551);

        long currentTime = System.currentTimeMillis();
        String formattedTime = DebugLog.formatTimeW3C(currentTime, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        event.setStartDateTime(new Date(currentTime));
        event.setEventStartTime(formattedTime);
        event.setEndDateTime(new Date(currentTime));
        event.setEventEndTime(formattedTime);
        event.setGpsStrength(-1);
        event.setSensorType(-1);
        event.setSampleSpeed(-1.0F);
        event.setSpeedChange(-1.0);
        event.setMilesDriven(-1.0);
        event.setEventDuration(-1.0);
        event.setEventConfidence(1.0F);
        event.setEventId(DebugLog.generateUniqueId());

        // The stored list is copied into a new LinkedList, extended and written back whole, so
        // DataStore keeps every earlier wake-up event alongside the new one.
        List<CoreEngineEventInfo> events = new LinkedList<>(DataStore.getActivityWakeupEvents(context));
        events.add(event);
        DataStore.setActivityWakeupEvents(context, events);

    }

    public void setHasObjection(boolean hasObjection) {
        this.hasObjection = hasObjection;
    }

    public boolean isStarted() {
        return started;
    }

    public ActivityRecognitionHelper(Context context, DrivingCallback drivingCallback) {
        this.context = context;
        this.drivingCallback = drivingCallback;
    }

    public interface DrivingCallback {
        void onDrivingEnded();
    }

    public final class ActivityUpdateHandler implements ActivityDataManager.ActivityUpdateListener {
        private boolean isDrivingActivity(int type) {
            return type == DetectedActivity.IN_VEHICLE;
        }

        @Override
        public void onActivityResult(final ActivityRecognitionResult result) {
                // Processing leaves the delivering thread and runs on the executor named
                // ActivityDetection, so all checks and state changes for a result happen there.
                ExecutorProvider.getExecutor("ActivityDetection").execute(() -> handleActivityResult(result));
        }

        private void handleActivityResult(ActivityRecognitionResult result) {
            // The started check matters because results can still be queued on the executor after
            // stopRecognition or endTrip has run.
            if (hasObjection || result == null || !started) {
                DiagnosticLogger.logDebugToFile(true, "AD_H", "ActivityDetectionReceiver::onActivityUpdate", "HasObjection or !IsStarted; don't process.");
                return;
            }
            // Without location permission the result is neither processed nor appended to the
            // motion log.
            if (DebugLog.hasLocationPermissions()) {
                processRecognisedActivity(result);
                if (DebugLog.isLoggingEnabled()) {
                    TripDataLogger.appendMotionData(result);
                }
            } else {
                DiagnosticLogger.logDebugToFile(true, "AD_H", "ActivityDetectionReceiver::onActivityUpdate", "No Location permissions; don't process.");
            }
        }

        private void processRecognisedActivity(ActivityRecognitionResult result) {
            DetectedActivity mostProbableActivity = result.getMostProbableActivity();
            Pair<Integer, Integer> activityConfidence = null;

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // A driving activity with high confidence is reported right away
            DiagnosticLogger.logDebugTagged("AD_H", "processRecognisedActivity", "Start motion activity updates to start trip");

            // Only IN_VEHICLE results take part in detection. Every other type falls through to
            // the final log line.
            if (isDrivingActivity(mostProbableActivity.getType())) {
                activityConfidence = new Pair<>(mostProbableActivity.getType(), mostProbableActivity.getConfidence());
                // A single reading at confidence 75 or more ends the trip at once, without
                // consulting the averaging history.
                if (mostProbableActivity.getType() == DetectedActivity.IN_VEHICLE && mostProbableActivity.getConfidence() >= 75) {

                    DiagnosticLogger.logDebugToFile(true, "AD_H", "processRecognisedActivity", "Driving activity detected: Confidence=" + mostProbableActivity.getConfidence());

                    // When both the target and the device SDK are 31 or newer and battery
                    // optimization is active for the app, the strong reading is dropped outright:
                    // no event is recorded, endTrip is not called and the reading is not averaged.
                    if (DebugLog.getTargetSdkVersion(context) >= 31 && Build.VERSION.SDK_INT >= 31 && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                        DiagnosticLogger.logDebugTagged("AD_H", "processRecognisedActivity", "Ignore --- Target SDK = " + DebugLog.getTargetSdkVersion(context) + "; Device SDK = " + Build.VERSION.SDK_INT + " and BatteryOptimization = " + BatteryChecker.getBatteryOptimizationStatus(context));
                        return;
                    }

                    DebugLog.handleUserFriendlyLog("ActivityDetectionHelper Driving activity detected with IN_VEHICLE confidence " + mostProbableActivity.getConfidence(), context);

                    // The wake-up event is persisted before endTrip stops recognition and fires
                    // the callback.
                    recordDrivingEvent(context);

                    endTrip(mostProbableActivity.getConfidence());
                    return;
                }
            }

            if (activityConfidence != null) {
                long timeDifference = System.currentTimeMillis() - lastProcessedTime;
                // A gap of more than two minutes since the last processed reading discards the
                // history, so readings at 0 s and 150 s never average together.
                if (lastProcessedTime != 0 && timeDifference > 2 * 60 * 1000) { // 2 minutes in milliseconds
                    confidenceHistory.clear();
                }
                // Readings under 50 are not stored, but they still refresh lastProcessedTime
                // below.
                if (mostProbableActivity.getConfidence() >= 50) {
                    confidenceHistory.add(activityConfidence);
                    int confidenceSum = 0;
                    int count = 0;
                    // Walks from newest to oldest and tests the running average from the second
                    // entry on, returning at the first average of 65 or more. Integer division
                    // truncates: 70 then 60 gives 130 / 2 = 65 and detects, while 65 then 64 gives
                    // 129 / 2 = 64, so the loop moves on to older entries.
                    for (int i = confidenceHistory.size() - 1; i >= 0; i--) {
                        Pair<Integer, Integer> activityConfidenceItem = confidenceHistory.get(i);
                        if (activityConfidenceItem.first == DetectedActivity.IN_VEHICLE) {
                            confidenceSum += activityConfidenceItem.second;
                            count++;
                            if (count >= 2) {
                                int confidenceAvg = confidenceSum / count;
                                if (confidenceAvg >= 65) {
                                    // Below SDK 31 a detection clears the history and ends the
                                    // trip. From 31 on, the average is only logged. In both cases
                                    // the method returns without refreshing lastProcessedTime.
                                    if (Build.VERSION.SDK_INT < 31) {
                                        if (mockTripProvider != null && mockTripProvider.isRunning())
                                            DebugLog.handleUserFriendlyLog("Driving activity detected. \n", context);
                                        DiagnosticLogger.logDebugToFile(true, "AD_H", "processRecognisedActivity", "Driving activity detected: confidenceAvg=" + confidenceAvg);

                                        confidenceHistory.clear();
                                        endTrip(confidenceAvg);
                                    } else {
                                        DiagnosticLogger.logDebugTagged("AD_H", "processRecognisedActivity", "Ignore. Device SDK is " + Build.VERSION.SDK_INT);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }

                // Only IN_VEHICLE results reach this line, so the staleness clock measures gaps
                // between vehicle readings only.
                lastProcessedTime = System.currentTimeMillis();
            }
            // Every result that did not end in a return is logged with its activity name and
            // confidence.
            String activity = DebugLog.getActivityName(mostProbableActivity.getType());
            DiagnosticLogger.logDebugToFile(true, "AD_H", "processRecognisedActivity", "Detected Activity : " + activity + " Confidence : " + mostProbableActivity.getConfidence());
        }
    }
}
