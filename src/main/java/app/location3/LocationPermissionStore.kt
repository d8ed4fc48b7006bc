@file:JvmName("LocationPermissionStore")

package app.location3

import android.content.Context
import android.util.Log
import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.extensions.getBoolean
import com.melvero.common.extensions.getMap
import com.melvero.common.extensions.getString
import com.melvero.common.extensions.toStringConst
import com.melvero.permissionlocation.permission.LocationPermissionManager

private const val TAG = "LocationPermissionsDataManager"

/**
 * Apply the persisted location permission action (target=always/inUse,
 * precise=approximate/precise) against the current OS grants.
 * Returns false when no action is stored.
 */
fun Context.checkRequestedLocation2(): Boolean {
    var showLocationPermissionPrompt = false

    var permission: String? = null
    var precise = false

    // With no stored action this returns false without querying the OS grants.
    val data = CommonInit.dataManager.systemData.getMap("LOCATION_PERMISSION_ACTION") ?: return false
    permission = data.getString("LOCATION_PERMISSION_TARGET", null)
    // Only the exact lowercase "precise" counts, unlike isPrecisePermissionRequested, which
    // ignores case; "Precise" is approximate here.
    precise = data.getString("accuracy", "approximate") == "precise"

    permission?.apply {
        Log.d(TAG, "Requested permission: $permission (precise=$precise)")
        // The target match ignores case, so "Always" checks background access. Any other non-null
        // target checks while-in-use.
        showLocationPermissionPrompt = LocationPermissionManager.checkLocationPermissions(this@checkRequestedLocation2,true == permission.equals("always", true), precise)
    } ?: run {
        Log.i(TAG, "No location permission requested. Checking while-in-use (precise=$precise)")
        showLocationPermissionPrompt = LocationPermissionManager.checkLocationPermissions(this@checkRequestedLocation2,false, precise)
    }

    Log.d(TAG,"checkRequestedLocation(): $showLocationPermissionPrompt")
    return showLocationPermissionPrompt
}

/**
 * Drop the stored location permission action.
 */
fun Context.resetLocationAction() {
    CommonInit.dataManager.removeSystemData("LOCATION_PERMISSION_ACTION")
}

/**
 * Mark the current location as not available.
 */
fun Context.clearCurrentLocation() {
    CommonInit.dataManager.put("CurrentLocation", null,"no")
}

/**
 * True when the persisted permission action requested "always" (background) location.
 */
fun Context.isAlwaysPermissionRequested(): Boolean {
    val data = CommonInit.dataManager.systemData.getMap("LOCATION_PERMISSION_ACTION")
    if (data != null && data.getString("LOCATION_PERMISSION_TARGET", "inUse").equals("always", true)) {
        return true
    }
    return false
}

/**
 * True when the persisted permission action requested "precise" location.
 */
fun Context.isPrecisePermissionRequested(): Boolean {
    val data = CommonInit.dataManager.systemData.getMap("LOCATION_PERMISSION_ACTION")
    if (data != null && data.getString("accuracy", "approximate").equals("precise", true)) {
        return true
    }
    return false
}

/**
 * Mark that background (always) permission has been given.
 */
fun Context.markBackgroundPermissionGiven() {
    // Background implies foreground, so both "given already" flags are set.
    markForegroundPermissionGiven()
    CommonInit.dataManager.updateSystemData("locationBackgroundPermissionGivenAlready", "true")
}

/**
 * Mark that foreground permission has been given.
 */
fun Context.markForegroundPermissionGiven() {
    CommonInit.dataManager.updateSystemData("locationForegroundPermissionGivenAlready", "true")
}

/**
 * Persist the requested location permission action; missing or empty values fall back
 * to "inUse" and "approximate".
 */
fun Context.saveLocationPermissionAction(address: Map<String, Any?>?) {
    // Example: {"target": ""} or a null map stores target "inUse" and accuracy "approximate".
    val permission = if (address?.getString("target") != null && address.getString("target")!!.isNotEmpty()) address.getString("target")!! else "inUse"
    val accurancy = if (address?.getString("accuracy") != null && address.getString("accuracy")!!.isNotEmpty()) address.getString("accuracy")!! else "approximate"

    val data =
        hashMapOf("LOCATION_PERMISSION_TARGET" to permission,
            "accuracy" to accurancy)
    CommonInit.dataManager.updateSystemData("LOCATION_PERMISSION_ACTION",data)
}

