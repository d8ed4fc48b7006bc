package com.selrator.appex.core.api.registration

import android.app.Notification
import android.content.BroadcastReceiver
import com.selrator.appex.core.api.driving.DrivingEngineConfig
import com.selrator.appex.core.api.measurements.TimeConverter
import com.selrator.appex.logging.LoggingProvider
import java.util.concurrent.TimeUnit

/**
 * This class keeps the values required to initialize the SDK.
 * An instance of this class can be created by using the [ArityConfig.Builder].
 * @param drivingEngineConfig The [DrivingEngineConfig] object contains SDK configuration values specific to the driving engine aspects of the SDK
 * @param httpCache The [ArityHttpCache] object contains the configuration values for the http cache feature
 * @param keepAliveBroadcastInterval This optional parameter is used for setting a specific keep alive interval.
 *  please note - the minimum declared value here is 11 minutes.
 *  any values below 11 will be voided.
 * @param tripRecordingNotification The notification described by this parameter while a trip is in progress.
 * @param tripDetectedNotification The notification described by this parameter when a trip is detected but not verified as automobile related.
 * @param logExceptionsInRealtime If the value is `true`, log messages are sent at the time of them being created.
 * @param keepAliveReceiverClass The KeepAlive BroadcastReceiver class registered for the SDK.
 * @param loggingProvider Register a LoggingProvider to receive log from the SDK.
 * @param enableLogging If the value is `true`, log messages are stored locally. If the field is not specified, default value is false.
 * @param logSyncInterval This can be used for setting a specific logging sync interval, the minimum interval is 15 minutes
 */
