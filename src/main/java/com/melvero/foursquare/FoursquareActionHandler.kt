/*
 * Dispatches Foursquare commands taken from the actionsData map inside loadData. Both entry points
 * first tag loadData with the Foursquare API actions file name. Only the API path runs a command,
 * and the only one handled is opting out of data sale. That command either calls MovementManager
 * directly, or queues an OptOutOfDataSaleTask on the GETMEMBERATTRIBUTESSUCCESS event and asks
 * MovementManager to update attributes. Either way it reports success.
 */
package com.melvero.foursquare

import android.app.Activity
import android.content.Context
import com.melvero.common.action.IActionHandler
import com.melvero.common.event.EventManager
import com.melvero.common.extensions.getBoolean
import com.melvero.common.extensions.getMap
import com.melvero.common.extensions.getString
import com.melvero.foursquare.Constants.ACTION_OPTOUT_OF_DATASALE
import com.melvero.foursquare.Constants.FOURSQUARE_API_ACTIONS_FILENAME

class FoursquareActionHandler {

    companion object : IActionHandler {
        override fun executeApiAction(
            loadData: MutableMap<String, Any?>,
            resultData: MutableMap<String, Any?>,
            setActionStatus: (p1: String) -> Unit,
            activity: Activity
        ): MutableMap<String, Any?> {
            var actionsData = loadData.getMap("actionsData") ?: mutableMapOf()
            // The !! throws if cmd is absent. The match ignores case, and any other command
            // returns an empty map.
            val cmd = actionsData.getString("cmd")!!

            loadData["apiActionsFileName"] = FOURSQUARE_API_ACTIONS_FILENAME
            return when {
                cmd.equals(ACTION_OPTOUT_OF_DATASALE, true) -> cmdOptOutOfDatasale(activity, setActionStatus, actionsData, loadData, resultData)
                else -> HashMap()
            }
        }

        override fun executeCommand(
            loadData: MutableMap<String, Any?>,
            resultData: MutableMap<String, Any?>,
            setActionStatus: (p1: String) -> Unit,
            activity: Activity
        ): MutableMap<String, Any?> {
            var actionsData = loadData.getMap("actionsData") ?: mutableMapOf()
            // Only checks that cmd exists, throwing if not. No command runs here, and an empty map
            // is returned.
            actionsData.getString("cmd")!!

            loadData["apiActionsFileName"] = FOURSQUARE_API_ACTIONS_FILENAME
            return HashMap()
        }

        private fun cmdOptOutOfDatasale(context: Context, setActionStatus: ((status: String) -> Unit), actionsData: Map<String, Any?>, loadData: MutableMap<String, Any?>, loadSuccessData: MutableMap<String, Any?>): MutableMap<String, Any?>
        {
            // revertAtFail defaults to true and is passed to whichever opt-out path runs.
            val revertAtFail = actionsData.getBoolean("revertAtFail", true)
            val triggerOptoutWithoutMemberAttUpdate = actionsData.getBoolean("triggerOptOutWithoutMemberAttributesUpdate", false)
            if(triggerOptoutWithoutMemberAttUpdate)
            {
                MovementManager.optOutOfDataSale(context, loadData, revertAtFail)
            }
            else
            {
                // The task is registered before the attribute update is requested, so it is
                // already queued when that request starts.
                EventManager.addEventTask("GETMEMBERATTRIBUTESSUCCESS", OptOutOfDataSaleTask(context, loadData, revertAtFail))
                MovementManager.updateFourSquareAttributes(true, false)
            }
            // Status is set to success whatever the opt-out outcome. The caller's resultData map
            // is returned with it.
            setActionStatus("success")
            loadSuccessData["status"] = "success"
            return loadSuccessData
        }
    }

    class ParseException : RuntimeException()
}
