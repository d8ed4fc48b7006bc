/*
 * Maps logging levels to and from their web strings; any unrecognized string, including "minimal",
 * resolves to MINIMAL.
 */
package com.selrator.appex.logging

enum class LoggingLevel(val webValue: String) {
    MINIMAL("minimal"),
    VERBOSE("verbose"),
    EXCEPTIONS_ONLY("exceptions");

    companion object {
        fun fromString(webValue: String) = when {
            webValue == "verbose" -> VERBOSE
            webValue == "exceptions" -> EXCEPTIONS_ONLY
            else -> MINIMAL
        }
    }
}
