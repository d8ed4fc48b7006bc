/*
 * Chooses and caches the text file that production log output goes to on external storage.
 * getLogFilePath reuses the cached path and resolves it again every hundredth call, or sooner when
 * no path is cached, so the size check runs periodically rather than on every write. Resolution
 * reuses the newest file while it is under 950 KB. Otherwise it prunes old files and creates a new
 * file named after the current time in milliseconds. Unmounted storage or any exception yields
 * null.
 */
package com.selrator.coreengine.obfuscated;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class ProductionLogFileManager {

    private static String currentLogPath;
    private static int fileCounter;

    /**
     * Returns the file with the latest lastModified time, the first such file on ties, or null for
     * an empty array.
     */
    private static File findNewestFile(File[] directories) {
        long newestTime = Long.MIN_VALUE;
        File newestFile = null;
        for (File file : directories) {
            final long currentTime = file.lastModified();
            if (newestTime < currentTime) {
                newestTime = currentTime;
                newestFile = file;
            }
        }
        return newestFile;
    }

    private static String resolveLogFilePath() {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File productionLogDir = new File(FileNames.getProductionDrivingEngineLogDir());
                if (!productionLogDir.exists()) {
                    if (!productionLogDir.getParentFile().exists()) {
                        productionLogDir.getParentFile().mkdirs();
                    }
                    productionLogDir.mkdir();
                    // A freshly created directory holds no files, so a new log file is made
                    // straight away.
                    return createLogFile(productionLogDir);
                } else {
                    File[] files = productionLogDir.listFiles();
                    if (files != null && files.length > 0) {
                        File newestFile = findNewestFile(files);
                        // The newest file keeps receiving output until it reaches 950 KB.
                        if (DebugLog.getFileSizeKb(newestFile) < 950L) {
                            return newestFile.getAbsolutePath();
                        } else {
                            final int count = files.length;
                            // Pruning runs only when at least five files exist. After sorting
                            // oldest first, it deletes the first count minus five files, leaving
                            // the five newest. For example, 7 files lose the 2 oldest, and the new
                            // file then makes 6.
                            if (count >= 5) {
                                Arrays.sort(files, Comparator.comparingLong(File::lastModified));
                                for (int index = 0; index < count - 5; index++) {
                                    files[index].delete();
                                }
                            }
                            return createLogFile(productionLogDir);
                        }
                    } else {
                        return createLogFile(productionLogDir);
                    }
                }
            }
        } catch (Exception exception) {
            DiagnosticLogger.logTagged("ProductionLogFileManager", "Exception in checkProductionLogFilePath : " + exception.getMessage());
        }
        return null;
    }

    public static synchronized String getLogFilePath() {
        // A zero counter forces a fresh resolve; this happens on the first call and again after
        // every hundred calls that returned a path.
        if (fileCounter == 0) {
            currentLogPath = resolveLogFilePath();
        } else {
            if (currentLogPath == null || currentLogPath.isEmpty()) {
                currentLogPath = resolveLogFilePath();
            }
        }
        // Only calls that return a path count toward the hundred, so a null result is retried on
        // the next call.
        if (currentLogPath != null) {
            fileCounter++;
        }
        if (fileCounter == 100) {
            fileCounter = 0;
        }
        return currentLogPath;
    }

    private static String createLogFile(File parentDirectory) throws IOException {
        // The file is named after the current epoch milliseconds. If that file already exists,
        // createNewFile returns false without error, and the path is returned either way.
        File file = new File(parentDirectory.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".txt");
        file.createNewFile();
        return file.getAbsolutePath();
    }
}
