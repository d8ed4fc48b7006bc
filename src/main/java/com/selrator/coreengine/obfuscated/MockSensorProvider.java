/*
 * Replays recorded sensor samples from a comma-separated text file to a listener, using one
 * background thread per provider. startSensorDataFetch first checks the file path. It then opens
 * the reader and maps the header's column names to positions in headerIndexes, and only after both
 * succeed does it start the feeder thread. The thread reads a line, parses it into a
 * SensorReading, sleeps by the gap between consecutive sensor times when MockTripConfig is not in
 * realtime mode, and hands the reading to the listener. It stops when data runs out, the thread is
 * interrupted or the mock trip stops; any error sent through pushError also stops the feed, and
 * the reader is closed when the thread ends.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.hardware.Sensor;
import android.text.TextUtils;

import com.selrator.coreengine.beans.CoreEngineError;
import com.selrator.sensor.listener.ISensorListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MockSensorProvider {

    /**
     * Set to null by stopSensorDataFetch; once it is null, dispatchSensorData returns false and
     * the feeder loop breaks.
     */
    private ISensorListener<SensorReading> listener;
    /**
     * Created by startFeederThread, interrupted by stopSensorDataFetch and cleared by
     * resetProvider.
     */
    private Thread feederThread;
    private Context context;
    /**
     * Opened by hasValidHeaders, which consumes the header line, so the feeder continues from the
     * first data line; closed by resetProvider.
     */
    private BufferedReader reader;
    private String filePath;
    private String currentLine;
    /**
     * Maps a fixed camel-case column key to its zero-based position in the header. validateHeaders
     * fills it and both parsers read it; entries are overwritten on each validation but never
     * removed.
     */
    private Map<String, Integer> headerIndexes = new HashMap<String, Integer>();

    /**
     * Sensor time of the previous reading; 0 means there is none yet, so the first reading is sent
     * without waiting.
     */
    private long lastSensorTime = 0L;
    private int sensorType;

    /**
     * Fields are cleared only after close succeeds; if close throws, the reader, thread and last
     * sensor time keep their values.
     */
    private void resetProvider() {
        DiagnosticLogger.logDebug("SIM_S_PVR", "resetProvider");
        if (reader != null) {
            try {
                reader.close();
                reader = null;
                currentLine = null;
                lastSensorTime = 0;
                feederThread = null;
            } catch (IOException e) {
                DiagnosticLogger.logTagged("SIM_S_PVR", "resetProvider" + " IOException :" + e.getLocalizedMessage());
            }
        } else {
            DiagnosticLogger.logDebug("SIM_S_PVR", "resetProvider" + " mBufferReader is NULL");
        }
    }

    /**
     * Returns null at end of data, when the reader yields a blank line, or when parsing fails, and
     * the feeder loop treats null as the end.
     */
    private SensorReading fetchNextSensorData() {
        SensorReading nextSensorData = null;
        try {
            currentLine = readFirstNonEmptyLine(reader);
            if (!TextUtils.isEmpty(currentLine)) {
                // Pressure files carry a single value column; every other sensor type is read as
                // three axes.
                if (sensorType != Sensor.TYPE_PRESSURE) {
                    nextSensorData = parseSensorData(currentLine);
                } else {
                    nextSensorData = parseBaroData(currentLine);
                }
            }
        } catch (Exception e) {
            DiagnosticLogger.logTagged("SIM_S_PVR", " fetchNextSensorData" + " Exception :" + e.getLocalizedMessage());
        }
        return nextSensorData;
    }

    /**
     * Reads one line and, if it is null or empty, up to three more, so a call consumes at most
     * four lines. For example, two blank lines followed by "1,2,3" return "1,2,3"; four blank
     * lines in a row return the fourth, empty line, which callers treat as no data.
     */
    private String readFirstNonEmptyLine(BufferedReader mBufferReader) throws IOException {
        String line = mBufferReader.readLine();
        int attempt = 0;
        while (TextUtils.isEmpty(line) && attempt <= 2) {
            line = mBufferReader.readLine();
            attempt++;
        }
        return line;
    }

    /**
     * Builds a one-element value array holding the pressure. On failure it calls pushError, which
     * also stops the feed, and returns null.
     */
    private SensorReading parseBaroData(String trim) {
        SensorReading mAccelerometerReading = null;
        try {
            // Uses the column positions recorded from the header for the sensor time and the
            // pressure. Any extra columns are ignored.
            String[] dataComponents = trim.split(",");
            float[] axisValues = {
                    Float.valueOf(dataComponents[headerIndexes.get("pressure")]),
            };
            // The sensor time column must parse as a whole number; for example "1000.5" throws and
            // lands in the catch. The last argument is System.currentTimeMillis() at parse time,
            // not the file's systemTime column.
            mAccelerometerReading = new SensorReading(sensorType, axisValues, Long.valueOf(dataComponents[headerIndexes.get("sensorTime")]), System.currentTimeMillis());
        } catch (Exception e) {
            pushError(new CoreEngineError(20001, "File type has to be .txt / .TXT / .csv."));
            DiagnosticLogger.logTagged("SIM_S_PVR", " parseBaroData" + " Exception :" + e.getLocalizedMessage());
        }

        return mAccelerometerReading;
    }

    /**
     * Reads the axis and time columns through headerIndexes, so validateHeaders must already have
     * recorded the non-pressure keys.
     */
    private SensorReading parseSensorData(String trim) {
        SensorReading mAccelerometerReading = null;
        try {
            // Uses the column positions recorded from the header for the sensor time and the axes.
            // For example, with sensorTime,axisX,axisY,axisZ as the first columns, "1000,0.1,0.2,9.8"
            // gives axes 0.1, 0.2 and 9.8 at sensor time 1000.
            // Missing columns or a non-number publishes an error and stops the feed.
            String[] dataComponents = trim.split(",");
            float[] axisValues = {
                    Float.valueOf(dataComponents[headerIndexes.get("axisX")]),
                    Float.valueOf(dataComponents[headerIndexes.get("axisY")]),
                    Float.valueOf(dataComponents[headerIndexes.get("axisZ")]),
            };
            mAccelerometerReading = new SensorReading(sensorType, axisValues, Long.valueOf(dataComponents[headerIndexes.get("sensorTime")]), System.currentTimeMillis());
        } catch (Exception e) {
            pushError(new CoreEngineError(20001, "File type has to be .txt / .TXT / .csv."));
            DiagnosticLogger.logTagged("SIM_S_PVR", " parseSensorData" + " Exception :" + e.getLocalizedMessage());
        }

        return mAccelerometerReading;
    }

    /**
     * Paces replay to the recorded timing. The wait is the difference between this sensor time and
     * the previous one, divided by 1,000,000 before Thread.sleep, so sensor times are treated as
     * nanoseconds and the sleep is in milliseconds.
     */
    private void throttle(SensorReading sensorReading) {
        try {
            if (!MockTripConfig.getInstance().isRealtimeMode()) {
                long firstSensorTime = 0L;
                // With no previous reading the gap stays 0, so the first sample is not delayed.
                if (lastSensorTime != 0L) {
                    firstSensorTime = sensorReading.getSensorTime() - lastSensorTime;
                }

                // A gap of zero or less, as with a repeated or backwards timestamp, means no wait.
                // For example, times 5,000,000,000 then 5,020,000,000 give a gap of 20,000,000 and
                // a 20 ms sleep.
                if (firstSensorTime > 0L) {
                    long waitTimeMs = firstSensorTime / 1000000L;
                    Thread.sleep(waitTimeMs);
                }
            }
        } catch (InterruptedException ex) {
            //ignored
        }
        // Recorded even in realtime mode or after an interrupted sleep, so the next gap is
        // measured from this reading.
        lastSensorTime = sensorReading.getSensorTime();
    }

    /**
     * Returns false once the listener has been cleared, and the feeder loop takes that as the
     * signal to stop.
     */
    private boolean dispatchSensorData(SensorReading sensorReading) {
        if (listener == null) {
            return false;
        }
        listener.onSensorUpdate(sensorReading);
        return true;
    }

    /**
     * Opens the reader and consumes the first non-empty line as the header. A blank header
     * publishes an error and returns false; any exception is only logged and returns false. In
     * both cases startSensorDataFetch then calls resetProvider, which closes the reader.
     */
    private boolean hasValidHeaders() {
        try {
            File file = new File(filePath);
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String header = readFirstNonEmptyLine(reader);
            if (!TextUtils.isEmpty(header)) {
                return validateHeaders(header);
            } else {
                return reportHeaderError();
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "SIM_S_PVR", "hasValidHeaders", "Exception :" + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Column names are compared in lower case, so "SensorTime" and "sensortime" both match, but
     * the split keeps surrounding spaces, so " axisX" does not. If a name is repeated, indexOf
     * records its first position.
     */
    private boolean validateHeaders(String header) {
        String[] headers = header.split(",");
        List<String> headerList = new ArrayList<>();
        for (String columnHeader : Arrays.asList(headers)) {
            headerList.add(columnHeader.toLowerCase());
        }

        // Pressure files need sensorTime, pressure and systemTime; any other type needs
        // sensorTime, axisX, axisY, axisZ and systemTime. Each missing column publishes the header
        // error and returns false.
        if (sensorType == Sensor.TYPE_PRESSURE) {
            if (!headerList.contains("sensorTime".toLowerCase())
                    || !headerList.contains("pressure".toLowerCase())
                    || !headerList.contains("systemTime".toLowerCase())
            ) {
                return reportHeaderError();
            }
            // The contains check above means indexOf finds each name here.
            int sensorTimeIndex = headerList.indexOf("sensorTime".toLowerCase());
            if (sensorTimeIndex >= 0) {
                headerIndexes.put("sensorTime", sensorTimeIndex);
            } else {
                return reportHeaderError();
            }

            int colPressureIndex = headerList.indexOf("pressure".toLowerCase());
            if (colPressureIndex >= 0) {
                headerIndexes.put("pressure", colPressureIndex);
            } else {
                return reportHeaderError();
            }

            int systemTimeIndex = headerList.indexOf("systemTime".toLowerCase());
            if (systemTimeIndex >= 0) {
                headerIndexes.put("systemTime", systemTimeIndex);
            } else {
                return reportHeaderError();
            }
            return true;
        }
        if (!headerList.contains("sensorTime".toLowerCase())
                || !headerList.contains("axisX".toLowerCase())
                || !headerList.contains("axisY".toLowerCase())
                || !headerList.contains("axisZ".toLowerCase())
                || !headerList.contains("systemTime".toLowerCase())
        ) {
            return reportHeaderError();
        }

        // For example, the header "systemTime,sensorTime,axisX,axisY,axisZ" records sensorTime 1,
        // axisX 2, axisY 3, axisZ 4 and systemTime 0.
        int sensorTimeIndex = headerList.indexOf("sensorTime".toLowerCase());
        if (sensorTimeIndex >= 0) {
            headerIndexes.put("sensorTime", sensorTimeIndex);
        } else {
            return reportHeaderError();
        }

        int axisXIndex = headerList.indexOf("axisX".toLowerCase());
        if (axisXIndex >= 0) {
            headerIndexes.put("axisX", axisXIndex);
        } else {
            return reportHeaderError();
        }

        int axisYIndex = headerList.indexOf("axisY".toLowerCase());
        if (axisYIndex >= 0) {
            headerIndexes.put("axisY", axisYIndex);
        } else {
            return reportHeaderError();
        }

        int axisZIndex = headerList.indexOf("axisZ".toLowerCase());
        if (axisZIndex >= 0) {
            headerIndexes.put("axisZ", axisZIndex);
        } else {
            return reportHeaderError();
        }

        int systemTimeIndex = headerList.indexOf("systemTime".toLowerCase());
        if (systemTimeIndex >= 0) {
            headerIndexes.put("systemTime", systemTimeIndex);
        } else {
            return reportHeaderError();
        }
        return true;
    }

    /**
     * Publishes the header error and returns false, so callers can return its result directly. The
     * sensor is named through getSensorName, and pushError also stops any running feed.
     */
    private boolean reportHeaderError() {
        String message = getSensorName(sensorType) + ": " + "Raw data header corrupted or not found.";
        message += " Required file format : sensorTime,axisX,axisY,axisZ. \nRequired timestamp : yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
        pushError(new CoreEngineError(20001, message));
        return false;
    }

    // Sensor type ids used by the mock trip files
    private String getSensorName(int sensorType) {
        // An id that is not listed gives an empty name, so its messages start with the separator.
        switch (sensorType) {
            case 6:
                return "Barometer";
            case 3:
                return "Gyroscope";
            case 4:
                return "Gravity";
            case 1:
                return "Accelerometer";
        }
        return "";
    }

    /**
     * Only stores its arguments; no file is opened or checked until startSensorDataFetch.
     */
    public MockSensorProvider(Context context, ISensorListener<SensorReading> listener, String filePath, int sensorType) {
        this.context = context;
        this.listener = listener;
        this.filePath = filePath;
        this.sensorType = sensorType;
    }

    /**
     * Does nothing when no reader is open, so it relies on hasValidHeaders having succeeded first.
     */
    private void startFeederThread() {
        if (reader != null) {
            feederThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A null first reading means no parseable data line followed the header, and
                    // is reported as data not found.
                    SensorReading sensorReading = fetchNextSensorData();
                    if (null != sensorReading) {
                        while (sensorReading != null) {
                            throttle(sensorReading);
                            // The loop continues only while the listener accepts the reading, the
                            // thread has no pending interrupt and the mock trip is still started.
                            // Otherwise it breaks without an end-of-file message.
                            if (dispatchSensorData(sensorReading) && !feederThread.isInterrupted() && MockTripConfig.getInstance().isStarted()) {
                                sensorReading = fetchNextSensorData();
                                // The end-of-file error is published only when the next reading is
                                // null and the trip has already stopped; if the trip is still
                                // started, the loop just ends on the null reading.
                                if (null == sensorReading && !MockTripConfig.getInstance().isStarted()) {
                                    CoreEngineError e = new CoreEngineError(20001, getSensorName(sensorType) + " : " + "End of file reached, no more data found");
                                    pushError(e);
                                }
                            } else break;
                        }
                    } else {
                        CoreEngineError e = new CoreEngineError(20001, getSensorName(sensorType) + " data not found");
                        pushError(e);
                    }
                    // Reached on every exit from the loop, so the reader is closed when replay
                    // ends.
                    resetProvider();
                }
            });
            feederThread.start();
        }
    }

    /**
     * Logs a summary of the error, publishes it to ErrorManager and then stops this provider's
     * feed, so any error sent through here also ends replay.
     */
    private void pushError(CoreEngineError coreEngineError) {
        String additionalInfo;
        // A zero code or an empty additional-info map gets a fixed placeholder text; otherwise
        // each entry is written as "key : value " after the code.
        if (coreEngineError.getErrorCode() == 0 || coreEngineError.getAdditionalInfo().isEmpty()) {
            additionalInfo = "One of Error Code or Additional Info is empty ";
        } else {
            StringBuilder additionalError = new StringBuilder();
            for (Map.Entry<String, Object> entry : coreEngineError.getAdditionalInfo().entrySet()) {
                additionalError.append(entry.getKey());
                additionalError.append(" : ");
                additionalError.append(entry.getValue());
                additionalError.append(" ");
            }
            additionalInfo = "Error Code is :" + coreEngineError.getErrorCode() + "Additional Info :" + additionalError.toString();
        }
        DiagnosticLogger.logDebugToFile(true, "SIM_S_PVR", "pushError", additionalInfo);
        ErrorManager.getInstance().publishError(coreEngineError);
        stopSensorDataFetch();
    }

    /**
     * Order matters here. checkValidFile runs before hasValidHeaders opens the file, and
     * short-circuit evaluation skips opening when the path checks fail. On any failure,
     * resetProvider closes a reader that was opened.
     */
    public void startSensorDataFetch() {
        if (checkValidFile() && hasValidHeaders()) {
            if (reader != null) {
                try {
                    startFeederThread();
                } catch (Exception e) {
                    DiagnosticLogger.logWithLevel(true, "SIM_S_PVR", "startSensorDataFetch", " Exception :" + e.getLocalizedMessage());
                }
            }
        } else {
            resetProvider();
        }
    }

    /**
     * Interrupts the feeder and clears the listener, so the feeder's next dispatch returns false;
     * with no feeder thread it only logs. The reader is not closed here, because the thread closes
     * it as it exits.
     */
    public void stopSensorDataFetch() {
        DiagnosticLogger.logDebug("SIM_S_PVR", "stopSensorDataFetch");
        if (feederThread != null) {
            feederThread.interrupt();
            DiagnosticLogger.logDebug("SIM_S_PVR", "mTrdAccelerometerFeeder is interrupted " + feederThread.isInterrupted());
            listener = null;
        }
    }

    /**
     * Checks run in order: a non-empty path, then existence, then type, then readability. Each
     * failure publishes its own error straight to ErrorManager without stopping a feed and returns
     * false.
     */
    private boolean checkValidFile() {
        CoreEngineError e;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (!file.exists()) {
                DiagnosticLogger.logDebugToFile(true, "SIM_S_PVR", "checkValidFileForSensor", "File not found");
                e = new CoreEngineError(20001, getSensorName(sensorType) + ":One or more mock files are missing");
                ErrorManager.getInstance().publishError(e);
                return false;
            } else if (!file.isFile() || !file.getName().contains(".txt") && !file.getName().contains(".TXT") && !file.getName().contains(".csv") && !file.getName().contains(".CSV")) {
                DiagnosticLogger.logDebugToFile(true, "SIM_S_PVR", "checkValidFileForSensor", "File type error");
                e = new CoreEngineError(20001, getSensorName(sensorType) + ": " + "File type has to be .txt / .TXT / .csv.");
                ErrorManager.getInstance().publishError(e);
                return false;
            } else if (file.canRead()) {
                return true;
            } else {
                DiagnosticLogger.logDebugToFile(true, "SIM_S_PVR", "checkValidFileForSensor", "File not accessible");
                e = new CoreEngineError(20001, getSensorName(sensorType) + "Mock file cannot be read or accessible" + "Mock files in the root directory of the app's private storage under the folder named MockFiles, can be used to run mock trip");
                ErrorManager.getInstance().publishError(e);
                return false;
            }
        } else {
            DiagnosticLogger.logDebugToFile(true, "SIM_S_PVR", "checkValidFileForSensor", "File is empty");
            e = new CoreEngineError(20001, getSensorName(sensorType) + " sensor file location not found or set properly");
            ErrorManager.getInstance().publishError(e);
            return false;
        }
    }
}
