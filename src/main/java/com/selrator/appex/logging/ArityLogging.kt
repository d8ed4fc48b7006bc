package com.selrator.appex.logging

/**
 * Every method reports through an optional ArityLoggingException? callback that defaults to a
 * no-op. Default timestamps and params maps are created fresh on each call.
 */
interface ArityLogging {
    fun sync(callback: (ArityLoggingException?) -> Unit = {})
    /**
     * Unlike sync, this takes an optional tag, which defaults to null.
     */
    fun forceSync(tag: String? = null, callback: (ArityLoggingException?) -> Unit = {})

    /**
     * Logs any event you wish.
     *
     * @param tag A friendly name for the event - i.e. App Start/Stop, Trip start/stop, etc.
     * @param message A JSON-serialized object of the data
     * @param timestamp When the event happened, in milliseconds.
     * @param params More specific attributes associated with the event.
     */
    fun logEvent(
        tag: String,
        message: String,
        timestamp: Long = System.currentTimeMillis(),
        params: Map<String, String> = mutableMapOf(),
        callback: (ArityLoggingException?) -> Unit = {},
    )

    /**
     * Logs any thrown exception.
     *
     * @param tag - The tag associated with the exception being logged. i.e "Arity SDK".
     * @param e - The exception to be logged
     * @param params - Any extraneous params to be included for the exception
     */
    fun logException(
        tag: String,
        e: Exception,
        params: Map<String, String> = mutableMapOf(),
        callback: (ArityLoggingException?) -> Unit = {},
    )

    /**
     * Exception used to describe a known error in the SDK
     *
     * @property message - The message to be displayed for the exception
     * @property stack - The cause of the exception
     * */
    class ArityLoggingException(message: String, stack: Throwable = Throwable()) : Exception(message, stack)
}
