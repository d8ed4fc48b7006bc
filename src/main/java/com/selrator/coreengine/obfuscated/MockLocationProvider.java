/*
 * Replays recorded GPS fixes from the CSV file named in MockTripConfig as Android Location objects
 * delivered to an ISensorListener. startLocationFetch loads the resume index and listener, the
 * first non-empty line is checked as a header that maps column names to indexes, and a background
 * thread then reads, parses, paces and delivers each row. Failures go through pushDataError, which
 * publishes the error, tells the listener and stops the replay. Stopping runs resetProvider, which
 * closes the reader and saves the count of delivered rows back to MockTripConfig so the next start
 * skips them.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.selrator.coreengine.beans.CoreEngineError;
import com.selrator.sensor.beans.SensorError;
import com.selrator.sensor.listener.ISensorListener;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MockLocationProvider {
    private static final String TAG = "S_LOC_PVR";
    /**
     * Opened by hasValidHeaders, read by the fetch thread, and closed and nulled by resetProvider.
     */
    private BufferedReader reader;
    private String currentLine;
    private Context context;

    /**
     * Raw file time of the previous row in simulation mode; 0 means no row has been parsed since
     * the last reset.
     */
    private long lastRawTime;
    /**
     * Rows already delivered; rows numbered up to this value are read but not passed on, and it
     * grows by one per delivered row.
     */
    private int startIndex = 0;
    private DateFormat dateFormat;
    private Thread fetchThread;
    private Location previousLocation;

    /**
     * 0 while the header has a sensorTime column, -1 when it lacks one; decides how elapsed
     * realtime nanos are set.
     */
    private int sensorTimeState = 0;

    /**
     * Maps each required column name, in its camel-case spelling, to its position in a row; filled
     * by validateHeaders.
     */
    private Map<String, Integer> headerIndexes;

    private ISensorListener<Location> listener;

    /**
     * Previous parsed fix in simulation mode, whose rebased time the next row's gap is added to.
     */
    private Location lastParsedLocation;
    private Location fetchNextLocation() {
        Location location = null;
        try {
            if (reader != null) {
                currentLine = readNonEmptyLine(reader);
                // readNonEmptyLine gives null at end of file or an empty string after a run of
                // blank lines; either leaves the result null, which ends the replay loop.
                if (!TextUtils.isEmpty(currentLine)) {
                    location = parseLocation(currentLine);
                    throttleToLocation(location);
                }
            }
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData(TAG, "fetchNextLocation", "Exception :" + e.getLocalizedMessage());
        }
        return location;
    }

    /**
     * Runs for every row read, including rows skipped below the resume index, so skipped rows
     * still cost their delay.
     */
    private void throttleToLocation(Location nextLocation) {
        try {
            long sleepDuration = 0;
            //In case of realtime mode, the sleep time is based on the playbackspeed
            //In case of Simulation mode, the sleep time is the time difference
            // between this location and the previous one
            if(!MockTripConfig.getInstance().isRealtimeMode()) {
                if (previousLocation != null) {
                    // Rebased times keep the raw gaps, so rows at T and T+1500 sleep 1500 ms; the
                    // first row after a reset, or a zero or negative gap, does not wait.
                    sleepDuration = nextLocation.getTime() - previousLocation.getTime();
                }
            } else {
                // Example: playback speed 1.5 gives 1500 ms between rows, whatever the recorded
                // gaps are.
                sleepDuration = (long) (1000 * MockTripConfig.getInstance().getPlaybackSpeed());
            }
            if (sleepDuration > 0)
                Thread.sleep(sleepDuration);
        } catch (InterruptedException e) {
        }
        // The fix is remembered even when the sleep was interrupted, so the next gap is measured
        // from it.
        previousLocation = nextLocation;
    }

    /**
     * Uses code 20001, like the other errors built in this class, and like them ends the replay
     * through pushDataError.
     */
    private void pushHeaderError() {
        pushDataError(new CoreEngineError(
                20001,
                "Raw data header corrupted or not found. Required file format : " +
                        "timestamp,altitude,course,horizontalAccuracy,latitude,longitude,rawSpeed. \n" +
                        "Required timestamp : yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
    }

    private void resetProvider() {
        DiagnosticLogger.logDebug(TAG, "resetProvider");
        // The resume point is written back before startIndex is zeroed, so the next
        // startLocationFetch skips the rows already delivered.
        MockTripConfig.getInstance().setMockIndex(startIndex);
        previousLocation = null;
        startIndex = 0;
        currentLine = null;
        fetchThread = null;
        lastParsedLocation = null;
        lastRawTime = 0;
        if (reader != null) {
            try {
                reader.close();
                reader = null;
            } catch (IOException e) {
                DiagnosticLogger.logTaggedWithData(TAG, "resetProvider", "IOException :" + e.getLocalizedMessage());
            }
        } else {
            DiagnosticLogger.logDebugTagged(TAG, "resetProvider", "br is NULL");
        }
    }


    /**
     * Function which starts feeding locations from the mock file to the listener
     */
    private void startFeedingLocation() {
        DebugLog.handleUserFriendlyLog("Looking for points above speed threshold to start a trip... \n", context);
        // hasValidHeaders opens the reader, so the fetch thread starts with a reader positioned
        // just past the header line.
        if (hasValidHeaders()) {
            startFetchThread();
        } else {
            pushHeaderError();
            DiagnosticLogger.logDebugTagged(TAG, "startFeedingLocation", "Header corrupted !!");
        }
    }

    private Location parseLocation(String line) {
        Location location = null;
        try {
            location = new Location("GPS");

            // Values are picked by the indexes from validateHeaders, so the column order in the
            // file is free.
            String[] arr = line.split(",");
            //Setting value from file to location obj
            try {
                // Tries the millisecond pattern set up in the constructor first.
                location.setTime(dateFormat.parse(arr[headerIndexes.get("timestamp")]).getTime());
            } catch (ParseException e) {
                // Fallback for timestamps without milliseconds. It is used for this row only, so
                // later rows are tried with the milliseconds format first.
                DateFormat fallbackFormat = DebugLog.createDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                location.setTime(fallbackFormat.parse(arr[headerIndexes.get("timestamp")]).getTime());
                DiagnosticLogger.logTaggedWithData(TAG, "parseLocation - catch I -  DATE_FORMAT_YYYY_MM_DD_T_HH_MM_SSZ",
                        "KnownException :" + e.getLocalizedMessage());
            }
            location.setAltitude(Double.parseDouble(arr[headerIndexes.get("altitude")]));
            location.setBearing(Float.parseFloat(arr[headerIndexes.get("course")]));
            location.setAccuracy(Float.parseFloat(arr[headerIndexes.get("horizontalAccuracy")]));
            location.setLatitude(Double.parseDouble(arr[headerIndexes.get("latitude")]));
            location.setLongitude(Double.parseDouble(arr[headerIndexes.get("longitude")]));
            location.setSpeed(Float.parseFloat(arr[headerIndexes.get("rawSpeed")]));
            // With a sensorTime column the value is used as elapsed realtime nanos; without one it
            // is set to 0.
            if (sensorTimeState == 0) {
                location.setElapsedRealtimeNanos(Long.parseLong(arr[headerIndexes.get("sensorTime")]));
            } else {
                location.setElapsedRealtimeNanos(0);
            }

            //Handling cases of simulation, no time
            //Setting the current system time as the time for incoming location
            //and calculating the time diff between locations, depending upon which the sleep
            //will be triggered in throttleToLocation
            if (!MockTripConfig.getInstance().isRealtimeMode()) {
                // Simulation mode rebases times: the first row gets the current wall-clock time
                // and each later row adds its raw gap to the previous rebased time, so raw times
                // 5000 and 6500 become now and now plus 1500.
                if (lastRawTime == 0) {
                    lastRawTime = location.getTime();
                    location.setTime(System.currentTimeMillis());
                } else {
                    long timeDiff = location.getTime() - lastRawTime;
                    lastRawTime = location.getTime();
                    location.setTime(lastParsedLocation.getTime() + timeDiff);
                }
                lastParsedLocation = location;
            }

        } catch (Exception e) {
            // Any other failure, such as a missing column, a bad number or a timestamp neither
            // pattern reads, publishes an error and stops the replay.
            pushDataError(new CoreEngineError(20001,
                    "File type has to be .txt / .TXT / .csv."));
            DiagnosticLogger.logTaggedWithData(TAG, "parseLocation", "KnownException :" + e.getLocalizedMessage());
        }
        return location;
    }

    private boolean hasValidHeaders() {
        try {
            // The first non-empty line is consumed as the header; a missing or unreadable file
            // ends in false through the catch.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(MockTripConfig.getInstance().getLocationFilePath())));
            return validateHeaders(readNonEmptyLine(reader));
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData(TAG, "hasValidHeaders", "Exception :" + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Skips at most three blank lines: each blank read with tolerance 0, 1 or 2 triggers one more
     * read, so a fourth blank in a row is returned as is; readLine's null at end of file counts as
     * empty too.
     */
    private String readNonEmptyLine(BufferedReader bReader) throws IOException {
        String line = bReader.readLine();
        int tolerance = 0;
        while (TextUtils.isEmpty(line) && tolerance <= 2) {
            line = bReader.readLine();
            ++tolerance;
        }
        return line;
    }

    private boolean validateHeaders(String headerString) {
        DiagnosticLogger.logDebugTagged(TAG, "validateHeaders", "" + headerString);
        if (TextUtils.isEmpty(headerString)) {
            return false;
        }
        // Names match case-insensitively because the header is lower-cased and so is each
        // looked-up name; with a duplicate name indexOf picks the first column.
        String[] headers = headerString.split(",");
        List<String> headerStringList = new ArrayList<>();
        for (String s : Arrays.asList(headers)) {
            headerStringList.add(s.toLowerCase());
        }

        // If any of the seven required columns is missing, the method returns false at once and
        // keeps the entries already put in the map.
        int index = headerStringList.indexOf("timestamp".toLowerCase());
        if (index >= 0) {
            headerIndexes.put("timestamp", index);
        } else {
            return false;
        }

        index = headerStringList.indexOf("altitude".toLowerCase());
        if (index >= 0) {
            headerIndexes.put("altitude", index);
        } else {
            return false;
        }

        index = headerStringList.indexOf("course".toLowerCase());
        if (index >= 0) {
            headerIndexes.put("course", index);
        } else {
            return false;
        }

        index = headerStringList.indexOf("horizontalAccuracy".toLowerCase());
        if (index >= 0) {
            headerIndexes.put("horizontalAccuracy", index);
        } else {
            return false;
        }

        index = headerStringList.indexOf("latitude".toLowerCase());
        if (index >= 0) {
            headerIndexes.put("latitude", index);
        } else {
            return false;
        }

        index = headerStringList.indexOf("longitude".toLowerCase());
        if (index >= 0) {
            headerIndexes.put("longitude", index);
        } else {
            return false;
        }

        index = headerStringList.indexOf("rawSpeed".toLowerCase());
        if (index >= 0) {
            headerIndexes.put("rawSpeed", index);
        }else {
            return false;
        }

        // sensorTime is optional; its absence only switches parseLocation to zero elapsed time.
        index = headerStringList.indexOf("sensorTime".toLowerCase());
        if (index >= 0) {
            headerIndexes.put("sensorTime", index);
        } else {
            sensorTimeState = -1;
        }

        return true;
    }

    private void pushDataError(CoreEngineError error) {
        StringBuilder builder = new StringBuilder();
        String log = "";
        // Additional info is listed in the log only when the code is non-zero and the info map is
        // non-empty.
        if(error.getErrorCode() != 0 && !error.getAdditionalInfo().isEmpty()) {
            for (Map.Entry<String,Object> entry : error.getAdditionalInfo().entrySet()) {
                builder.append(entry.getKey())
                        .append(" : ")
                        .append(entry.getValue())
                        .append(" ");

            }
            log = "Error Code is :" + error.getErrorCode() + "Additional Info :" + builder.toString();
        }
        else {
            log = "One of Error Code or Additional Info is empty ";
        }
        DiagnosticLogger.logDebugTagged(TAG, "pushDataError", log);
        ErrorManager.getInstance().publishError(error);
        // The field is copied so the null check and the call use the same reference even if
        // stopLocationFetch clears the field from another thread.
        ISensorListener<Location> currentListener = listener;
        if (currentListener != null) {
            // The listener gets the error code plus the value stored under LocalizedDescription in
            // the additional info.
            currentListener.onSensorError(new SensorError(error.getErrorCode(), (String)error.getAdditionalInfo().get("LocalizedDescription")));
        }
        // Every data error ends the replay: the thread is interrupted and the provider reset.
        stopLocationFetch();
    }

    public void startLocationFetch(ISensorListener<Location> listener) {
        // A fresh map per start, so columns from an earlier file do not linger.
        this.headerIndexes = new HashMap<>();
        DiagnosticLogger.logDebug(TAG, "startLocationFetch");
        this.listener = listener;
        // Resume point: rows up to this count are read but not delivered again.
        startIndex = MockTripConfig.getInstance().getMockIndex();
        DiagnosticLogger.logDebugTagged(TAG, "Drive detection index::" + startIndex, "");
        startFeedingLocation();
    }

    /**
     * Returns false when no listener is set, which ends the fetch loop; a stop that cleared the
     * listener halts the thread this way.
     */
    private boolean passLocationToReceiver(Location location) {
        if(listener == null) {
            DiagnosticLogger.logDebugTagged(TAG, "passLocationToReceiver", "LocationISensorListener is NULL");
            return false;
        }

        listener.onSensorUpdate(location);
        return true;
    }

    public MockLocationProvider(Context context) {
        this.context = context;
        // Millisecond pattern with a zone offset, the same timestamp form the header error text
        // asks for.
        dateFormat = DebugLog.createDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
    }

    private void startFetchThread() {
        // Without a reader, which only a successful header check leaves, no thread is started.
        if (reader != null) {
            fetchThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Location location = fetchNextLocation();
                    // A file with a header but no readable first row reports that no location data
                    // was found and resets.
                    if (location == null) {
                        CoreEngineError error = new CoreEngineError(
                                20001,
                                "Location data not found");
                        pushDataError(error);
                        resetProvider();
                        return;
                    } else {
                        // Rows are numbered from 1; with startIndex 3, rows 1 to 3 are read and
                        // paced but not delivered, row 4 is delivered and startIndex becomes 4.
                        int index = 1;
                        while (location != null) {
                            if (index > startIndex) {
                                startIndex++;
                                if (passLocationToReceiver(location)) {
                                    // Delivery goes on only while MockTripConfig is started and
                                    // this thread has not been interrupted; otherwise the thread
                                    // returns.
                                    if (MockTripConfig.getInstance().isStarted()) {
                                        if ((fetchThread != null && fetchThread.isInterrupted()))
                                            return;
                                    } else {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            }
                            index++;
                            location = fetchNextLocation();
                        }
                    }
                }
            });
            fetchThread.start();
        }
    }

    public void stopLocationFetch() {
        DiagnosticLogger.logDebug(TAG, "stopLocationFetch..");
        // The listener is dropped only when a thread exists; resetProvider runs either way.
        if (fetchThread != null) {
            DiagnosticLogger.logDebugTagged(TAG, "stopLocationFetch", "Thread interrupted");
            fetchThread.interrupt();
            listener = null;
        }
        resetProvider();
    }

}