/**
 * Persist the location permission status and authorization flags.
 *
 * - statusFlag non-null: use that value directly.
 * - statusFlag null: compute from LocationPermissionManager.isAnyLocationGranted.
 * - callback != null: receives the stored status afterwards.
 */
fun Context.applyLocationStatus(statusFlag:String?=null, callback: ((String) -> Unit)?=null) {
    // An explicit flag skips the OS query. Both keys below always receive the same string.
    val statusString = statusFlag ?: LocationPermissionManager.isAnyLocationGranted(this).toStringConst()

    CommonInit.dataManager.updateSystemData("locationPermissionStatus", statusString)
    CommonInit.dataManager.updateSystemData("locationAuthorization", statusString)
    callback?.invoke(statusString)
}

fun Context.updateLocationStatus(statusFlag:String?=null) = applyLocationStatus(statusFlag)


/**
 * Persist authorization status, permission level and accuracy from LocationPermissionManager.
 */
fun Context.saveAuthorizationStatus() {
    // Stores the raw Boolean under the key that applyLocationStatus fills with its string form.
    CommonInit.dataManager.updateSystemData("locationAuthorization", LocationPermissionManager.isAnyLocationGranted(this))
    savePermissionLevel(this)
    saveAccuracyStatus(this)
}

private fun saveAccuracyStatus(context: Context) {
    CommonInit.dataManager.updateSystemData("locationAccuracy", if (LocationPermissionManager.isLocationPrecise(context)) "precise" else "approximate")
    CommonInit.dataManager.updateSystemData("locationPrecisePermissionStatus", if (LocationPermissionManager.isLocationPrecise(context)) "true" else "false")
}

private fun savePermissionLevel(context: Context) {
    CommonInit.dataManager.updateSystemData(
        "locationPermission", when (LocationPermissionManager.location(context)) {
            1 -> "foreground"
            2 -> "background"
            else -> "denied"
        }
    )
}
/**
 * Refresh the permission level and accuracy when a level was stored before, and
 * write back the stored "permission given already" flags.
 */
fun Context.restoreLocationPermissionState()
{
    // Skipped until a level was stored once, so "locationPermission" stays absent until
    // saveAuthorizationStatus runs.
    if (CommonInit.dataManager.systemData.getString("locationPermission",null) != null) {
        savePermissionLevel(this);
        saveAccuracyStatus(this);
    }

    val foreground: String = CommonInit.dataManager.systemData
        .getString("locationForegroundPermissionGivenAlready", "false")!!
    val background: String = CommonInit.dataManager.systemData
        .getString("locationBackgroundPermissionGivenAlready", "false")!!
    // Writes back the current values, or "false" when missing, so both keys exist afterwards.
    CommonInit.dataManager.updateSystemData("locationForegroundPermissionGivenAlready", foreground)
    CommonInit.dataManager.updateSystemData("locationBackgroundPermissionGivenAlready", background)
}

/**
 * Refresh location data if default location is already granted.
 */
fun Context.refreshLocationStatusIfGranted(){
    if (LocationPermissionManager.checkDefaultLocation(this)) {
        applyLocationStatus()
    }
}

/**
 * Keep `locationServices` in sync with the OS location-settings toggle and notify any
 * waiting tasks.
 */
fun Context.notifyLocationServicesState() {
    val settingsStatus = LocationPermissionManager.isLocationSettingsEnabled(this)

    CommonInit.dataManager.updateSystemData("locationServices", settingsStatus)

    // Execute Location Services steps
    if(settingsStatus){
        EventManager.executeEvent("locationServicesAllowed")
    } else {
        EventManager.executeEvent("locationServicesDenied")
    }

}

/**
 * Request a current location update when location services were just turned on,
 * then sync the location services state.
 */
fun Context.checkLocationServicesAndUpdate() : Boolean{
    val settingsStatus = LocationPermissionManager.isLocationSettingsEnabled(this)
    // A missing "locationServices" reads as false, so the first call with settings on also flags a
    // location update.
    if(CommonInit.dataManager.systemData.getBoolean("locationServices", false) == false && settingsStatus == true)
    {
        CommonInit.dataManager.updateSystemData("SHOULD_UPDATE_CURRENT_LOCATION",true)
    }
    // Must run after the comparison above, because it overwrites the stored "locationServices"
    // value being compared.
    notifyLocationServicesState()

    return settingsStatus
}
