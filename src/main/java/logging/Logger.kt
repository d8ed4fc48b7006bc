/*
 * A single process-wide instance whose only state is the current listener. Every method formats
 * one line or error and forwards it at once on the calling thread, and does nothing while no
 * listener is set.
 */
package logging

import com.selrator.commonevent.ICommonEventListener
import com.selrator.commonevent.beans.EventError

/**
 * The collision module's log: lines and errors go to the event listener the module was started
 * with (onLog / onError); with no listener set they are dropped.
 */
class Logger private constructor() {

    /**
     * Volatile, so a listener set on one thread is seen by the others. Each call reads it once
     * through ?., so a concurrent setListener(null) cannot cause a null dereference.
     */
    @Volatile
    private var listener: ICommonEventListener? = null

    /**
     * Passing null turns logging off.
     */
    fun setListener(listener: ICommonEventListener?) {
        this.listener = listener
    }

    fun log(tag: String, function: String, message: String) {
        listener?.onLog("$tag : $function : $message")
    }

    fun logWarning(tag: String, function: String, message: String) {
        listener?.onLog("WARNING : $tag : $function : $message")
    }

    /**
     * Logs the outcome of a check, e.g. "PASS : tag : speedThresholdSatisfied : Value: ...".
     */
    fun logCheck(passed: Boolean, tag: String, function: String, message: String) {
        listener?.onLog((if (passed) "PASS" else "FAIL") + " : $tag : $function : $message")
    }

    /**
     * Every error carries the fixed CATEGORY; the code, message and warning flag pass through
     * unchanged.
     */
    fun reportError(errorCode: Int, message: String, isWarning: Boolean) {
        listener?.onError(EventError(CATEGORY, errorCode, message, isWarning))
    }

    companion object {
        private const val CATEGORY = "crashDetectionAMD"

        @JvmStatic
        val instance: Logger = Logger()
    }
}
