/*
 * Sends log messages to logcat and to a data store, filtered by level. log and logException both
 * go through writeLog. writeLog checks the message level against the configured minimum, writes
 * passing messages to logcat under one tag, and also stores them when logging is enabled in the
 * config. createEntry gives each new entry the current preferences.
 */
package pilgrim.log

import android.content.Context
import android.util.Log
import com.ixtaren.internal.data.db.tables.PageLayoutHolder
import com.ixtaren.internal.pilgrim.CoreServices
import com.ixtaren.internal.pilgrim.PreferenceServices
import com.ixtaren.movement.LogLevel
import com.ixtaren.pilgrim.PilgrimLogEntry

/**
 * An implementation of [LogSink] that writes messages to logcat and, when logging is
 * enabled in the config, to the log store.
 */
internal class PilgrimLogger constructor(
    private val services: CoreServices,
    private val device: PreferenceServices
) : LogSink {

    override fun log(level: LogLevel, s: String?) {
        writeLog(level, s, null)
    }

    override fun recordLog(
        level: LogLevel,
        s: String?
    ) {
    }

    /** Log with an exception.  */
    override fun logException(
        level: LogLevel,
        s: String?,
        e: Throwable?
    ) {
        writeLog(level, s, e)
    }

    override fun logThrowable(
        level: LogLevel,
        eventCode: String?,
        t: Throwable?
    ) {
    }

    /**
     * Each call returns a new, separate entry bound to the preferences from the core services.
     */
    override fun createEntry(context: Context?): PilgrimLogEntry {
        return LogEntryImpl(services.preferences())
    }

    override fun saveEntry(entry: PilgrimLogEntry?) {
    }

    private fun writeLog(
        level: LogLevel,
        s: String?,
        e: Throwable? = null
    ) {
        val logLevel = services.config().minLogLevel()

        // Filtering follows the LogLevel declaration order. If the minimum has ordinal 2, messages
        // with ordinal 2 or higher pass, and lower ones reach neither logcat nor the store.
        val inLevel = logLevel.ordinal <= level.ordinal
        if (inLevel) {

            // A null message writes nothing to logcat, but it still reaches the store below.
            when (level) {
                LogLevel.Info -> {
                    if (s != null) {
                        Log.i("PilgrimSdk", s)
                    }
                }
                LogLevel.Verbose -> {
                    if (s != null) {
                        Log.v("PilgrimSdk", s)
                    }
                }
                LogLevel.Debug -> {
                    if (s != null) {
                        Log.d("PilgrimSdk", s)
                    }
                }
                LogLevel.Warn -> {
                    if (s != null) {
                        Log.w("PilgrimSdk", s)
                    }
                }
                LogLevel.Error -> {
                    if (e != null) {
                        if (s != null) {
                            Log.e("PilgrimSdk", s)
                        }
                    } else {
                        if (s != null) {
                            Log.e("PilgrimSdk", s)
                        }
                    }
                }
            }
        }

        // With an exception, the stored text is the message, then " \n Exception: ", then the
        // stack trace. A null message turns into "null" through string concatenation. With no
        // exception and a null message, an empty string is stored.
        var logString = s
        if (e != null) {
            val message = "" + logString
            logString = message + " \n Exception: " + e.stackTraceToString()
        } else if (logString == null) {
            logString = ""
        }

        // The store write needs both the level check and the logging flag. The PageLayoutHolder
        // store is looked up from the data stores on every call.
        if (inLevel && services.config().isLoggingEnabled()) {
            (services.dataStores().get(PageLayoutHolder::class.java) as PageLayoutHolder).write(level, logString)
        }
    }
}
