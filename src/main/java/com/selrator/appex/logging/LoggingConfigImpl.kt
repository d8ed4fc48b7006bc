package com.selrator.appex.logging

import com.selrator.sdk.config.Configuration
import com.selrator.sdk.config.ConfigurationProvider

/**
 * Settings are read from the provider on every access. With no provider, logging is off and sync
 * runs every 60 minutes (60 * 60000 = 3,600,000 ms).
 */
internal class LoggingConfigImpl(
    val configurationManager: ConfigurationProvider?,
    /**
     * Boolean flag indicating whether the exceptions should be synced in real time
     */
    override val syncExceptionsInRealTime: Boolean = false
) : LoggingConfig {

    override val enableLogging: Boolean
        get() = configurationManager?.fetch(Configuration.Logging.ENABLED) ?: false

    /**
     * Time interval between API calls to logging endpoint in milliseconds
     */
    override val syncInterval: Long
        get() {

            // get the sync interval in minutes and convert it to millis
            return (configurationManager?.let {
                (it.fetch(Configuration.Logging.SYNC_INTERVAL) as Number).toInt()
            } ?: 60) * 60000L
        }
}
