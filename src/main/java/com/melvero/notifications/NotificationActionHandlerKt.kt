package com.melvero.notifications

import android.app.Activity
import android.os.Build
import android.util.Log
import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.extensions.getString
import com.melvero.common.util.DialogUtil

/**
 * These are the status strings passed to setNotificationPermissionStatus, which treats only "true"
 * as allowed.
 */
const val constTrue = "true"

const val constFalse = "false"

private const val DEFAULT_NOTIFICATION_ALLOW_MESSAGE = "Do you want to turn on notification from the settings screen"

private const val DEFAULT_NOTIFICATION_DENY_MESSAGE = "Do you want to turn off notification from the settings screen"

private const val NOTIFICATION_ALLOW_MESSAGE = "notificationAllowMessage"

private const val NOTIFICATION_DENY_MESSAGE = "notificationDenyMessage"


/**
 * Shows a dialog that offers to open the notification settings screen.
 *
 * @param message the dialog message
 * @param activity the current activity
 * @param resultData the outgoing result data
 */
private fun goToNotificationSettings(message: String, activity: Activity, resultData: MutableMap<String, Any?>): MutableMap<String, Any?> {
    // showOKCancel does not wait for the user, so the status below is "success" whether Proceed or
    // Cancel is chosen.
    DialogUtil.showOKCancel(
        activity,
        "Proceed",
        "Cancel",
        message,

        // positive
        { dialog, which ->
            EventManager.addEventTask("triggerStatusCheck", TriggerStatusCheckEvent())
            // The task is registered before leaving the app so that onCcmdActivityResume, which
            // executes "triggerStatusCheck", finds it on return.
            CommonInit.util.openNotificationSettings()
            dialog?.dismiss()
        },

        // negative
        { dialog, which ->
            dialog?.dismiss()
        }
    )

    resultData["status"] = "success"
    return resultData
}


fun Activity.triggerNotificationPrompt(
        setActionStatus: (String) -> Unit,
        resultData: MutableMap<String, Any?>,
        actionsData: MutableMap<String, Any?>?
): MutableMap<String, Any?> {
    //mark the prompt as shown in the session data
    val internalAppData = CommonInit.dataManager.get("Internal_SessionData").toMutableMap()
    internalAppData["isNotificationPromptShown"] = hashMapOf("value" to true)
    CommonInit.dataManager.put("Internal_SessionData", internalAppData, "no")

    // Returns null when the key is absent from SettingsData, so the built-in default messages
    // apply.
    val settingsLookup: (String) -> String? = {
        CommonInit.dataManager.get("SettingsData").getString(it, null)
    }

    try {

        val isPermEnabled = checkNotificationPermission()

        if (actionsData != null) {

            //default deny btn state
            if (!actionsData.containsKey("type")) actionsData.put("type", if(isPermEnabled) "Deny" else "Allow")
            // When "type" is absent it defaults to the opposite of the current state, so the
            // request always needs a change. Any value other than "Allow", in any case, counts as
            // a deny request.
            val notificationMessage = if ("Allow".equals(actionsData.getString("type", "Allow"), true)) {
                settingsLookup(NOTIFICATION_ALLOW_MESSAGE) ?: DEFAULT_NOTIFICATION_ALLOW_MESSAGE
            } else {
                settingsLookup(NOTIFICATION_DENY_MESSAGE) ?: DEFAULT_NOTIFICATION_DENY_MESSAGE
            }

            // Otherwise the current state already matches the request. Only the current state is
            // broadcast, and the method falls through to the success status.
            if ((!isPermEnabled && "Allow".equals(actionsData.getString("type", "Allow"), true))         //permission off and asked to allow
                    || (isPermEnabled && !"Allow".equals(actionsData.getString("type", "Allow"), true))) { //permission on and asked to deny

                // for newer SDK go direct (from Tiramisu 33 onwards)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                    // if the permission is not enabled we can trigger the runtime prompt
                    if (!isPermEnabled) {

                        //register the events for later
                        val onSetActionStatus = {
                            setActionStatus("success")
                        }
                        // Both tasks are registered because only one result arrives. Each task
                        // clears only its own event.
                        EventManager.addEventTask(NOTIFICATION_PERMISSION_TRIGGER_AVAILABLE, NotificationPermissionGrantedTask(onSetActionStatus))
                        EventManager.addEventTask(NOTIFICATION_PERMISSION_TRIGGER_DENIED, NotificationPermissionDeniedTask(onSetActionStatus))

                        //request Notification permission
                        requestNotificationPermission()

                        //set the result data, the status is set again when the permission result arrives
                        setActionStatus("success")
                        // This is returned before the user answers. The granted or denied task
                        // calls setActionStatus again when the result comes back.
                        resultData["status"] = "success"

                    } else {
                        // A granted runtime permission cannot be revoked by a prompt, so turning
                        // it off goes through the settings screen.
                        goToNotificationSettings(notificationMessage, this, resultData)
                    }

                } else {

                    //before Tiramisu, use the settings screen
                    goToNotificationSettings(notificationMessage, this, resultData)
                }
                // Returning early skips the status assignments at the end.
                return resultData
            } else {
                triggerNotificationPermissionChange()
            }
        }

        setActionStatus("success")
        resultData["status"] = "success"

    } catch (e: Exception) {
        Log.w("TriggerNotificationPermissionPrompt", e.toString())
        // The status set here is overwritten to "success" below. A failure reaches the caller only
        // through setActionStatus.
        setActionStatus("failed")
        resultData["status"] = "failed"
    }

    resultData["status"] = "success"
    return resultData
}
