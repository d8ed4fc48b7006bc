/*
 * Logger that sends plain messages to DebugLog with the Android Context it holds, and sends tagged
 * and levelled lines to DiagnosticLogger. An entry with error code 20001 is republished through
 * ErrorManager as CoreEngineError 12001, keeping its message; every other entry is dropped.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;

import com.selrator.coreengine.beans.CoreEngineError;

public class ContextLogListener implements Logger {

    private Context context;

    @Override
    public void logEntry(ErrorInfo message) {
        if (message.getErrorCode() == 20001) {
            ErrorManager.getInstance().publishError(new CoreEngineError(12001, message.getErrorMessage()));
        }
    }

    @Override
    public void logMessage(String message) {
        DebugLog.handleUserFriendlyLog(message, context);
    }

    @Override
    public void logTagged(String tag, String function, String message) {
        DiagnosticLogger.logDebugTagged(tag, function, message);
    }

    @Override
    public void logWithLevel(boolean enabled, String tag, String method, String message) {
        DiagnosticLogger.logDebugToFile(enabled, tag, method, message);
    }

    public ContextLogListener(Context context) {
        this.context = context;
    }
}
