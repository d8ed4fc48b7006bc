/*
 * Checks, requests and reports the activity recognition runtime permission. The request goes out
 * with code 599. The result callback matches that code and the permission name, then calls
 * triggerActivityRecognitionPermissionChange. That call fires the AVAILABLE or DENIED event that
 * the waiting event tasks listen on, and stores the boolean state in system data. Called with no
 * argument, the same trigger re-reads the live permission state.
 */
@file:JvmName("ActivityRecognitionPermissionManagerKt")

package com.melvero.permissionactivityrecognition

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.extensions.toStringConst

private const val AVAILABLE = "AVAILABLE"
private const val DENIED = "DENIED"

/**
 * ACTIVITY_RECOGNITION_PERMISSION trigger constant to be added to the data event.
 */
private const val ACTIVITY_RECOGNITION_PERMISSION_TRIGGER = "ACTIVITY_RECOGNITION_PERMISSION_TRIGGER"

/**
 * Activity Recognition Permission Constant
 */
const val ACTIVITY_RECOGNITION_PERMISSION_TRIGGER_DENIED: String = ACTIVITY_RECOGNITION_PERMISSION_TRIGGER +
    DENIED
/**
 * Resolves to "ACTIVITY_RECOGNITION_PERMISSION_TRIGGERAVAILABLE"; the DENIED constant likewise
 * joins the two parts with no separator.
 */
const val ACTIVITY_RECOGNITION_PERMISSION_TRIGGER_AVAILABLE =
    ACTIVITY_RECOGNITION_PERMISSION_TRIGGER + AVAILABLE

// Tag
private const val TAG ="Activity Recognition Manager"

/**
 * Request code for checking permissions
 */
const val ACTIVITY_RECOGNIZE_CODE = 599
// Trigger Activity recognition permission change
@JvmOverloads
fun Context.triggerActivityRecognitionPermissionChange(isPermissionChanged: String? = null) {
    // A passed string overrides the live check. Only the exact string "true" counts as granted, so
    // "false", "TRUE" or any other value fires the denied event.
    val hasPermission = isPermissionChanged?: checkActivityRecognitionPermissionGranted().toStringConst()
    if (hasPermission == "true") {
        EventManager.executeEvent(ACTIVITY_RECOGNITION_PERMISSION_TRIGGER_AVAILABLE)
    } else {
        EventManager.executeEvent(ACTIVITY_RECOGNITION_PERMISSION_TRIGGER_DENIED)
    }
    // The status is stored after the event fires, so event tasks run before system data reflects
    // the change.
    setActivityRecognitionPermissionStatus(hasPermission)
}

// Check Activity Recognition permissions already given or not
// Returns true if the SDK version is below 29
fun Context.checkActivityRecognitionPermissionGranted() =
    ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ||
            (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACTIVITY_RECOGNITION
            ) == PackageManager.PERMISSION_GRANTED))

/**
 * Lets the module claim only results that carry code 599.
 */
fun isActivityRecognitionPermissionResult(requestCode: Int) = requestCode == ACTIVITY_RECOGNIZE_CODE

fun Activity.onActivityRecognitionPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    when (requestCode) {
        ACTIVITY_RECOGNIZE_CODE -> {
            // An interrupted request delivers empty arrays
            when (permissions.firstOrNull()) {
                Manifest.permission.ACTIVITY_RECOGNITION -> {
                    // Only the first grant result is read, since the request asks for this one
                    // permission alone.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "Granted ${permissions.joinToString(",")}")
                        triggerActivityRecognitionPermissionChange("true")
                    } else {
                        Log.d(TAG, "Denied ${permissions.joinToString(",")}")
                        triggerActivityRecognitionPermissionChange("false")
                    }
                }
                else -> {
                    // Empty arrays from an interrupted request end up here, so no event fires and
                    // the registered tasks stay in place.
                    Log.w(TAG, "Unknown permission `${permissions.firstOrNull()}`!")
                }
            }
        }
        else -> {
            Log.w(TAG, "Unknown request code `$requestCode`!")
        }
    }
}

// Request the Activity recognition permission with request code 599
fun Activity.requestActivityRecognitionPermission() {
    // Request the permission
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Below API 29 nothing is requested, because the check already reports the permission as
        // granted there.
        this.requestPermissions(arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
            ACTIVITY_RECOGNIZE_CODE
        )
    }
}

// Set Activity recognition permission status
fun setActivityRecognitionPermissionStatus(hasPermission: String) {
    // Stored as a Boolean, unlike the string passed in.
    val permissionStatus = (hasPermission == "true")
    CommonInit.dataManager.updateSystemData(ACTIVITY_RECOGNITION_PERMISSION_STATUS, permissionStatus)
}

/**
 * Refreshes the stored status from the live check without firing any event.
 */
fun Context.updateActivityRecognitionPermissionDataOnStart() {
    val hasPermission = checkActivityRecognitionPermissionGranted().toStringConst()
    setActivityRecognitionPermissionStatus(hasPermission)
}
