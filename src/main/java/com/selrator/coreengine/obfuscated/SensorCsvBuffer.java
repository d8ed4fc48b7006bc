/*
 * Collects CSV lines for one sensor file in memory and hands them to FileManager in batches,
 * writing after every 500 appended lines and on flush(). When a batch of 500 is due and the file
 * is missing or empty, a header line is written first. The header depends on whether the path ends
 * in "_Barometer.csv". FileManager is looked up with the same path and executor on each write.
 */
package com.selrator.coreengine.obfuscated;

import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class SensorCsvBuffer {

    private int lineCount;

    private String filePath;

    private ExecutorService executor;

    private StringBuilder buffer;


    /**
     * Resets the line counter even when nothing is written, then sends the whole buffer as one
     * string and clears it.
     */
    private void flushBuffer() {
        lineCount = 0;
        if (!TextUtils.isEmpty(buffer)) {
            FileManager
                    .getInstance(filePath, executor)
                    .writeToFile(new String(buffer), true);
            buffer.delete(0, buffer.length());
        }
    }

    public void appendLine(String line) {
        if (null != line) {
            buffer.append(line).append("\n");
            lineCount++;
        }
        // Null lines are not counted. The counter is reset at each flush, so it reaches exactly
        // 500 again, and the header check runs only on these full batches, not in flush().
        if (500 == lineCount) {
            File file = new File(filePath);
            if (!file.exists() || file.length() == 0) {
                if (filePath.endsWith("_Barometer.csv")) {
                    FileManager
                            .getInstance(filePath, executor)
                            .writeToFile("sensorTime," + "pressure,systemTime\n", false);

                } else {
                    FileManager
                            .getInstance(filePath, executor)
                            .writeToFile("sensorTime," + "axisX,axisY,axisZ,systemTime\n", false);

                }
            }
            flushBuffer();
        }

    }

    public SensorCsvBuffer(String filePath, ExecutorService executor) {
        this.filePath = filePath;
        this.executor = executor;
        this.buffer = new StringBuilder();
    }

    public void flush() {
        flushBuffer();
    }
}