class ArityConfig private constructor(
    val drivingEngineConfig: DrivingEngineConfig?,
    val httpCache: ArityHttpCache?,
    val keepAliveBroadcastInterval: TimeConverter?,
    val tripRecordingNotification: Notification?,
    val tripDetectedNotification: Notification?,
    val keepAliveReceiverClass: Class<out BroadcastReceiver>?,
    val enableLogging: Boolean,
    val logExceptionsInRealtime: Boolean,
    val logSyncInterval: TimeConverter?,
    val loggingProvider: LoggingProvider?,
) {



    /**
     * Every field starts as null or false, and build() checks nothing, so anything never set
     * reaches ArityConfig as null or false.
     */
    class Builder {
        private var drivingEngineConfig: DrivingEngineConfig? = null
        private var keepAliveBroadcastInterval: TimeConverter? = null
        private var tripRecordingNotification: Notification? = null
        private var tripDetectedNotification: Notification? = null
        private var httpCache: ArityHttpCache? = null
        /**
         * Kept as "logger" here but passed to the loggingProvider property.
         */
        private var logger: LoggingProvider? = null
        private var realtimeExceptionLogging = false
        private var enableLogging = false
        private var keepAliveReceiverClass: Class<out BroadcastReceiver>? = null

        private var logSyncInterval: TimeConverter? = null

        /**
         * If set, the framework will use this object to configure its driving engine.
         * @param drivingEngineConfig The [DrivingEngineConfig] object contains SDK configuration values only related to the driving engine aspects of the SDK.
         * @return The [Builder] object
         */
        fun setDrivingEngineConfig(drivingEngineConfig: DrivingEngineConfig?): Builder {
            this.drivingEngineConfig = drivingEngineConfig
            return this
        }

        /**
         * Register a KeepAlive BroadcastReceiver class for the SDK.
         * @param clazz The Class of the broadcast receiver
         * @return The [Builder] object
         */
        fun setKeepAliveReceiverClass(clazz: Class<out BroadcastReceiver>?): Builder {
            this.keepAliveReceiverClass = clazz
            return this
        }

        /**
         * Enable additional file logging and persisting
         * @param isEnabled If the value is `true`, log messages are stored locally. If the field is not specified, default value is false.
         * @return The [Builder] object
         */
        fun isLoggingEnabled(isEnabled: Boolean): Builder {
            this.enableLogging = isEnabled
            return this
        }

        /**
         * If available, configure and set this parameter to customize the keep alive interval.
         * Intervals below 11 minutes are ignored.
         * @param interval The [TimeConverter] object contains the configuration values for the interval
         * @return The [Builder] object
         */
        fun setKeepAliveInterval(interval: TimeConverter): Builder {
            // A shorter interval is ignored, not clamped, and any interval accepted earlier is
            // kept. For example, 15 minutes then 10 minutes leaves 15 in place. Compare
            // setLoggingSyncInterval, which raises short values instead.
            if (interval.toMinutes() >= 11) {
                this.keepAliveBroadcastInterval = interval
            }
            return this
        }

        /**
         * If set, the framework will display the notification which is described by the parameter when a trip is being recorded.
         * @param notification The android [Notification] object.
         * @return The [Builder] object
         */
        fun setRecordingNotification(notification: Notification?): Builder {
            this.tripRecordingNotification = notification
            return this
        }

        /**
         * If set, the framework will display the notification which is described by the parameter when a trip is detected but not verified as automobile related.
         * @param notification The android [Notification] object.
         * @return The [Builder] object
         */
        fun setDetectedNotification(notification: Notification?): Builder {
            this.tripDetectedNotification = notification
            return this
        }

        /**
         * If set, the framework will display the notification which is described by the parameter as described in [setRecordingNotification] and [setDetectedNotification].
         * @param notification The android [Notification] object.
         * @return The [Builder] object
         */
        fun setNotification(notification: Notification): Builder {
            // This sets both notifications. A later call to setRecordingNotification or
            // setDetectedNotification replaces only its own one, so the order of calls matters.
            this.setRecordingNotification(notification)
            this.setDetectedNotification(notification)
            return this
        }

        /**
         * Set this property to allow http cache for the network stack of the framework
         * @param cache The [ArityHttpCache] object contains the configuration values for the http cache feature
         * @return The [Builder] object
         */
        fun setHttpCache(cache: ArityHttpCache?): Builder {
            this.httpCache = cache
            return this
        }

        /**
         * Register a LoggingProvider to receive log from the SDK.
         * @param provider The [LoggingProvider] interface implementation that will be used by the SDK.
         * @return The [Builder] object
         */
        fun setLoggingProvider(provider: LoggingProvider?): Builder {
            this.logger = provider
            return this
        }

        /**
         * @param logExceptionsInRealtime If the value is `true`, log messages are sent at the time of them being created.
         * @return The [Builder] object
         */
        fun isLogExceptionsInRealtime(logExceptionsInRealtime: Boolean): Builder {
            this.realtimeExceptionLogging = logExceptionsInRealtime
            return this
        }

        /**
         * This can be used for setting a specific logging sync interval, intervals below 15 minutes are raised to 15 minutes
         * @param interval The [TimeConverter] which sets logging synchronization interval
         * @return The [Builder] object
         */
        fun setLoggingSyncInterval(interval: TimeConverter): Builder {
            // Short intervals are raised to the floor rather than dropped. For example, 5 minutes
            // is stored as a new 15-minute TimeConverter, and 40 minutes is kept as given.
            if (interval.toMinutes() >= 15) {
                this.logSyncInterval = interval
            } else this.logSyncInterval = TimeConverter(15, TimeUnit.MINUTES)
            return this
        }

        /**
         * Method to construct the [ArityConfig] object with the set parameters
         * @return An [ArityConfig] object
         */
        fun build(): ArityConfig {
            // Arguments are positional and must follow the constructor order. enableLogging and
            // logExceptionsInRealtime are both Boolean, and so are their neighbours' types nearby,
            // so swapping them would still compile.
            return ArityConfig(
                this.drivingEngineConfig,
                this.httpCache,
                this.keepAliveBroadcastInterval,
                this.tripRecordingNotification,
                this.tripDetectedNotification,
                this.keepAliveReceiverClass,
                this.enableLogging,
                this.realtimeExceptionLogging,
                this.logSyncInterval,
                this.logger
            )
        }
    }
}
