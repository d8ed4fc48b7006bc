/*
 * Routes location permission commands: executeCommand pulls the "cmd" string from the
 * "actionsData" map inside loadData and hands off to the standard or precise prompt helpers,
 * passing the same maps and status callback along. API actions and unknown commands get an empty
 * map. The handlers live on the companion object, so the class name itself serves as the
 * IActionHandler.
 */
package com.melvero.permissionlocation

import android.app.Activity

import com.melvero.common.action.IActionHandler
import com.melvero.common.extensions.MapExtension

/**
 * Permission for Location does not need to return here anymore
 * since it does NOT have any specific API Action types.
 */
class PermissionLocationActionHandler {
  companion object : IActionHandler {
    override fun executeApiAction(
      loadData: MutableMap<String, Any?>,
      resultData: MutableMap<String, Any?>,
      setActionStatus: (String) -> Unit,
      activity: Activity
    ): MutableMap<String, Any?> {
      // do nothing
      return hashMapOf()
    }

    override fun executeCommand(
      loadData: MutableMap<String, Any?>,
      resultData: MutableMap<String, Any?>,
      setActionStatus: (String) -> Unit,
      activity: Activity
    ): MutableMap<String, Any?> {
      // A missing "actionsData" becomes an empty map, so cmd falls back to "" and the else branch
      // returns an empty map.
      val actionsData = MapExtension.getMap(loadData, "actionsData") ?: mutableMapOf()
      val command = MapExtension.getString(actionsData, "cmd", "")!!

      return when {
        // Matching is a case-insensitive substring test, so a cmd such as
        // "triggerLocationPermissionPrompt" also takes this branch.
        command.contains("TRIGGERLOCATIONPERMISSIONPROMPT", ignoreCase = true) ->
          triggerLocationPermissionPrompt(
            activity,
            setActionStatus,
            resultData,
            actionsData,
            loadData,
          )

        command.contains("TRIGGERPRECISELOCATIONSERVICESPERMISSIONPROMPT", ignoreCase = true) ->
          activity.triggerPreciseLocationPermissionPrompt(
            setActionStatus,
            resultData,
            actionsData,
            loadData,
          )

        else -> hashMapOf()
      }
    }
  }
}
