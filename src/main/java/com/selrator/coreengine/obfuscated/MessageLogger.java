/*
 * Receives log messages; the deprecated form also takes a debug flag.
 */
package com.selrator.coreengine.obfuscated;

public interface MessageLogger {
    void logMessage(String message);

    @Deprecated
    void logMessageLegacy(boolean isDebugEnabled, String message);
}
