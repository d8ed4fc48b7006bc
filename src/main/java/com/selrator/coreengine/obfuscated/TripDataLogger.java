/*
 * Appends one CSV row per event to per-type log files: device locations, geofence transitions,
 * activity-recognition confidences and activity transitions. Each method returns early when its
 * input or the CoreEngineManager context is null. If the target file does not exist yet, it first
 * writes a header row. It then appends the row through the FileManager for that path on the logger
 * executor. Exceptions are logged and not rethrown, so a failed write does not interrupt the
 * caller.
 */
package com.selrator.coreengine.obfuscated;

import com.selrator.coreengine.driving.CoreEngineManager;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.DetectedActivity;

import java.io.File;

public class TripDataLogger {
    /**
     * Appends the location data to a file
     *
     * @param locationSample The location data to append
     */
    public static void appendLocationData(LocationSample2 locationSample) {
        try {
            // Nothing is written without a sample or an initialized engine context.
            if (locationSample == null || CoreEngineManager.getContext() == null) {
                return;
            }

            String filePath = FileNames.getLocationPath();
            // A null path means no location file is available, so the sample is dropped.
            if (filePath == null) return;

            final File logFile = new File(filePath);

            // The header is written only when the file is absent, so a file that exists but is
            // empty gets no header.
            if (!logFile.exists()) {
                String header = "timestamp,altitude,course,horizontalAccuracy,latitude,longitude,rawSpeed" + "\n";
                FileManager.getInstance(filePath, ExecutorProvider.getLoggerExecutor()).writeToFile(header, true);
            }

            // All values come from the wrapped Location. The timestamp is that location's own fix
            // time, formatted with a date pattern that includes a zone offset, not the time of
            // logging.
            StringBuilder entry = new StringBuilder();
            entry.append(DebugLog.formatTimeW3C(locationSample.getLocation().getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); // field timestamp
            entry.append(",");
            entry.append(locationSample.getLocation().getAltitude()); // field altitude
            entry.append(",");
            entry.append(locationSample.getLocation().getBearing()); // field course
            entry.append(",");
            entry.append(locationSample.getLocation().getAccuracy()); // field horizontalAccuracy
            entry.append(",");
            entry.append(locationSample.getLocation().getLatitude()); // field latitude
            entry.append(",");
            entry.append(locationSample.getLocation().getLongitude()); // field longitude
            entry.append(",");
            entry.append(locationSample.getLocation().getSpeed()); // field rawSpeed
            entry.append("\n");

            FileManager.getInstance(filePath, ExecutorProvider.getLoggerExecutor()).writeToFile(entry.toString(), true);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "MD_H", "appendLocationData", "Exception" + e.getLocalizedMessage());
        }
    }

    /**
     * Appends geofence data to a file
     *
     * @param locationSample The location data for geo-fence event
     * @param transition     The transition type for geo-fence event
     */
    public static void appendGeofenceData(LocationSample2 locationSample, int transition) {
        try {

            if (locationSample == null || CoreEngineManager.getContext() == null) {
                return;
            }

            String filePath = FileNames.getGeofencePath();
            final File logFile = new File(filePath);
            if (!logFile.exists()) {
                String header = "systemTime,locationTime,transition,latitude,longitude,horizontalAccuracy" + "\n";
                FileManager.getInstance(filePath, ExecutorProvider.getLoggerExecutor()).writeToFile(header, true);
            }

            // Each row records two times: the current clock when it is logged, and the sample's
            // sensor time. Both use the same pattern, and the transition is written as the raw
            // integer passed in.
            StringBuilder entry = new StringBuilder();
            entry.append(DebugLog.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); // field systemTime
            entry.append(",");
            entry.append(DebugLog.formatTimeW3C(locationSample.getSensorTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); // field locationTime
            entry.append(",");
            entry.append(transition); // field transition
            entry.append(",");
            entry.append(locationSample.getLatitude()); // field latitude
            entry.append(",");
            entry.append(locationSample.getLongitude()); // field longitude
            entry.append(",");
            entry.append(locationSample.getAccuracy()); // field horizontalAccuracy
            entry.append("\n");
            FileManager.getInstance(filePath, ExecutorProvider.getLoggerExecutor()).writeToFile(entry.toString(), true);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "MD_H", "appendGeofenceData", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Appends the Motion data to a file
     *
     * @param result The resulting data
     */
    public static void appendMotionData(ActivityRecognitionResult result) {

        try {
            if (result == null || CoreEngineManager.getContext() == null) {
                return;
            }

            String filePath = FileNames.getMotionPath();
            if (filePath == null) return;

            final File logFile = new File(filePath);

            if (!logFile.exists()) {
                String header = "timestamp,IN_VEHICLE,ON_BICYCLE,ON_FOOT,STILL,UNKNOWN,TILTING,WALKING,RUNNING" + "\n";
                FileManager.getInstance(filePath, ExecutorProvider.getLoggerExecutor()).writeToFile(header, false);
            }

            StringBuilder entry = new StringBuilder();
            // The timestamp is the recognition result's own time, not the logging time; each later
            // column is the confidence that the result reports for that activity.
            entry.append(DebugLog.formatTimeW3C(result.getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")); // field timestamp
            entry.append(",");
            entry.append(result.getActivityConfidence(DetectedActivity.IN_VEHICLE)); // field IN_VEHICLE
            entry.append(",");
            entry.append(result.getActivityConfidence(DetectedActivity.ON_BICYCLE)); // filed ON_BICYCLE
            entry.append(",");
            entry.append(result.getActivityConfidence(DetectedActivity.ON_FOOT)); // filed ON_FOOT
            entry.append(",");
            entry.append(result.getActivityConfidence(DetectedActivity.STILL)); // filed STILL
            entry.append(",");
            entry.append(result.getActivityConfidence(DetectedActivity.UNKNOWN)); // field UNKNOWN
            entry.append(",");
            entry.append(result.getActivityConfidence(5)); // field TILTING
            entry.append(",");
            entry.append(result.getActivityConfidence(DetectedActivity.WALKING)); // field WALKING
            entry.append(",");
            entry.append(result.getActivityConfidence(DetectedActivity.RUNNING)); // field RUNNING
            entry.append("\n");

            FileManager.getInstance(filePath, ExecutorProvider.getLoggerExecutor()).writeToFile(entry.toString(), true);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "MD_H", "appendMotionData", "Exception" + e.getLocalizedMessage());
        }
    }

    /**
     * Appends the Transition data to a file
     *
     * @param event The resulting data
     */
    public static void appendTransitionData(ActivityTransitionEvent event) {

        try {
            if (event == null || CoreEngineManager.getContext() == null) return;

            String filePath = FileNames.getTransitionPath();

            if (filePath == null) return;

            File logFile = new File(filePath);
            if (!logFile.exists()) {
                String header = "timestamp,ActivityType,TransitionType,ElapsedRealTimeNanos" + "\n";
                FileManager.getInstance(filePath, ExecutorProvider.getLoggerExecutor()).writeToFile(header, true);
            }

            StringBuilder entry = new StringBuilder();
            // Only the first column is written field by field. The rest of the row is the event's
            // toString() text, so the remaining columns follow that text rather than being built
            // separately to match the header names.
            entry.append(DebugLog.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
            entry.append(",");
            entry.append(event.toString());
            entry.append("\n");

            FileManager.getInstance(filePath, ExecutorProvider.getLoggerExecutor()).writeToFile(entry.toString(), true);

        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "MD_H", "appendTransitionData", "Exception" + e.getLocalizedMessage());
        }
    }


}
