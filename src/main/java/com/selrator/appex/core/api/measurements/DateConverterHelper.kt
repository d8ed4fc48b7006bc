/*
 * Turns an optional time string into a DateConverter without ever throwing.
 */
package com.selrator.appex.core.api.measurements

/**
 * Builds [DateConverter]s from the time strings the engine and the backend send.
 */
object DateConverterHelper {

    /**
     * The engine writes its times in W3C form (yyyy-MM-dd'T'HH:mm:ss with the zone offset).
     */
    private const val DEFAULT_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX"

    /**
     * A null, blank or unreadable value gives an empty converter instead of an error.
     */
    fun createDateConverter(value: String?, format: String = DEFAULT_FORMAT): DateConverter =
        try {
            // A blank value is caught here before any parse. Text that does not fit the format,
            // such as a value with no time part against the default format, throws inside
            // DateConverter and is handled below.
            if (value.isNullOrBlank()) DateConverter(null) else DateConverter(value, format)
        } catch (e: Exception) {
            // The catch takes any Exception, so an invalid format pattern also gives an empty
            // converter instead of an error.
            DateConverter(null)
        }
}
