/*
 * Forwards permission, settings, precision and current-location calls to whichever registered
 * module implements ILocationModule. When no such module is registered, each call falls back to
 * false, "0" or doing nothing. It also reads stored system data: the permission status, the update
 * flag and the CurrentLocation entry. It queues EventTask objects with EventManager under named
 * events, and that is how WebView geolocation requests and the notify calls are answered later.
 */
package app.location2

import android.app.Activity
import android.content.Context
import android.util.Log
import android.webkit.GeolocationPermissions
import androidx.fragment.app.Fragment
import com.melvero.common.event.EventManager
import com.melvero.common.module.ILocationModule
import com.melvero.common.module.Module
import app.data.DataStore
import app.data.JsonData
import bridge.ModuleRegistry

object CoreLocationManager {

    @JvmStatic
    fun requestLocationPermission(
        activity: Fragment,
        locationSettingsTurnedOffMessage: String
    ) {
        // Leaves grantedMessage at its null default.
        requestLocationPermissionForFragment(activity, locationSettingsTurnedOffMessage)
    }

    @JvmStatic
    fun requestLocationPermissionForFragment(
        context: Fragment,
        message: String,
        grantedMessage: String? = null
    ) {
        getLocationModule()?.checkAndRequestLocationPermission(context, message, grantedMessage)
    }

    @JvmStatic
    fun isLocationRequested(context: Context): Boolean {
        // Reports false when no location module is registered.
        return getLocationModule()?.checkRequestedLocation(context) ?: false
    }

    @JvmStatic
    fun requestCurrentLocation() {
        getLocationModule()?.getCurrentLocation()
    }

    // Returns the first registered module that implements ILocationModule
    private fun getLocationModule(): ILocationModule? {
        // The registry is searched again on every call and nothing is cached, so a module
        // registered later is still found.
        val modules = ModuleRegistry.getModules()
        for (item in modules) {
            // Every registry entry is cast to Module, so an entry of any other type makes this
            // cast throw ClassCastException.
            val module = item as Module
            if (module is ILocationModule) {
                return module
            }
        }

        // Reached when no entry matches, including when the registry is empty. Callers then get
        // null and use their own fallback values.
        Log.e(
            "CoreLocationManager",
            "getCurrentLocation() requested but ILocationModule was not implemented by any library"
        )

        return null
    }

    @JvmStatic
    fun getLocation(mContext: Context): String {
        // "0" is returned as a string when no location module is registered.
        return getLocationModule()?.isLocation(mContext) ?: "0"
    }

    @JvmStatic
    fun isLocationPrecise(mContext: Context): Boolean {
        return getLocationModule()?.isLocationPrecise(mContext) ?: false
    }

    @JvmStatic
    fun isLocationSettingsEnabled(mContext: Context): Boolean {
        return getLocationModule()?.isLocationSettingsEnabled(mContext) ?: false
    }

    @JvmStatic
    fun checkLocationPermission(
        activity: Activity,
        origin: String,
        callback: GeolocationPermissions.Callback
    ) {
        // The status is compared to "true" ignoring case. For example, "TRUE" grants at once,
        // while an empty value or "false" takes the request path.
        val locationPermissionStatusData =
            DataStore.getInstance().getSystemDataWithNow().getString(
                "locationPermissionStatus"
            )
        if ("true".equals(locationPermissionStatusData, true)) {
            // Allows the origin without retaining the decision beyond the current page (third
            // argument false).
            callback.invoke(origin, true, false)
        } else {
            val webViewTask = WebViewLocationTask(origin, callback)
            // The task is registered before the request starts, so it is already waiting when
            // LocationPermissionAvailable fires. It then answers the callback from the stored
            // status.
            EventManager.addEventTask("LocationPermissionAvailable", webViewTask)
            // May be null, and is passed on unchanged as the granted message.
            val appLocationFlowMessage =
                DataStore.getInstance().getData("SettingsData")
                    ?.getString("locationsAccessAlreadyGrantedMessage")
            val locationsSettingsMessage =
                DataStore.getInstance().getData("SettingsData")
                    ?.getString("locationSettingsTurnedOffMessage")
                    ?: "Please turn on your locations"

            // Calls the Activity overload, not the Fragment entry points above.
            checkAndRequestLocationPermission(
                activity,
                locationsSettingsMessage,
                appLocationFlowMessage
            )
        }
    }

    fun checkAndRequestLocationPermission(
        activity: Activity,
        message: String,
        grantedMessage: String?
    ) {
        getLocationModule()?.checkAndRequestLocationPermission(activity, message, grantedMessage)
    }

    fun hasCurrentLocation(): Boolean {
        // True only when a CurrentLocation entry exists and has both latitude and longitude keys.
        // The values themselves are not checked.
        val locationStore = DataStore.getInstance().getData("CurrentLocation")
        return (locationStore != null
                && locationStore.hasKey("latitude")
                && locationStore.hasKey("longitude"))
    }

    fun isLocationPermissionStatusSet(): Boolean {
        // Any non-empty stored status counts as set, including "false".
        return DataStore.getInstance().getSystemDataWithNow().getString(
            "locationPermissionStatus"
        ).isNotEmpty()
    }

    fun shouldShowRequestPermissionRationale(activity: Activity?): Boolean {
        return getLocationModule()?.shouldShowRequestPermissionRationaleDefault(activity) ?: false
    }

    fun shouldUpdateCurrentLocation(): Boolean {
        // Defaults to false when the flag was never stored. LocationWaitTask clears it after
        // running its action.
        return DataStore.getInstance().getSystemDataWithNow().getBooleanOrDefault(
            "SHOULD_UPDATE_CURRENT_LOCATION",
            false
        )
    }

    fun notifyCurrentLocationAvailable(actionData: JsonData) {
        EventManager.addEventTask("CurrentLocationAvailable", LocationAvailableTask(actionData))
    }

    fun notifyLocationPermissionAvailable(actionData: JsonData) {
        // Uses the same LocationPermissionAvailable event name as the WebViewLocationTask
        // registered in checkLocationPermission.
        EventManager.addEventTask("LocationPermissionAvailable", LocationAvailableTask(actionData))
    }

    fun notifyLocationRationale(actionData: JsonData) {
        EventManager.addEventTask("LocationRationale", LocationRationaleTask(actionData))
    }

    fun notifyLocationWait(actionData: JsonData) {
        EventManager.addEventTask("LocationWait", LocationWaitTask(actionData))
    }
}
