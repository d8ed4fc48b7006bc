/*
 * Routes this module's commands. executeCommand reads "cmd" from the "actionsData" map in
 * loadData. If it matches ACTION_TRIGGER_ACTIVITY_RECOGNITION, ignoring case, it starts the
 * permission prompt flow and passes resultData along. Any other command returns an empty map, and
 * so does every API action.
 */
package com.melvero.permissionactivityrecognition

import android.app.Activity
import com.melvero.common.action.IActionHandler
import com.melvero.common.extensions.getMap
import com.melvero.common.extensions.getString

class ActivityRecognitionActionHandler {
    companion object : IActionHandler {
        override fun executeApiAction(
            loadData: MutableMap<String, Any?>,
            resultData: MutableMap<String, Any?>,
            setActionStatus: (String) -> Unit,
            activity: Activity
        ): MutableMap<String, Any?> {
            return HashMap()
        }

        override fun executeCommand(
            loadData: MutableMap<String, Any?>,
            resultData: MutableMap<String, Any?>,
            setActionStatus: (String) -> Unit,
            activity: Activity
        ): MutableMap<String, Any?> {

            val pl = loadData.getMap("actionsData") ?: mutableMapOf()
            // The !! throws when "cmd" is absent, including when "actionsData" is missing and the
            // empty fallback map is read.
            val cmd =
                pl.getString("cmd")!!
            when {
                cmd.equals(
                    ACTION_TRIGGER_ACTIVITY_RECOGNITION,
                    ignoreCase = true
                ) -> {
                    return activity.triggerActivityRecognitionPermissionPrompt(
                        setActionStatus,
                        resultData
                    )
                }
                else -> return HashMap()
            }
        }
    }
}
