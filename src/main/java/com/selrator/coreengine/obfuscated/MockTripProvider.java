/*
 * Replays activity data recorded in a file to the listeners that otherwise get platform activity
 * recognition results. The constructor registers this object with MockTripConfig, whose
 * onMockStart call opens the configured file and maps its header columns; above Android 11 (API R)
 * it reads transition rows, and at R and below it reads motion rows. startFeeding then runs a
 * background thread that reads one row per pause, parses and sorts it, and hands it to the
 * matching listener. Feeding stops when the file ends, a listener is missing, the config stops, or
 * stopFeeding or an error stops it. Failures go through pushDataError, which publishes the error
 * and stops recording, and reader, line, feedThread and stopped are shared between the caller's
 * thread and the feed thread.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.selrator.coreengine.beans.CoreEngineError;
import com.selrator.coreengine.driving.CoreEngineManager;
import com.selrator.coreengine.sensors.ActivityDataManager;
import com.selrator.coreengine.sensors.TransitionDataManager;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MockTripProvider implements MockTripConfig.MockTripListener {

    private static final String TAG = "SIM_M_PVR";
    /**
     * Receivers of emitted results; while one is null its emit method returns false and the feed
     * loop ends, and stopFeeding nulls both.
     */
    private ActivityDataManager.ActivityUpdateListener activityListener;
    private TransitionDataManager.TransitionUpdateListener transitionListener;

    // Indexes into data file type determined from the header row
    private Map<String, Integer> columnIndexes = new HashMap<>();
    /**
     * The open data file; null before init, after a failed open, after stopFeeding and after
     * resetProvider, and startFeeding starts no thread while it is null.
     */
    private BufferedReader reader;
    /**
     * Last row read by readActivities or readTransitions; resetProvider clears it.
     */
    private String line;
    int lineIndex = 0;
    /**
     * The current feed thread; the loop checks its interrupt flag, and stopFeeding interrupts it,
     * which also cuts a pause short.
     */
    private Thread feedThread;
    /**
     * Volatile because stopFeeding sets it on one thread while the feed loop polls it on another;
     * startFeeding clears it before each new thread.
     */
    private volatile boolean stopped;

    private Context context;
    /**
     * True only between a successful onMockStart and the next stopFeeding, or resetProvider that
     * finds an open reader.
     */
    private boolean running;

    public MockTripProvider(Context context) {
        this.context = context;
        // Registering here makes this object the one MockTripConfig calls back with onMockStart.
        MockTripConfig.getInstance().setMockListener(this);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Read the next line of the raw activity data file and parse it into detected activities
     *
     * @return The parsed activities, or null if no more data was found
     */
    private List<DetectedActivity> readActivities() throws IOException {
        List<DetectedActivity> activities = null;
        line = readNextLine();
        // A null or empty result from readNextLine, at end of file or after too many blank lines,
        // returns null, and null ends the feed loop.
        if (!TextUtils.isEmpty(line)) {
            activities = parseActivities(line);
        }
        return activities;
    }

    /**
     * Read the next line from the raw data, skipping up to three empty lines
     *
     * @return The next line
     */
    private String readNextLine() throws IOException {
        String nextLine = reader.readLine();
        int retryCount = 0;
        // One read plus at most three retries: retryCount goes 0, 1, 2, so up to three blank lines
        // are skipped and a fourth is returned as empty; at end of file readLine keeps returning
        // null.
        while (TextUtils.isEmpty(nextLine) && retryCount <= 2) {
            nextLine = reader.readLine();
            retryCount++;
        }
        return nextLine;
    }

    /**
     * Opens the file that matches the OS level and maps its header; true only when the header is
     * accepted. reader is set to null first, so after a failure startFeeding finds nothing to
     * read.
     */
    private boolean initDataFromFile() {
        reader = null;
        try {
            // startFeeding splits on the same API level, so the header read here always matches
            // the parser the feed thread uses.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                if (!TextUtils.isEmpty(MockTripConfig.getInstance().getTransitionFilePath())) {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(MockTripConfig.getInstance().getTransitionFilePath())));
                    lineIndex = 0;

                    // This local hides the field line, so the header row is not stored there.
                    String line = readNextLine();

                    if (!TextUtils.isEmpty(line)) {
                        //init the column indexes using first non-empty line
                        return initTransitionIndex(line);
                    } else {
                        return reportHeaderError();
                    }

                } else {
                    // Published errors also stop recording and mark the config not started,
                    // through pushDataError.
                    pushDataError(new CoreEngineError(20001, "Transition file not found :Required for OS above 11"));
                    return false;
                }

            } else {
                if (!TextUtils.isEmpty(MockTripConfig.getInstance().getMotionFilePath())) {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(MockTripConfig.getInstance().getMotionFilePath())));
                    lineIndex = 0;

                    String line = readNextLine();

                    if (!TextUtils.isEmpty(line)) {
                        //init the column indexes using first non-empty line
                       return initActivityIndex(line);
                    } else {
                        return reportHeaderError();
                    }

                } else {
                    pushDataError(new CoreEngineError(20001, "Motion/Transition file path not set"));
                    return false;
                }
            }
        } catch (Exception e) {
            // Open failures such as a missing file land here and only log, so no error is
            // published on this path.
            DiagnosticLogger.logWithLevel(true, TAG, "initDataFromFile", "Exception: " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * resetProvider closes the reader before the error is published; the method always returns
     * false so callers can return its result directly.
     */
    private boolean reportHeaderError() {
        resetProvider();
        pushDataError(new CoreEngineError(20001, "Raw data header corrupted or not found. Required file format : TimeStamp,IN_VEHICLE,ON_BICYCLE,ON_FOOT,STILL,UNKNOWN,TILTING,WALKING,RUNNING"));
        return false;
    }

    /**
     * running is set only after the header is accepted, and feeding runs on its own thread, so
     * this returns at once.
     */
    @Override
    public void onMockStart() {
        DebugLog.handleUserFriendlyLog("Initializing Mock Trip .. \n", context);
        if (initDataFromFile()) {
            // Start reading and feeding the activity data
            DebugLog.handleUserFriendlyLog("Started reading the motion/transition updates \n", context);

            running = true;
            startFeeding();
        }
    }

    private void pushDataError(CoreEngineError error) {
        String additionalInfo = "One of Error Code or Additional Info is empty ";

        // Details are built only for a non-zero code with a non-empty info map; e.g. code 20001
        // with {file=a.txt} logs "Error Code is :20001Additional Info :file : a.txt ", otherwise
        // the fixed fallback text is logged.
        if (error.getErrorCode() != 0 && !error.getAdditionalInfo().isEmpty()) {
            StringBuilder addInfo = new StringBuilder();

            for (Map.Entry<String, Object> entry : error.getAdditionalInfo().entrySet()) {
                addInfo.append(entry.getKey())
                        .append(" : ")
                        .append(entry.getValue())
                        .append(" ");
            }
            additionalInfo = "Error Code is :" + error.getErrorCode() + "Additional Info :" + addInfo;
        }

        DiagnosticLogger.logDebugToFile(true, TAG, "pushDataError", additionalInfo);
        ErrorManager.getInstance().publishError(error);
        // stopFeeding runs before stopRecording, so reader, listeners and stopped are settled
        // first; when called from the feed thread it interrupts that same thread.
        stopFeeding();
        CoreEngineManager.getInstance().stopRecording();
        MockTripConfig.getInstance().setStarted(false);
    }

    /**
     * Split a line from the activity data file into a list of DetectedActivity objects
     *
     * @return List of DetectedActivity objects
     */
    private List<DetectedActivity> parseActivities(String line) {
        // Each of the eight activity types takes its confidence from the column the header mapped;
        // e.g. header TimeStamp,IN_VEHICLE,... maps IN_VEHICLE to 1, so row "1000,80,..." gives
        // IN_VEHICLE confidence 80.
        List<DetectedActivity> activities = new ArrayList<>();
        try {
            String parts[] = line.split(",");

            // One entry per activity type, with the confidence read from its column
            DetectedActivity detectedActivity = new DetectedActivity(
                    DetectedActivity.IN_VEHICLE
                    , Integer.parseInt(parts[columnIndexes.get(INVEHICLE)]));
            activities.add(detectedActivity);

            detectedActivity = new DetectedActivity(
                    DetectedActivity.ON_BICYCLE
                    , Integer.parseInt(parts[columnIndexes.get(ONBICYCLE)]));
            activities.add(detectedActivity);

            detectedActivity = new DetectedActivity(
                    DetectedActivity.ON_FOOT
                    , Integer.parseInt(parts[columnIndexes.get(ONFOOT)]));
            activities.add(detectedActivity);

            detectedActivity = new DetectedActivity(
                    DetectedActivity.STILL
                    , Integer.parseInt(parts[columnIndexes.get(STILL)]));
            activities.add(detectedActivity);

            detectedActivity = new DetectedActivity(
                    DetectedActivity.UNKNOWN
                    , Integer.parseInt(parts[columnIndexes.get(UNKNOWN)]));
            activities.add(detectedActivity);

            detectedActivity = new DetectedActivity(
                    DetectedActivity.TILTING
                    , Integer.parseInt(parts[columnIndexes.get(TILTING)]));
            activities.add(detectedActivity);

            detectedActivity = new DetectedActivity(
                    DetectedActivity.WALKING
                    , Integer.parseInt(parts[columnIndexes.get(WALKING)]));
            activities.add(detectedActivity);


            detectedActivity = new DetectedActivity(
                    DetectedActivity.RUNNING
                    , Integer.parseInt(parts[columnIndexes.get(RUNNING)]));
            activities.add(detectedActivity);

        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, TAG, "parseActivity", "Exception :" + e.getMessage());
            // A short row, a non-numeric cell or a name missing from columnIndexes lands here; the
            // partial list is still returned, and because pushDataError set stopped the feed loop
            // exits on its next check.
            pushDataError(new CoreEngineError(20001, "File type has to be .txt / .TXT / .csv."));
        }

        return activities;
    }

    /**
     * Sort the activities by confidence in descending order.
     *
     * @param activities List of activities that need to be sorted
     */
    private void sortActivitiesByConfidence(List<DetectedActivity> activities) {
        // Returns -1 when the first has the higher confidence, giving descending order;
        // Collections.sort is stable, so ties keep file order, e.g. 10, 80, 10 becomes 80, 10, 10.
        Collections.sort(activities, (activity, activity2) ->
                (activity.getConfidence() > activity2.getConfidence()) ? -1 :
                        (activity.getConfidence() == activity2.getConfidence()) ? 0 : 1);
    }

    /**
     * Pass the activity to the listener
     *
     * @param activities The activities to pass
     */
    private boolean emitActivities(List<DetectedActivity> activities) {
        //CHECK FOR LISTENER NULL
        if (activityListener == null) {
            // emitActivities is the last condition of the feed loop, so false here ends feeding
            // after the current row without any error.
            return false;
        }

        // Sort by confidence, highest first
        sortActivitiesByConfidence(activities);

        //create activityRecognition result using list of activities, timestamp and elapsedTime
        ActivityRecognitionResult activityRecognitionResult = new ActivityRecognitionResult(activities, System.currentTimeMillis(), System.currentTimeMillis());

        //send result to listener
        activityListener.onActivityResult(activityRecognitionResult);

        return true;
    }


    private List<ActivityTransitionEvent> readTransitions() throws IOException {

        List<ActivityTransitionEvent> transitions = null;
        line = readNextLine();
        // Same end rule as readActivities: a null or empty row returns null and ends the loop.
        if (!TextUtils.isEmpty(line) && line.length() > 0) {
            transitions = parseTransition(line);
        }
        return transitions;
    }

    /**
     * Reads fixed positions, not columnIndexes: column 1 is the activity type, 2 the transition
     * type and 3 the elapsed real time in nanoseconds; e.g. "ts,3,0,5000" gives 3, 0 and 5000, and
     * each row yields exactly one event.
     */
    private List<ActivityTransitionEvent> parseTransition(String line) {
        List<ActivityTransitionEvent> transitionEventList = new ArrayList<>();
        try {
            String parts[] = line.split(",");

            ActivityTransitionEvent transitionEvent = new ActivityTransitionEvent(
                    Integer.parseInt(parts[1])
                    , Integer.parseInt(parts[2])
                    , Long.parseLong(parts[3]));

            transitionEventList.add(transitionEvent);

        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, TAG, "parseTransition", "Exception :" + e.getMessage());
            // As with activity rows, the published error sets stopped, so the loop exits on its
            // next check.
            pushDataError(new CoreEngineError(20001, "Transition file data format error"));
        }

        return transitionEventList;
    }

    private void sortTransitionsByTime(List<ActivityTransitionEvent> activityTransitionEventList) {
        Collections.sort(activityTransitionEventList, new Comparator<ActivityTransitionEvent>() {
            @Override
            public int compare(ActivityTransitionEvent activityTransitionEvent, ActivityTransitionEvent activityTransitionEventCompare) {
                // Descending by elapsed real time, latest first; with the single event per row
                // that parseTransition builds, the order never changes.
                return (activityTransitionEvent.getElapsedRealTimeNanos() > activityTransitionEventCompare.getElapsedRealTimeNanos()) ? -1 :
                        (activityTransitionEvent.getElapsedRealTimeNanos() == activityTransitionEventCompare.getElapsedRealTimeNanos()) ? 0 : 1;
            }
        });
    }

    //Returns true if Transition data is successfully emitted
    private boolean emitTransitions(List<ActivityTransitionEvent> transitions) {
        //CHECK FOR LISTENER NULL
        if (transitionListener == null) {
            // A missing transition listener ends the loop quietly, as in emitActivities.
            return false;
        }

        // Sort by elapsed real time, latest first
        sortTransitionsByTime(transitions);

        ActivityTransitionResult transitionResult = new ActivityTransitionResult(transitions);

        transitionListener.onTransitionResult(transitionResult);
        return true;
    }

    /**
     * Start a new thread to read and feed the data into the receivers
     */
    private void startFeeding() {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            DebugLog.handleUserFriendlyLog("*** STARTING MOCK TRIP WITH MOTION ***", context);
            // No open reader means init failed or the provider was stopped or reset, so no thread
            // is started.
            if (null == this.reader) {
                return;
            }
            // Cleared before the thread starts, so a stop from an earlier run does not end this
            // one at once.
            stopped = false;
            feedThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The first data row after the header; null means the file held only a
                        // header, which is reported as an error below.
                        List<DetectedActivity> activities = readActivities();
                        //CHECK file activity data present or not
                        if (activities != null) {
                            // Every check runs before emitActivities, so nothing is sent once data
                            // runs out, a stop or interrupt is seen, or the config no longer
                            // reports started.
                            while (null != activities &&
                                    !stopped &&
                                    !feedThread.isInterrupted() &&
                                    MockTripConfig.getInstance().isStarted() &&
                                    emitActivities(activities)) {
                                // The pause follows each emit, so the first row goes out at once
                                // and each later row after the delay.
                                pauseBetweenUpdates();
                                // read next line from file
                                activities = readActivities();
                                //check there is file data but file completed
                                if (activities == null && MockTripConfig.getInstance().isStarted() && !stopped) {
                                    CoreEngineError error = new CoreEngineError(20001, "End of file reached, no more activity data found");
                                    pushDataError(error);
                                }
                            }

                        } else {
                            //this may be file is empty
                            CoreEngineError error = new CoreEngineError(20001, "Activity data not found");
                            pushDataError(error);
                        }

                        // Runs after every exit from the loop, including stops and errors, so the
                        // config listener is cleared and an open reader closed.
                        MockTripConfig.getInstance().clearListener();
                        resetProvider();
                    } catch (Exception e) {
                        // An IOException from reading a reader that stopFeeding closed, or a
                        // NullPointerException once it is null, ends the thread here with only a
                        // log, skipping clearListener and resetProvider.
                        DiagnosticLogger.logTaggedWithData(TAG, "startFeeding", "Exception: " + e.getLocalizedMessage());
                    }
                }
            });
        } else {
            DebugLog.handleUserFriendlyLog("*** STARTING MOCK TRIP WITH TRANSITION ***", context);
            if (null == this.reader) {
                return;
            }
            stopped = false;
            feedThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // A file with only a header ends with stopFeeding alone and no published
                        // error, unlike the motion branch, so recording is not stopped.
                        List<ActivityTransitionEvent> transitions = readTransitions();
                        //CHECK file activity data present or not
                        if (transitions != null) {
                            while (null != transitions &&
                                    !stopped &&
                                    !feedThread.isInterrupted() &&
                                    MockTripConfig.getInstance().isStarted() &&
                                    emitTransitions(transitions)) {
                                pauseBetweenUpdates();
                                // read next line from file
                                transitions = readTransitions();
                                //check there is file data but file completed
                                if (transitions == null && MockTripConfig.getInstance().isStarted() && !stopped) {
                                    // End of file likewise only calls stopFeeding, which sets
                                    // stopped so the loop exits on its next check.
                                    stopFeeding();
                                }
                            }
                        } else {
                            //this may be file is empty
                            stopFeeding();
                        }

                        MockTripConfig.getInstance().clearListener();
                        resetProvider();
                    } catch (Exception e) {
                        DiagnosticLogger.logTaggedWithData(TAG, "startFeeding", "Exception: " + e.getLocalizedMessage());
                    }

                }
            });
        }


        // Both branches assign feedThread before this point unless they returned early.
        feedThread.start();
    }

    /**
     * Pause the appropriate amount of time between updates.
     */
    private void pauseBetweenUpdates() {
        try {
            long utcMilis = 1000L;
            if (MockTripConfig.getInstance().isRealtimeMode()) {
                // The default pause is 1000 ms; in realtime mode it is playbackSpeed seconds, e.g.
                // 0.5 gives 500 ms and 2.0 gives 2000 ms.
                utcMilis = (long) (MockTripConfig.getInstance().getPlaybackSpeed() * 1000D);

                // Skip the pause when the playback delay is not positive
                if (utcMilis <= 0L) {
                    // Zero or negative delays, including speeds below 0.001 that truncate to 0 ms,
                    // skip the sleep so rows are sent back to back.
                    return;
                }
            }

            // An interrupt ends the sleep early; Thread.sleep clears the interrupt flag when it
            // throws, so after that the loop relies on stopped.
            Thread.sleep(utcMilis);

        } catch (InterruptedException ignored) {
            //no-op
        }
    }

    /**
     * Clears both file paths, so a later start fails until a path is set again. It also closes
     * the reader and clears running.
     */
    public void stopFeeding() {

        DebugLog.handleUserFriendlyLog("Stopped reading the motion/transition updates... \n", context);
        DiagnosticLogger.logDebugToFile(true, TAG, "Stopped reading the motion/transition updates", "");

        // The interrupt comes before the reader is closed and stopped is set, so the feed thread
        // may see either first; a read after the close throws into that thread's catch.
        if (null != feedThread) {
            //notify interruption
            feedThread.interrupt();
        }

        MockTripConfig.getInstance().setMotionFilePath(null);
        MockTripConfig.getInstance().setTransitionFilePath(null);
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                DiagnosticLogger.logTaggedWithData(TAG, "stopFeeding", "IOException: " + e.getLocalizedMessage());
            }
        }
        reader = null;
        running = false;
        stopped = true;
        // With both listeners null, any emit that slips through returns false; they must be set
        // again before the next run.
        activityListener = null;
        transitionListener = null;
    }

    /**
     * Acts only when a reader is open; with none it only logs, leaving running and feedThread as
     * they are. running is cleared before close, so it is cleared even if close throws, while
     * reader, line and feedThread are not.
     */
    private void resetProvider() {
        DiagnosticLogger.logDebugTagged(TAG, "resetProvider", "");
        if (reader != null) {
            try {
                running = false;
                reader.close();
                reader = null;
                line = null;
                feedThread = null;
            } catch (IOException e) {
                DiagnosticLogger.logTaggedWithData(TAG, "resetProvider", "IOException: " + e.getLocalizedMessage());
            }
        } else {
            DiagnosticLogger.logDebugTagged(TAG, "resetProvider", "br is NULL");
        }
    }

    /**
     * With no listener set, the first emit returns false and the thread ends after one row without
     * an error.
     */
    public void setActivityListener(ActivityDataManager.ActivityUpdateListener activityListener) {
        this.activityListener = activityListener;
    }

    public void setTransitionListener(TransitionDataManager.TransitionUpdateListener transitionListener) {
        this.transitionListener = transitionListener;
    }

    /**
     * Mapping of activities name to the indexes of columns in data file.
     * value = header.indexOf(name)
     */

    private static final String INVEHICLE = "IN_VEHICLE";
    /**
     * Motion header names, matched in any case by initActivityIndex and used as keys in
     * columnIndexes.
     */
    private static final String ONBICYCLE = "ON_BICYCLE";
    private static final String ONFOOT = "ON_FOOT";
    private static final String RUNNING = "RUNNING";
    private static final String STILL = "STILL";
    private static final String TILTING = "TILTING";
    private static final String UNKNOWN = "UNKNOWN";
    private static final String WALKING = "WALKING";

    // for transission
    private static final String ACTIVITYTYPE = "ActivityType";
    /**
     * Transition header names, matched by exact case; a missing one is not reported.
     */
    private static final String TRANSITIONTYPE = "TransitionType";
    private static final String ELAPSEDREALTIMENANOS = "ElapsedRealTimeNanos";

    /**
     * TimeStamp is matched in any case for motion files, timestamp by exact case for transition
     * files.
     */
    private static final String TIME_STAMP = "TimeStamp";
    private static final String TIME_STAMP_TRANSITION = "timestamp";

    // for activity
    private boolean initActivityIndex(String headerLine) {
        // Lowercases every header cell and checks each required name; the first missing one
        // publishes a header error and returns false. Cells are not trimmed, so " STILL" with a
        // leading space does not match.
        DiagnosticLogger.logDebugTagged(TAG, "initIndex", headerLine);
        String parts[] = headerLine.split(",");

        List<String> columnNames = new ArrayList<>();
        for (String name : Arrays.asList(parts)) {
            columnNames.add(name.toLowerCase());
        }

        String val = TIME_STAMP;
        // indexOf gives the first position, so a repeated column name maps to its first
        // occurrence; e.g. "TimeStamp,IN_VEHICLE,..." maps TimeStamp to 0 and IN_VEHICLE to 1.
        int index = columnNames.indexOf(val.toLowerCase());
        if (index >= 0)
            columnIndexes.put(val, index);
        else
            return reportHeaderError();

        val = INVEHICLE;
        index = columnNames.indexOf(val.toLowerCase());
        if (index >= 0)
            columnIndexes.put(val, index);
        else
            return reportHeaderError();

        val = ONBICYCLE;
        index = columnNames.indexOf(val.toLowerCase());
        if (index >= 0)
            columnIndexes.put(val, index);
        else
            return reportHeaderError();

        val = ONFOOT;
        index = columnNames.indexOf(val.toLowerCase());
        if (index >= 0)
            columnIndexes.put(val, index);
        else
            return reportHeaderError();

        val = RUNNING;
        index = columnNames.indexOf(val.toLowerCase());
        if (index >= 0)
            columnIndexes.put(val, index);
        else
            return reportHeaderError();

        val = STILL;
        index = columnNames.indexOf(val.toLowerCase());
        if (index >= 0)
            columnIndexes.put(val, index);
        else
            return reportHeaderError();

        val = TILTING;
        index = columnNames.indexOf(val.toLowerCase());
        if (index >= 0)
            columnIndexes.put(val, index);
        else
            return reportHeaderError();

        val = UNKNOWN;
        index = columnNames.indexOf(val.toLowerCase());
        if (index >= 0)
            columnIndexes.put(val, index);
        else
            return reportHeaderError();

        val = WALKING;
        index = columnNames.indexOf(val.toLowerCase());
        if (index >= 0)
            columnIndexes.put(val, index);
        else
            return reportHeaderError();

        return true;
    }

    //for transissions
    private boolean initTransitionIndex(String headerLine) {
        // Stores the positions of the transition columns it finds but returns true in every case;
        // parseTransition uses fixed positions, so the header content does not change how rows are
        // parsed.
        DiagnosticLogger.logDebugTagged(TAG, "initTransitionIndex", headerLine);
        String parts[] = headerLine.split(",");

        List<String> columnNames = new ArrayList<>();
        for (String name : Arrays.asList(parts)) {
            columnNames.add(name);
        }

        String val = TIME_STAMP_TRANSITION;
        int index = columnNames.indexOf(val);
        if (index >= 0)
            columnIndexes.put(val, index);

        val = ACTIVITYTYPE;
        index = columnNames.indexOf(val);
        if (index >= 0)
            columnIndexes.put(val, index);


        val = TRANSITIONTYPE;
        index = columnNames.indexOf(val);
        if (index >= 0)
            columnIndexes.put(val, index);

        val = ELAPSEDREALTIMENANOS;
        index = columnNames.indexOf(val);
        if (index >= 0)
            columnIndexes.put(val, index);

        return true;
    }
}
