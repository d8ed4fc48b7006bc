/*
 * Logger whose four methods all do nothing, for callers that need a Logger but want every message
 * discarded.
 */
package com.selrator.coreengine.obfuscated;

public class NullLogListener implements Logger {
    @Override
    public void logEntry(ErrorInfo entry) {

    }

    @Override
    public void logMessage(String message) {

    }

    @Override
    public void logTagged(String tag, String function, String message) {

    }

    @Override
    public void logWithLevel(boolean enabled, String tag, String method, String message) {

    }
}
