/*
 * Answers a pending WebView geolocation request once LocationPermissionAvailable fires. It rereads
 * the stored permission status and allows the origin only when the status equals "true" ignoring
 * case; otherwise it denies it. The decision is not retained in either case.
 */
package app.location2

import android.util.Log
import android.webkit.GeolocationPermissions
import com.melvero.common.event.EventTask
import app.data.DataStore

class WebViewLocationTask(
    private val origin: String,
    private val callback: GeolocationPermissions.Callback
) : EventTask {

    override fun onEvent() {
        Log.d("CoreLocationManager", "LocationAvailableForWebViewTask $origin")
        val locationPermissionStatusData =
            DataStore.getInstance().getSystemDataWithNow().getString(
                "locationPermissionStatus"
            )
        if ("true".equals(locationPermissionStatusData, true)) {
            callback.invoke(origin, true, false)
        } else {
            callback.invoke(origin, false, false)
        }
    }
}
