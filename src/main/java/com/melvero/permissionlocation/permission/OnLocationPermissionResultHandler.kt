/*
 * Turns answers to LocationPermissionManager's requests into a stored status, events and follow-up
 * requests. onGranted and onDenied are the two endings. A foreground grant for an "always" request
 * goes once through the background request before onGranted runs. A denial also shows the message
 * stored through setLocationDisabledMessage.
 */
package com.melvero.permissionlocation.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import app.location3.applyLocationStatus
import app.location3.isAlwaysPermissionRequested
import app.location3.markBackgroundPermissionGiven
import app.location3.markForegroundPermissionGiven
import com.melvero.common.event.EventManager
import com.melvero.common.util.DialogUtil
import com.melvero.permissionlocation.PermissionLocationInit
import com.melvero.permissionlocation.backgroundPermissionGranted

/**
 * Handles the answers to LocationPermissionManager's requests: stores the status, fires
 * LOCATION_PERMISSION_TRIGGERAvailable or LOCATION_PERMISSION_TRIGGERDenied, and goes on to the
 * background request when the stored action asked for "always".
 */
object OnLocationPermissionResultHandler {

    /**
     * The page action's "message", shown when the user refuses location access.
     */
    private var locationDisabledMessage: String? = null

    /**
     * The message is kept until it is replaced and is read by every later denial; a null or empty
     * message shows no dialog.
     */
    @JvmStatic
    fun setLocationDisabledMessage(message: String?) {
        locationDisabledMessage = message
    }

    @JvmStatic
    fun onLocationPermissionResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Results are paired by index, and permissions without a result are skipped. An empty
        // grantResults, as for a cancelled request, therefore leaves the map empty, and a
        // foreground request then ends in onDenied.
        val results = HashMap<String, Int>()
        permissions.forEachIndexed { i, permission -> if (i < grantResults.size) results[permission] = grantResults[i] }

        when (requestCode) {
            LocationPermissionManager.LOCATION_PERMISSION_CODE -> {
                // Either accuracy counts as a grant; the map gives null for a permission that was
                // not asked for, and null compares unequal to PERMISSION_GRANTED.
                val granted = results[Manifest.permission.ACCESS_FINE_LOCATION] == PackageManager.PERMISSION_GRANTED ||
                    results[Manifest.permission.ACCESS_COARSE_LOCATION] == PackageManager.PERMISSION_GRANTED
                if (granted) {
                    activity.markForegroundPermissionGiven()
                    // Before Android 10 isLocationBackground is true as soon as foreground access
                    // is granted, so this branch is taken only on Android 10 and later. There
                    // requestLocationPermissions(activity, true, false) asks for background
                    // access, and onGranted runs when that answer arrives.
                    if (activity.isAlwaysPermissionRequested() && !LocationPermissionManager.isLocationBackground(activity)) {
                        LocationPermissionManager.requestLocationPermissions(activity, true, false)
                        return
                    }
                    onGranted(activity)
                } else {
                    onDenied(activity)
                }
            }
            LocationPermissionManager.BACKGROUND_LOCATION_PERMISSION_CODE -> {
                if (backgroundPermissionGranted(results)) {
                    activity.markBackgroundPermissionGiven()
                }
                // Foreground access stays, so the location is available either way.
                onGranted(activity)
            }
        }
    }

    private fun onGranted(activity: Activity) {
        activity.applyLocationStatus("true")
        EventManager.executeEvent("LOCATION_PERMISSION_TRIGGERAvailable")
        PermissionLocationInit.locationHelper.getCurrentLocation()
    }

    private fun onDenied(activity: Activity) {
        activity.applyLocationStatus("false")
        EventManager.executeEvent("LOCATION_PERMISSION_TRIGGERDenied")
        locationDisabledMessage?.takeIf { it.isNotEmpty() }?.let {
            DialogUtil.showOKCancel(activity, "OK", null, it, null)
        }
    }
}
