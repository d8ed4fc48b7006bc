/*
 * Holds the SDK's configuration as an immutable value built through a chainable Builder, and keeps
 * one process-wide instance in the companion that callers read with getInstance and replace with
 * setInstance. A Builder can start from defaults or from an existing options object, so a caller
 * can copy the current instance, change a few settings and store the result back. User info comes
 * from the options themselves or, when none was set, from JSON saved in the SDK preferences. The
 * nested default handlers do nothing and are used when no handler is supplied.
 */
package pilgrim.sdk

import android.app.PendingIntent
import android.content.Context
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.pilgrim.PilgrimConfig2
import com.ixtaren.movement.ExceptionHandler
import com.ixtaren.movement.LogLevel
import com.ixtaren.movement.NotificationHandler
import com.ixtaren.movement.UserInfo
import com.ixtaren.movement.VisitNotification
import com.google.gson.reflect.TypeToken
import util.AuthorizationUtils

/**
 * As a data class, its equality, hashCode and copy cover every constructor parameter, including
 * the private userInfo and the handler objects.
 */
data class PilgrimSdkOptions(
    val logLevel: LogLevel,
    val isDebugLoggingEnabled: Boolean,
    val exceptionHandler: ExceptionHandler,
    val notificationHandler: NotificationHandler,
    private val userInfo: UserInfo?,
    val foregroundNotificationText: Int,
    val foregroundNotificationIcon: Int,
    val isForegroundServiceEnabled: Boolean,
    val foregroundNotificationTarget: PendingIntent?,
    val foregroundNotificationChannelId: String,
    val foregroundNotificationTitle: Int,
    val liveConsoleEventsEnabled: Boolean,
    val allowAdIdTracking: Boolean
) {

    /**
     * Returns the configured user info, or else the one stored in the SDK preferences.
     */
    fun loadUserInfo(sdkPreferences: PilgrimConfig2): UserInfo? {
        // A user info set on the options wins over any stored copy, so the preferences are read
        // only when none was configured.
        if (userInfo != null) {
            return userInfo
        }

        // A missing key and a null result both become the empty string, which then yields null
        // below instead of a parse attempt.
        val userInfoJson = sdkPreferences.preferences().getString("pilgrimsdk_user_info", "") ?: ""
        return if (userInfoJson.isEmpty()) null else Fson.fromJson(userInfoJson, TypeToken.get(UserInfo::class.java))
    }

    companion object {
        /**
         * Built from Builder defaults when the companion initializes, so getInstance returns a
         * usable object even before setInstance is called.
         */
        private var sharedInstance: PilgrimSdkOptions = PilgrimSdkOptions.Builder().build()

        fun getInstance(): PilgrimSdkOptions {
            return sharedInstance
        }

        /**
         * Replaces the shared options wholesale; code that already holds the previous instance
         * keeps it, since options objects are never mutated.
         */
        fun setInstance(options: PilgrimSdkOptions) {
            sharedInstance = options
        }
    }

    /**
     * Each setter returns this via apply so calls chain; nothing is checked until build, which
     * just copies the current field values into a new options object.
     */
    class Builder() {
        private var logLevel = LogLevel.INFO
        private var debugLoggingEnabled = false
        private var liveConsoleEventsEnabled = false
        private var exceptionHandler: ExceptionHandler = DefaultExceptionHandler()
        private var notificationHandler: NotificationHandler = DefaultNotificationHandler()
        private var userInfo: UserInfo? = null
        private var foregroundNotificationIcon = 0
        private var foregroundNotificationTitle = 0
        private var foregroundNotificationText = 0
        private var foregroundServiceEnabled = false
        private var foregroundNotificationTarget: PendingIntent? = null
        private var foregroundNotificationChannelId = ""
        /**
         * Ad ID tracking is on by default, and among the setters only disableAdIdTracking changes
         * it.
         */
        private var allowAdIdTracking = true

        /**
         * Copies every field from source, so the new builder reproduces it exactly until a setter
         * is called.
         */
        constructor(source: PilgrimSdkOptions) : this() {
            logLevel = source.logLevel
            debugLoggingEnabled = source.isDebugLoggingEnabled

            exceptionHandler = source.exceptionHandler
            notificationHandler = source.notificationHandler
            // Reads the private userInfo field directly rather than calling loadUserInfo, so a
            // value that exists only in the preferences is not carried over.
            userInfo = source.userInfo
            foregroundNotificationIcon = source.foregroundNotificationIcon
            foregroundNotificationText = source.foregroundNotificationText
            foregroundServiceEnabled = source.isForegroundServiceEnabled
            foregroundNotificationTarget = source.foregroundNotificationTarget
            foregroundNotificationTitle = source.foregroundNotificationTitle
            foregroundNotificationChannelId = source.foregroundNotificationChannelId
            liveConsoleEventsEnabled = source.liveConsoleEventsEnabled
            allowAdIdTracking = source.allowAdIdTracking
        }

        /**
         * (Optional) Enables live console events. Only takes effect when the application has the debuggable
         * flag set. Defaults to false.
         */
        fun enableLiveConsoleEvents(context: Context, enabled: Boolean) = apply {
            // When the app is not debuggable the flag is forced to false whatever enabled says;
            // for example, enabled=true on a non-debuggable build stores false.
            liveConsoleEventsEnabled = when (AuthorizationUtils.isAppDebuggable(context)) {
                true -> enabled
                false -> false
            }
        }

        /**
         * (Optional) Provide exception handler to override how exceptions are recorded by the SDK
         */
        fun setExceptionHandler(exceptionHandler: ExceptionHandler) = apply { this.exceptionHandler = exceptionHandler }

        /**
         * (Optional) Set the SDK log level. Defaults to INFO.
         */
        fun setLogLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }

        /**
         * (Optional) Provide notification handler to override how visit notification is displayed by the SDK
         */
        fun setNotificationHandler(notificationHandler: NotificationHandler) = apply { this.notificationHandler = notificationHandler }

        /**
         * (Optional) Provide additional user info
         */
        fun setUserInfo(userInfo: UserInfo?) = apply { this.userInfo = userInfo }

        /**
         * (Optional) Provide identifiers to show foreground notification; enables the foreground service
         */
        fun setForegroundNotification(
            channelId: String,
            notificationIcon: Int,
            notificationTitle: Int,
            notificationText: Int,
            notificationTarget: PendingIntent
        ) =
            apply {
                this.foregroundNotificationChannelId = channelId
                // Supplying notification details also turns the foreground service on;
                // disableForegroundService can switch it off later while keeping these
                // identifiers.
                this.foregroundServiceEnabled = true
                this.foregroundNotificationIcon = notificationIcon
                this.foregroundNotificationText = notificationText
                this.foregroundNotificationTarget = notificationTarget
                this.foregroundNotificationTitle = notificationTitle
            }

        /**
         * (Optional) Enables the SDK's debug logging.
         *
         * Defaults to false.
         */
        fun setDebugLoggingEnabled(debugLoggingEnabled: Boolean) = apply { this.debugLoggingEnabled = debugLoggingEnabled }

        /**
         * Each call creates a new object, and later setter calls do not affect options already
         * built.
         */
        fun build(): PilgrimSdkOptions {
            return PilgrimSdkOptions(
                logLevel = logLevel,
                isDebugLoggingEnabled = debugLoggingEnabled,
                exceptionHandler = exceptionHandler,
                notificationHandler = notificationHandler,
                userInfo = userInfo,
                foregroundNotificationText = foregroundNotificationText,
                foregroundNotificationIcon = foregroundNotificationIcon,
                isForegroundServiceEnabled = foregroundServiceEnabled,
                foregroundNotificationTarget = foregroundNotificationTarget,
                foregroundNotificationChannelId = foregroundNotificationChannelId,
                foregroundNotificationTitle = foregroundNotificationTitle,
                liveConsoleEventsEnabled = liveConsoleEventsEnabled,
                allowAdIdTracking = allowAdIdTracking
            )
        }

        fun disableAdIdTracking() = apply { this.allowAdIdTracking = false }

        /**
         * Only clears the enabled flag; the channel ID, icon, title, text and target keep their
         * values.
         */
        fun disableForegroundService() = apply { this.foregroundServiceEnabled = false }
    }

    /**
     * Default handler that ignores every exception passed to it.
     */
    class DefaultExceptionHandler : ExceptionHandler {
        override fun logException(t: Throwable) {

        }
    }

    /**
     * Default handler that shows nothing for a visit.
     */
    class DefaultNotificationHandler : NotificationHandler {
        override fun handleVisit(context: Context, notification: VisitNotification) {

        }
    }
}
