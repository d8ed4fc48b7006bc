/*
 * Asks the current activity to check and request location access. It then registers
 * permission-outcome tasks that share one success callback, and returns resultData unchanged.
 */
package app.location3

import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.extensions.getString

/**
 * Utility to show location status and handle alerts when location services are off or app lacks permission.
 */
fun showLocationStatus(
    setActionStatus: (String) -> Unit,
    resultData: MutableMap<String, Any?>
): MutableMap<String, Any?> {
    val sdata = CommonInit.dataManager.get("SettingsData")
    val alreadyGrantedMsg = sdata.getString("locationsAccessAlreadyGrantedMessage")

    // Unlike alreadyGrantedMsg, this message falls back to a default text when the setting is
    // absent.
    val msg = CommonInit.dataManager.get("SettingsData").getString("locationSettingsTurnedOffMessage")
        ?: "Please turn on your locations"

    // With no activity, no request is made, but both tasks are still registered.
    CommonInit.util.activity?.let { activity ->
        activity.checkAndRequestLocation(msg, alreadyGrantedMsg)
    }

    val task = {
        setActionStatus("success")
    }
    // Both tasks wrap the same lambda.
    EventManager.addEventTask("LOCATION_PERMISSION_TRIGGERAvailable", ClearLocationActionTask(task))
    EventManager.addEventTask("LOCATION_PERMISSION_TRIGGERDenied", ResetLocationActionTask(task))

    return resultData
}
