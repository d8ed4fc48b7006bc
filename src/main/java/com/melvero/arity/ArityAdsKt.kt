/*
 * Shared debug logging under one tag, plus the set of requested placement ids.
 */
package com.melvero.arity

import android.util.Log
import java.util.HashSet

private const val TAG = "ArityLogTag"

val triggeredAdIds = HashSet<String>()

fun printLog(message: String) {
    Log.d(TAG, message)
}
