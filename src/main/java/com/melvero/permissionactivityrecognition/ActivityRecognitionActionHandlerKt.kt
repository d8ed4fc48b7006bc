/*
 * Runs the permission prompt flow for the command handler. It first records in session data that
 * the prompt was shown and sets the action to waiting. It then stores the current permission state
 * in system data. If the permission is missing, it registers tasks on the granted and denied
 * events and asks the system. Otherwise it completes at once and fires the granted event.
 */
@file:JvmName("ActivityRecognitionActionHandlerKt")

package com.melvero.permissionactivityrecognition

import android.app.Activity
import android.util.Log
import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.extensions.toStringConst

internal fun Activity.triggerActivityRecognitionPermissionPrompt(
    setActionStatus: (String) -> Unit,
    actionsData: MutableMap<String, Any?>
): MutableMap<String, Any?> {

    val prevSessionData =
        CommonInit.dataManager.get("Internal_SessionData").toMutableMap()
    prevSessionData[ACTIVITY_RECOGNITION_PROMPT_SHOWN] = hashMapOf("value" to true)
    CommonInit.dataManager.put(
        "Internal_SessionData",
        prevSessionData,
        "no"
    )
    setActionStatus("waiting")

    val activityRecognitionPermissionGranted = checkActivityRecognitionPermissionGranted()
    setActivityRecognitionPermissionStatus(activityRecognitionPermissionGranted.toStringConst())
    if (!activityRecognitionPermissionGranted) {
        // Both tasks share this callback, so the action ends as success whether the user grants or
        // denies.
        val onPermissionTriggered = {
            setActionStatus("success")
        }
        EventManager.addEventTask(ACTIVITY_RECOGNITION_PERMISSION_TRIGGER_AVAILABLE,
            ActivityRecognitionPermissionGrantedTask(onPermissionTriggered)
        )
        EventManager.addEventTask(ACTIVITY_RECOGNITION_PERMISSION_TRIGGER_DENIED,
            ActivityRecognitionPermissionDeniedTask(onPermissionTriggered)
        )
        requestActivityRecognitionPermission()
    } else {
        Log.d(this.javaClass.name, "Activity recognition allowed already")
        setActionStatus("success")
        EventManager.executeEvent(ACTIVITY_RECOGNITION_PERMISSION_TRIGGER_AVAILABLE)

    }
    // resultData is marked success right away, whatever the user answers; that answer only arrives
    // later through the events.
    actionsData["status"] = "success"
    return actionsData
}
