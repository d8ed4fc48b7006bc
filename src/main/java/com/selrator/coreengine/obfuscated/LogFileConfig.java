/*
 * Both members are static and read live values on each call, so the path follows whatever
 * ProductionLogFileManager reports at that moment.
 */
package com.selrator.coreengine.obfuscated;

import android.os.Build;

/**
 * The production log file: its current path and the header line a new file, or a log prepared
 * for upload, starts with (engine version, OS version and device model).
 */
public class LogFileConfig {

    public static String getFilePath() {
        return ProductionLogFileManager.getLogFilePath();
    }

    public static String getHeader() {
        // The trailing newline makes text appended after the header start on its own line.
        return "CoreEngine:" + DebugLog.getEngineVersion() + ", Android:" + Build.VERSION.RELEASE
                + ", Device:" + Build.MANUFACTURER + " " + Build.MODEL + "\n";
    }
}
