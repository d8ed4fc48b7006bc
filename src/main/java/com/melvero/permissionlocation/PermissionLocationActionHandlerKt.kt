@file:JvmName("PermissionLocationActionHandlerKt")

package com.melvero.permissionlocation

import android.app.Activity
import android.util.Log

import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.extensions.MapExtension
import com.melvero.common.extensions.toStringConst
import com.melvero.permissionlocation.permission.LocationPermissionManager
import com.melvero.permissionlocation.permission.OnLocationPermissionResultHandler

import app.location3.checkRequestedLocation2
import app.location3.saveLocationPermissionAction
import app.location3.showLocationStatus

private const val TAG = "TriggerPreciseLocationPermissionPromptAction"

internal fun triggerLocationPermissionPrompt(
  context: Activity,
  setActionStatus: (String) -> Unit,
  resultData: MutableMap<String, Any?>,
  actionsData: MutableMap<String, Any?>?,
  loadData: MutableMap<String, Any?>,
): MutableMap<String, Any?> {
  // The prompt is marked as shown before any check, even when nothing ends up displayed.
  val sessionData =
    CommonInit.dataManager["Internal_SessionData"].toMutableMap()
  sessionData["isLocationPromptShown"] = hashMapOf("value" to true)
  CommonInit.dataManager.put("Internal_SessionData", sessionData, "no")

  // Status stays "waiting" unless a branch below changes it; with null actionsData it is never
  // changed here.
  setActionStatus("waiting")

  // store the current action map for later reference
  context.saveLocationPermissionAction(actionsData)

  // Cleared first so a null actionsData leaves no message from an earlier call.
  OnLocationPermissionResultHandler.setLocationDisabledMessage(null)

  // check whether location is enabled in the settings and was requested
  val isLocationEnabled = LocationPermissionManager.isLocationSettingsEnabled(context) &&
    context.checkRequestedLocation2()
  // Reported enabled only when location settings are on and the location was requested.
  CommonInit.dataManager.updateSystemData(
    "locationPermissionStatus",
    isLocationEnabled.toStringConst(),
  )
  actionsData?.let {
    OnLocationPermissionResultHandler.setLocationDisabledMessage(
      MapExtension.getString(it, "message", null),
    )
    // A missing type counts as "Allow".
    val action = MapExtension.getString(it, "type", "Allow")
    // if location isn't enabled and the action asks to allow it, show the location status
    if (!isLocationEnabled && "Allow".equals(action, ignoreCase = true)) {
      showLocationStatus(
        setActionStatus,
        loadData,
      )
    } else if (isLocationEnabled && !"Allow".equals(action, ignoreCase = true)) {
      // if location is already enabled, go to settings instead
      CommonInit.util.openAppSettings()
    } else { // default behaviour for all other cases
      // Reached when enabled with type "Allow", or disabled with any other type.
      setActionStatus("success")
    }
  }

  // Set to success on every path, whatever the action status.
  resultData["status"] = "success"

  return resultData
}

internal fun Activity.triggerPreciseLocationPermissionPrompt(
  setActionStatus: (String) -> Unit,
  resultData: MutableMap<String, Any?>,
  actionsData: MutableMap<String, Any?>?,
  loadData: MutableMap<String, Any?>,
): MutableMap<String, Any?> {
  // Not a copy: the "accuracy" entry below is written into the caller's actionsData when it is
  // non-null.
  val modifiedActionsData = actionsData ?: mutableMapOf()

  // step 2: need to know if the user denied location at all
  if (LocationPermissionManager.isAnyLocationGranted(this)) {
    // prompt for precise location
    val canBeginAsync = !LocationPermissionManager.isLocationPrecise(this)
    // Prompts only when location is granted but not yet precise.
    if (canBeginAsync) {
      // The final status comes from the Available or Denied event callbacks.
      setActionStatus("waiting")
      // step 2: prompt for precise location services
      LocationPermissionManager.requestLocationPermissions(this, false, true)

      // handle the result once location becomes available
      EventManager.addEventTask(
        "LOCATION_PERMISSION_TRIGGERAvailable",
        LocationAvailableCallback(setActionStatus),
      )
      // handle the result once the request is denied
      EventManager.addEventTask(
        "LOCATION_PERMISSION_TRIGGERDenied",
        LocationDeniedCallback(setActionStatus),
      )
    } else {
      Log.w(TAG, "Precise location allowed already")
      setActionStatus("success")
      resultData["status"] = "success"
    }
    // Set even while the precise prompt is still pending.
    resultData["status"] = "success"
  } else {
    // step 1: since we have no location at all, request standard locations
    Log.w(TAG, "Location is not allowed at all!")

    // no location granted at all, so fall back to the standard location prompt
    modifiedActionsData["accuracy"] = "precise"
    // With no location granted, the standard prompt runs with accuracy "precise" and its result is
    // returned.
    return triggerLocationPermissionPrompt(
      this,
      setActionStatus,
      resultData,
      modifiedActionsData,
      loadData,
    )
  }
  return resultData
}
