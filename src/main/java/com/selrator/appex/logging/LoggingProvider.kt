package com.selrator.appex.logging

/**
 * onEvent always gets a Throwable. When the caller passes none, a new one is created for each
 * call.
 */
interface LoggingProvider {
    enum class LoggingEventType {
        DEBUG,
        ERROR,
        INFO,
        VERBOSE,
        WARNING,
        WTF
    }

    /**
     * Informs host of the new message that is need to log
     */
    fun onEvent(
        eventType: LoggingEventType,
        message: String,
        throwable: Throwable = Throwable()
    )
}
