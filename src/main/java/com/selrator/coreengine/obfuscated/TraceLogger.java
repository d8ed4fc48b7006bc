/*
 * Logging hook taking a tag and a message; its log method discards both arguments.
 */
package com.selrator.coreengine.obfuscated;

public class TraceLogger {

    public static void log(String tag, String message) {
    }
}
