@file:JvmName("LocationPermissionFlow")

package app.location3

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import androidx.fragment.app.Fragment
import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.extensions.getBoolean
import com.melvero.common.extensions.getString
import com.melvero.common.util.DialogUtil
import com.melvero.permissionlocation.PermissionLocationInit
import com.melvero.permissionlocation.permission.LocationPermissionManager

/**
 * Shared across all callers so only one location-settings dialog is shown at a time. It is set
 * back to false when the dialog is dismissed in any way.
 */
private var dialogShowing = false

/**
 * Check/request location permission flow from an Activity.
 * Launches the permission request via [LocationPermissionManager] when the requested
 * permission is not granted yet.
 */
fun Activity.checkAndRequestLocation(
    locationSettingsTurnedOffMessage: String,
    message: String?
) {
    // The settings check comes first. With location services off, no permission request is made;
    // the cached location is cleared and the settings dialog shown instead.
    if (!LocationPermissionManager.isLocationSettingsEnabled(this)) {
        clearCurrentLocation()
        showLocationSettingsDialog(this, locationSettingsTurnedOffMessage)
        return
    }

    if (!checkRequestedLocation2()) {
        val context = this
        context.clearCurrentLocation()
        LocationPermissionManager.requestLocationPermissions(
            this,
            context.isAlwaysPermissionRequested(),
            context.isPrecisePermissionRequested()
        )
    } else {
        showMessageDialog(this, message)
        PermissionLocationInit.locationHelper.getCurrentLocation()
    }
}

/**
 * Check/request location permission flow from a Fragment host.
 */
fun Fragment.checkAndRequestLocationFromFragment(
    locationOffMessage: String?,
    message: String?
) {
    // Without an attached context there is nothing to check, so the call does nothing.
    val context = context ?: return

    if (!LocationPermissionManager.isLocationSettingsEnabled(context)) {
        context.clearCurrentLocation()
        val activity = activity ?: return
        showLocationSettingsDialog(activity, locationOffMessage ?: "Please turn on your locations")
    } else if (activity?.let { LocationPermissionManager.checkDefaultLocation(it) } != true) {
        context.clearCurrentLocation()
        activity?.let {
            LocationPermissionManager.requestLocationPermissions(it, false, false)
        }
    } else {
        activity?.let { showMessageDialog(it, message) }
        PermissionLocationInit.locationHelper.getCurrentLocation()
    }
}

/**
 * Should we show the location rationale dialog to the user.
 * The stored "shown" flag is toggled on every call; returns true only when the system
 * would show a rationale and the flag was not set before this call.
 */
fun shouldShowLocationRationale(activity: Activity?): Boolean {
    val dialogShown = CommonInit.dataManager.get("LOCATION_REQUIRED_FLOW_DIALOG").toMutableMap()
    val shouldShow = dialogShown.getBoolean("LOCATION_REQUIRED_FLOW_DIALOG_SHOWN", false)
    // The flag flips on every call. The first call reads false, stores true and may return true;
    // the second reads true, stores false and returns false.
    dialogShown["LOCATION_REQUIRED_FLOW_DIALOG_SHOWN"] = !shouldShow
    CommonInit.dataManager.put("LOCATION_REQUIRED_FLOW_DIALOG", dialogShown)
    return activity?.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) == true && !shouldShow
}

private fun showMessageDialog(activity: Activity, message: String?) {
    // A null or empty message shows no dialog, but the location request still follows.
    if (!message.isNullOrEmpty()) {
        DialogUtil.showOKCancel(activity, "OK", null, message, null)
    }
}

private fun showLocationSettingsDialog(activity: Activity, message: String) {
    // While a dialog is up, later calls return without showing a second one.
    if (dialogShowing) return
    AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton("OK", ::onSettingsDialogPositive)
        .setNegativeButton("Cancel", ::onSettingsDialogNegative)
        .setOnDismissListener { dialogShowing = false }
        .create()
        .show()
    dialogShowing = true
}

private fun onSettingsDialogPositive(di: DialogInterface, which: Int) {
    dialogShowing = false
    CommonInit.util.openDeviceLocationSettings()
    // Both buttons fire the denied trigger event. OK also opens the device settings and queues a
    // LocationWaitTask under "LocationWait".
    EventManager.executeEvent("LOCATION_PERMISSION_TRIGGERDenied")
    EventManager.addEventTask("LocationWait", LocationWaitTask())
    di.dismiss()
}

private fun onSettingsDialogNegative(di: DialogInterface, which: Int) {
    dialogShowing = false
    EventManager.executeEvent("LOCATION_PERMISSION_TRIGGERDenied")
    PermissionLocationInit.locationHelper.getCurrentLocation()
}

fun requestCurrentLocationIfEnabled() {
    val appContext = CommonInit.util.applicationContext
    if (appContext != null && !LocationPermissionManager.isLocationProviderEnabled(appContext)) {
        if (!PermissionLocationInit.mEnableLocationPromtShown) {
            PermissionLocationInit.mEnableLocationPromtShown = true
            val activity = CommonInit.util.activity
            if (activity != null) {
                showLocationSettingsDialog(
                    activity,
                    CommonInit.dataManager.systemData.getString(
                        "locationSettingsTurnedOffMessage",
                        "Please turn on your locations"
                    )!!
                )
            }
        }
    }
    // Runs whether or not the provider is enabled or a dialog was shown.
    PermissionLocationInit.locationHelper.getCurrentLocation()
}
