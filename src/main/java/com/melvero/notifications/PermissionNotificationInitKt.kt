package com.melvero.notifications

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.extensions.toStringConst

/**
 * The requestCode for notification permissions.
 */
const val NOTIFICATION_PERMISSION_CODE = 999

/**
 * The prompt tasks and triggerNotificationPermissionChange use the same names, so these values
 * must stay identical in both places.
 */
const val NOTIFICATION_PERMISSION_TRIGGER_AVAILABLE = "NOTIFICATION_PERMISSION_TRIGGERAVAILABLE"

const val NOTIFICATION_PERMISSION_TRIGGER_DENIED = "NOTIFICATION_PERMISSION_TRIGGERDENIED"

private const val NOTIFICATION_PERMISSION_TRIGGER = "NOTIFICATION_PERMISSION_TRIGGER"

private const val AVAILABLE = "AVAILABLE"

private const val DENIED = "DENIED"

private const val TAG = "Notification Manager"



/**
 * Get the notification (push alert) permission status.
 *
 * If Android 13/Tiramisu or greater, checks system permission.
 * If OS version is below, checks if notifications are allowed by the user in OS settings.
 *
 * @receiver the android context
 * @return boolean result
 */
fun Context.checkNotificationPermission(): Boolean {

    //the runtime permission only exists from Tiramisu onwards
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // From API 33, both the runtime grant and the app's notification switch are required.
        // Granted but switched off counts as false.
        ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED &&
            NotificationManagerCompat.from(this).areNotificationsEnabled()
    } else {
        // Below API 33 there is no runtime permission, so only the settings switch decides.
        NotificationManagerCompat.from(this).areNotificationsEnabled()
    }

}

internal fun isNotificationPermissionResult(requestCode: Int): Boolean {
    return NOTIFICATION_PERMISSION_CODE == requestCode
}

/**
 * Handle a permission result for a notification permission request
 * @receiver the owner activity
 * @param requestCode the incoming request code
 * @param permissions the incoming permissions
 * @param grantResults the incoming results list
 */
fun Activity.onNotificationPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    if (NOTIFICATION_PERMISSION_CODE == requestCode) {
        // An empty permissions array gives null here. Null never equals POST_NOTIFICATIONS, so it
        // is logged as unknown.
        val inputPermission = permissions.firstOrNull()
        if (inputPermission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
            // This assumes grantResults holds an entry for the first permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Granted ${permissions.joinToString(",")}")
                // The explicit result is passed on instead of re-checking the current state.
                triggerNotificationPermissionChange(constTrue)
            } else {
                Log.d(TAG, "Denied ${permissions.joinToString(",")}")
                triggerNotificationPermissionChange(constFalse)
            }
        } else {
            Log.w(TAG, "Unknown permission `$inputPermission`!")
        }
    } else {
        Log.w(TAG, "Unknown request code `$requestCode`!")
    }
}

/**
 * Request access to the notification permission
 * @receiver The activity context
 */
fun Activity.requestNotificationPermission() {
    // The answer arrives as a permission result with code 999, which is handled by
    // onNotificationPermissionResult. Callers only reach this on API 33 or higher.
    requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), NOTIFICATION_PERMISSION_CODE)
}

/**
 * Set the notification permissions status
 * @param status "true" or "false"
 */
fun setNotificationPermissionStatus(status: String) {
    Log.d("Arity", "setNotificationPermissionStatus setNotificationPermissionStatus = $status :")
    // Only the exact string "true" stores true. Any other value stores false and fires the denied
    // event.
    CommonInit.dataManager.updateSystemData("notificationPermissionStatus", status == "true")

    //data updated event
    EventManager.executeEvent(if (status == "true") "notificationPermissionAllowed" else "notificationPermissionDenied")
}

/**
 * Don't really need to transfer back status, but we can
 * @receiver the activity context
 * @param status the status data else calculated
 */
fun Context.triggerNotificationPermissionChange(status: String? = null) {
    // A null status is recomputed from the current permission state.
    val resultStatus = status ?: checkNotificationPermission().toStringConst()
    // The trigger events run before the system data is updated, so their tasks still see the
    // previously stored status.
    if (resultStatus == constTrue) {
        EventManager.executeEvent(NOTIFICATION_PERMISSION_TRIGGER_AVAILABLE)
    } else {
        EventManager.executeEvent(NOTIFICATION_PERMISSION_TRIGGER_DENIED)
    }
    setNotificationPermissionStatus(resultStatus)
}
