@file:JvmName("Context_ExtensionsKt")

package com.selrator.appex.core.io

import android.app.ActivityManager
import android.content.Context
import android.util.Log

/**
 * Helper function to fetch the current process name.
 *
 * @return A string containing the name of the current process (not app id).
 */
fun Context.fetchCurrentProcessName() :String? {
    var processName: String? = null
    try {
        val pid = android.os.Process.myPid()
        val manager = this.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Scans running processes for this pid; if none matches or the lookup throws, the
        // exception is logged and null is returned.
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName
                break
            }
        }
    } catch (e:Exception) {
        Log.e("Arity", "Failed to detect process name", e)
    }

    return processName
}
