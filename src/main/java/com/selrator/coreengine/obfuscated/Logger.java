/*
 * Declares four logging callbacks: a tagged message, a plain message, an ErrorInfo entry, and a
 * message with a debug flag, tag and function name.
 */
package com.selrator.coreengine.obfuscated;

/**
 * Logging callbacks.
 */
public interface Logger {

    void logTagged(String tag, String subtag, String s);

    void logMessage(String message);

    void logEntry(ErrorInfo s);

    void logWithLevel(boolean debug, String tag, String function, String messageToReturn);

}
