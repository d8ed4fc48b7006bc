/*
 * Read-only values with no defaults in the interface, so each implementation supplies all three.
 */
package com.selrator.appex.logging

/**
 * Settings of the SDK's event logging and its upload.
 */
interface LoggingConfig {
    val enableLogging: Boolean

    /**
     * Time between uploads to the logging endpoint, in milliseconds.
     */
    val syncInterval: Long

    val syncExceptionsInRealTime: Boolean
}
