package com.melvero.notifications

import android.app.Activity
import com.melvero.common.action.IActionHandler
import com.melvero.common.extensions.getMap
import com.melvero.common.extensions.getString

class NotificationActionHandler {

    companion object: IActionHandler {

        override fun executeApiAction(loadData: MutableMap<String, Any?>, resultData: MutableMap<String, Any?>, setActionStatus: (String) -> Unit, activity: Activity): MutableMap<String, Any?> {
            // API actions are not handled by this module, so this always returns an empty map.
            return  hashMapOf()
        }

        /**
         * Execute a notification command.
         * @param loadData The incoming action data
         * @param resultData The outgoing result data, if any
         * @param setActionStatus Sets the return status
         * @param activity the current activity
         */

        override fun executeCommand(loadData: MutableMap<String, Any?>, resultData: MutableMap<String, Any?>, setActionStatus: (String) -> Unit, activity: Activity): MutableMap<String, Any?> {

            //get command data
            val myCommand = loadData.getMap("actionsData") ?: mutableMapOf()
            // A missing "actionsData" map or "cmd" key throws here, and this method does not catch
            // it.
            val cmd = myCommand.getString("cmd")!!

            return when {
                // The match is a case-insensitive substring test. An unmatched command returns an
                // empty map and never calls setActionStatus.
                cmd.contains("TriggerNotificationPermissionPrompt", true) -> activity.triggerNotificationPrompt(setActionStatus, resultData, myCommand)   // command TriggerNotificationPermissionPrompt
                else -> hashMapOf()
            }
        }
    }
}
