/*
 * Static logging facade that filters messages by the remote log level and hands them to file
 * writers that run on executors. Public entry points check getLogLevel() (5 for the debug
 * variants, 1 for the rest) and then delegate to logInternal, logInternalTagged or logToFile.
 * Those methods do nothing until CoreEngineManager has a context. Non-production builds write
 * timestamped plain lines to the core-engine log. Production writes only calls flagged for
 * production, passed through CryptoManager, to the production log, after a one-time header. The
 * public entry points are static synchronized, so callers are serialized on the class.
 */
package com.selrator.coreengine.obfuscated;

import com.selrator.coreengine.driving.CoreEngineManager;

import java.util.concurrent.ExecutorService;

public class DiagnosticLogger {
    private static DiagnosticLogger instance = new DiagnosticLogger();
    /**
     * Static, so the header is written once per process.
     */
    private static boolean fileInitialized = false;

    private static synchronized void logInternal(String tag, String method) {
        try {
            if (CoreEngineManager.getContext() != null) {
                if (EnvironmentConfig.isNonProduction()) {
                    instance.writeLog(DebugLog.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + " : " + tag + " : " + method + "\n", false);
                } else if (!EnvironmentConfig.isNonProduction()) {
                    // In production, an untagged call becomes a logToFile call with
                    // logInProduction true and an empty message.
                    logToFile(true, tag, method, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static synchronized void logInternalTagged(String tag, String method, String message) {
        try {
            if (CoreEngineManager.getContext() != null) {
                if (EnvironmentConfig.isNonProduction()) {
                    instance.writeLog(DebugLog.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + " : " + tag + " : " + method + " : " + message + "\n", false);
                } else if (!EnvironmentConfig.isNonProduction()) {
                    logToFile(true, tag, method, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void logInfo(String message) {
        // logInfo has no level check and writes to a separate user-friendly log, and only in
        // non-production builds.
        if (CoreEngineManager.getContext() != null && EnvironmentConfig.isNonProduction()) {
            String line = DebugLog.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": " + message + "\n";
            FileManager.getInstance(FileNames.getUserFriendlyLogPath(), ExecutorProvider.getLoggerExecutor()).writeToFile(line, true);
        }
    }

    public static synchronized void logDebug(String tag, String method) {
        // A level of 5 or more enables every variant; levels 1 to 4 enable only logTagged,
        // logTaggedWithData and logWithLevel; 0 or less leaves only logInfo active.
        if (RemoteConfigStore.INSTANCE.getConfigurations().getLogLevel() >= 5) {
            logInternal(tag, method);
        }
    }

    public static synchronized void logTagged(String tag, String method) {
        if (RemoteConfigStore.INSTANCE.getConfigurations().getLogLevel() >= 1) {
            logInternal(tag, method);
        }
    }

    public static synchronized void logDebugTagged(String tag, String method, String message) {
        if (RemoteConfigStore.INSTANCE.getConfigurations().getLogLevel() >= 5) {
            logInternalTagged(tag, method, message);
        }
    }

    public static synchronized void logTaggedWithData(String tag, String method, String message) {
        if (RemoteConfigStore.INSTANCE.getConfigurations().getLogLevel() >= 1) {
            logInternalTagged(tag, method, message);
        }
    }

    public static synchronized void logDebugToFile(boolean logInProduction, String tag, String method, String message) {
        if (RemoteConfigStore.INSTANCE.getConfigurations().getLogLevel() >= 5) {
            logToFile(logInProduction, tag, method, message);
        }
    }

    private static synchronized void logToFile(boolean logInProduction, String tag, String method, String message) {
        try {
            if (CoreEngineManager.getContext() != null) {
                StringBuilder sb = new StringBuilder();
                // The logInProduction flag matters only in production; in non-production builds
                // every call reaching here is written.
                if (logInProduction && !EnvironmentConfig.isNonProduction()) {
                    sb.append(DebugLog.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
                    sb.append(" : ");
                    sb.append(tag);
                    sb.append(" : ");
                    sb.append(method);
                    sb.append(" : ");
                    sb.append(message);
                    // The header goes to LogFileConfig's file before the first production line of
                    // the process.
                    if (!fileInitialized) {
                        FileManager.getInstance(LogFileConfig.getFilePath()).writeToFile(LogFileConfig.getHeader(), false);
                        fileInitialized = true;
                    }
                    // Production lines get no trailing newline here, and are passed through
                    // CryptoManager before writing.
                    instance.writeLog(CryptoManager.INSTANCE.decrypt(sb.toString(), 4), true);
                } else if (EnvironmentConfig.isNonProduction()) {
                    sb.append(DebugLog.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
                    sb.append(" : ");
                    // Non-production lines carry the audit prefix before the tag and end with a
                    // newline.
                    sb.append(Constants.auditPrefix);
                    sb.append(tag);
                    sb.append(" : ");
                    sb.append(method);
                    sb.append(" : ");
                    sb.append(message);
                    sb.append("\n");
                    instance.writeLog(sb.toString(), false);
                }
            }
        } catch (Exception e) {
            // Failures inside are printed and swallowed instead of reaching the caller.
            e.printStackTrace();
        }
    }

    private DiagnosticLogger() {
    }

    /**
     * The production flag picks both the target file and the executor that writes it.
     */
    private void writeLog(String text, boolean production) {
        String path;
        ExecutorService executorService;
        if (production) {
            path = ProductionLogFileManager.getLogFilePath();
            executorService = ExecutorProvider.getProdLoggerExecutor();
        } else {
            path = FileNames.getCoreEngineLogPath();
            executorService = ExecutorProvider.getDevLoggerExecutor();
        }
        FileManager.getInstance(path, executorService).writeToFile(text, true);
    }

    public static synchronized void logWithLevel(boolean logInProduction, String tag, String method, String message) {
        if (RemoteConfigStore.INSTANCE.getConfigurations().getLogLevel() >= 1) {
            logToFile(logInProduction, tag, method, message);
        }
    }
}
