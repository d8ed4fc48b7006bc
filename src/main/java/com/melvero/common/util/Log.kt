/*
 * Passes the modules' verbose, debug and error messages straight to android.util.Log under the
 * given tag.
 */
package com.melvero.common.util

/**
 * The modules' log, written to the Android log.
 */
object Log {

    @JvmStatic
    fun v(tag: String, message: String) {
        android.util.Log.v(tag, message)
    }

    @JvmStatic
    fun d(tag: String, message: String) {
        android.util.Log.d(tag, message)
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        android.util.Log.e(tag, message)
    }
}
