@file:JvmName("BackgroundLocationHelperKt")

package com.melvero.permissionlocation

import android.app.Activity
import android.content.Context
import android.util.Log

import com.melvero.common.CommonInit
import com.melvero.common.module.IBackgroundLocationModule

private const val TAG = "BackgroundLocationHelper"

/**
 * Background location module provided by the app's util, resolved once.
 */
private val backgroundLocationI: IBackgroundLocationModule? by lazy {
    // Lazy keeps whatever is read first, including null, so a module missing on first access stays
    // missing for the life of the process.
    CommonInit.util.backgroundLocationI
}

fun backgroundLocationPermissionToString(): String {
    // Empty string when no module is present.
    return getBackgroundLocationInterface()?.backgroundLocationPermissionToString() ?: ""
}

fun backgroundPermissionGranted(
    permissions: Map<String, Int>
): Boolean {
    // False when no module is present, the same as a denial.
    return getBackgroundLocationInterface()?.backgroundLocationPermissionGranted(permissions)
        ?: false
}

fun Context.checkBackgroundLocationPermission(): Boolean {
    return getBackgroundLocationInterface()?.checkBackgroundLocationPermission(this) ?: false
}

private var errorLastShownTimestamp = 0L
private fun getBackgroundLocationInterface(showError: Boolean = false): IBackgroundLocationModule? {
    // If no module is available, log an error and, when debugging, show a popup at most
    // once every 5 seconds.
    if (backgroundLocationI == null) {
        // Logged on every call without a module; only the popup is throttled.
        Log.e(TAG, "IBackgroundLocationModule was not implemented by any library")
        val timeNow = System.currentTimeMillis()
        // The popup needs showError, which only requestBackgroundLocation passes, plus debugging
        // and more than 5000 ms since the last popup; calls at 0 s and 3 s show one popup.
        if (showError && CommonInit.util.isDebugging && timeNow - errorLastShownTimestamp > 5000) {
            val message = if (CommonInit.util.isDebugging) {
                "BackgroundLocationModule is not included"
            } else {
                "System Error"
            }
            val data = hashMapOf(
                "title" to "Error",
                "message" to message
            )
            CommonInit.util.handleSystemPopup(
                data
            )

            // Updated only when a popup is shown, so the 5 s window counts from the last popup.
            errorLastShownTimestamp = timeNow
        }
    }
    return backgroundLocationI
}

/**
 *  Call this method to request the background location permission through the module.
 */
fun Activity.requestBackgroundLocation(requestCode: Int) {
    // Without a module the request is skipped after the error handling.
    getBackgroundLocationInterface(true)?.requestBackgroundLocationPermission(this, requestCode)
}

/**
 * Show a rationale for the permission.
 *
 * When this method returns `true`, show contextual UI that provides a rationale for requesting the
 * permission and then request the permission or allow the user to cancel the operation.
 *
 * When this method returns `false`, explain to the user that the feature is unavailable because
 * the feature requires a location and the user has denied the request and selected not to see
 * further requests asking for it ("Don't ask again"), or because device policy forbids the app
 * from having that permission.
 */
fun Activity.shouldShowBackgroundLocationPermissionRationale(): Boolean {
    return getBackgroundLocationInterface()?.shouldShowBackgroundLocationPermissionRationale(this)
        ?: false
}
