/*
 * One logging call; t defaults to null, so plain messages leave it out.
 */
package pilgrim.log

import com.ixtaren.movement.LogLevel

/**
 * Where the visit SDK's parts write their log lines, with the level and, for failures, the
 * exception.
 */
interface LogSink {
    fun log(level: LogLevel, message: String, t: Throwable? = null)
}
