/*
 * Builds a single production log file by truncating the driving engine log and then filling it
 * with a header, an encoded user line and the contents of every file in the production log
 * directory, oldest first. createProdLogFile prepares the target and orders the sources, and the
 * inner concatenator does the writing. The target's absolute path is returned on success and null
 * in every other case, with the reason logged.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;

import com.selrator.coreengine.driving.CoreEngineManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Comparator;

public class ProdLogFileCreator {
    /**
     * Holds the sorted source files and the target for one concatenation.
     */
    private class ProdLogConcatenator {
        File[] mSourceFiles;
        File mTargetFile;

        ProdLogConcatenator(File[] fileArr, File file) {
            this.mSourceFiles = fileArr;
            this.mTargetFile = file;
        }

        // Appends a header and every source file to the target file, entries separated by "|||"
        boolean concatenateLogs() {
            FileInputStream stream = null;
            Writer fileWriter = null;
            BufferedWriter writer = null;
            boolean result = false;
            try {
                // A null or empty source list writes nothing and returns false.
                if (mSourceFiles == null || mSourceFiles.length <= 0) {
                    DiagnosticLogger.logDebugToFile(true, "PROD_LG_PSR", "readWriteFile", "mSourceFiles is null");
                } else {
                    // Opens in append mode, but createProdLogFile has already truncated the
                    // target, so the result holds only this run's output.
                    fileWriter = new FileWriter(mTargetFile, true);
                    writer = new BufferedWriter(fileWriter);
                    CryptoManager encoder = CryptoManager.INSTANCE;
                    // The user id is encrypted with argument 5, and the whole line is then passed
                    // through decrypt with argument 4 before being written after the header.
                    String userLine = "UserId:" + encoder.encrypt(DataStore.getUserId(CoreEngineManager.getContext()), 5);
                    writer.write(LogFileConfig.getHeader());
                    writer.write(encoder.decrypt(userLine, 4));
                    for (File file : mSourceFiles) {
                        stream = new FileInputStream(file);
                        // Each file is read with one call into a buffer sized from its length and
                        // decoded as UTF-8.
                        byte[] bytes = new byte[(int) file.length()];
                        stream.read(bytes);
                        stream.close();
                        writer.write(new String(bytes, "UTF-8") + "|||");
                    }
                    writer.close();
                    fileWriter.close();
                    result = true;
                }
            } catch (Exception e) {
                DiagnosticLogger.logWithLevel(true, "PROD_LG_PSR", "readWriteFile", "Exception: " + e.getMessage());
            } finally {
                // Any exception leaves the result false. The streams are closed again here so that
                // a failure partway through the loop does not leave them open.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
    }

    public String createProdLogFile(Context context) {
        try {
            File file = new File(FileNames.getDrivingEngineLogPath());
            if (file.exists()) {
                // Opening a PrintWriter on an existing file truncates it to zero length, so
                // repeated calls do not pile up older output.
                new PrintWriter(file).close();
            }
            // Parent directories are created before the file, since createNewFile fails when they
            // are missing.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            File file2 = new File(FileNames.getProductionDrivingEngineLogDir());
            String str;
            if (file2.exists()) {
                File[] listFiles = file2.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    // Sorted by last-modified time in ascending order, so a file changed yesterday
                    // is written before one changed today.
                    Arrays.sort(listFiles, new Comparator<File>() {
                        @Override
                        public int compare(File file3, File file4) {
                            return Long.valueOf(file3.lastModified()).compareTo(Long
                                .valueOf(file4.lastModified()));
                        }
                    });
                    if (new ProdLogConcatenator(listFiles, file).concatenateLogs()) {
                        return file.getAbsolutePath().toString();
                    }
                    str = "Failed to create prod log file";
                } else {
                    str = "No prod log under " + file2.getAbsolutePath();
                }
            } else {
                str = "prod log file path " + file2.getAbsolutePath() + " is not available";
            }
            DiagnosticLogger.logDebugToFile(true, "PROD_LG_PSR", "createProdLogFile : ", str);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "PROD_LG_PSR", "createProdLogFile : ", "Exception : " + e.getMessage());
        }
        return null;
    }
}
