/*
 * Decides from activity-recognition results whether a drive has ended. Each accepted result that
 * is still, on foot, running or walking with confidence of at least 60 adds to a running count and
 * confidence sum kept across calls. Once three or more are counted and their integer average
 * reaches 80, it records an end time through TripEventCache and returns true. Results arriving
 * sooner than the configured interval after the last accepted one are dropped.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

public class DriveStopActivityChecker extends BaseDriveDetector<ActivityRecognitionResult> {

    private int nonDrivingCount = 0;
    private int nonDrivingConfidenceSum = 0;
    /**
     * Time of the last accepted result. Results closer to it than the interval are rejected
     * without moving it, so the gap is always measured from the last accepted result.
     */
    private long lastUpdateTime = 0;

    @Override
    public Intent getIntent(){
        // A new intent carrying this action is built on each call.
        Intent intent = new Intent(DriveDetectionManager.FALSE_ACTIVITY_RECOGNITION_ACTION);
        return intent;
    }

    @Override
    public boolean detect(ActivityRecognitionResult activityRecognitionResult) {
        int activityType = activityRecognitionResult.getMostProbableActivity().getType();
        int confidence = activityRecognitionResult.getMostProbableActivity().getConfidence();
        long lastActivityUpdateIntervalTime = Constants.Intervals.intervalMs;
        if ((activityRecognitionResult.getTime() - lastUpdateTime) < lastActivityUpdateIntervalTime) {
            DiagnosticLogger.logDebug("NDAP",
                    "Ignoring early activity update, time diff = "
                            + (activityRecognitionResult.getTime() - lastUpdateTime)
                            + " Update interval threshold = " + lastActivityUpdateIntervalTime);
            return false;
        }

        lastUpdateTime = activityRecognitionResult.getTime();
        int TRIP_END_MIN_ACTIVITY_CONFIDENCE_THRESHOLD = 60;
        int TRIP_END_AVERAGE_NON_DRIVING_ACTIVITY_CONFIDENCE_THRESHOLD = 80;
        int TRIP_END_MIN_COUNT_FOR_AVERAGE_NON_DRIVING_ACTIVITY_CHECK = 3;
        if (activityType == DetectedActivity.STILL ||
                activityType == DetectedActivity.ON_FOOT ||
                activityType == DetectedActivity.RUNNING ||
                activityType == DetectedActivity.WALKING) {

            DiagnosticLogger.logDebug("NDAP",
                    "Activity type and confidence " + activityType + " : " + confidence);

            if (confidence >= TRIP_END_MIN_ACTIVITY_CONFIDENCE_THRESHOLD) {
                nonDrivingCount++;
                nonDrivingConfidenceSum = nonDrivingConfidenceSum + confidence;
                if (nonDrivingCount >= TRIP_END_MIN_COUNT_FOR_AVERAGE_NON_DRIVING_ACTIVITY_CHECK) {

                    // Example: confidences 65, 85 and 90 give a sum of 240 over count 3, an
                    // integer average of 80, so the check passes. With 60, 70 and 90 the average
                    // is 73, so it returns false and the totals are kept for the next call.
                    int average = nonDrivingConfidenceSum / nonDrivingCount;
                    if (average >= TRIP_END_AVERAGE_NON_DRIVING_ACTIVITY_CONFIDENCE_THRESHOLD) {
                        String logToFile = "Stopping drive detection as the average confidence of " + nonDrivingCount
                                + " non driving activity is " + average;
                        DiagnosticLogger.logDebugToFile(true, "NDAP", "shouldStopDriveDetection", logToFile);
                        TripEventCache.recordEndTime(context, "NDAP");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public DriveStopActivityChecker(Context context) {
        super(context);
    }
}
