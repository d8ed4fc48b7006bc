/*
 * Defines the host-app services that shared module code calls through one interface. These cover
 * progress UI, login and session state, deep links, settings screens, analytics and exception
 * reporting, string resources, config data, data loading, HTTP requests, action execution and
 * location helpers.
 */
package com.melvero.common.util

import android.app.Activity
import android.content.Context
import android.location.Location
import android.net.Uri
import com.melvero.common.data.DataLoadHelperInterface
import com.melvero.common.exception.InvalidActionException
import com.melvero.common.module.IBackgroundLocationModule

interface IUtil {

    fun showProgressBar()

    fun hideProgressBar()

    val applicationContext: Context?

    fun logout()

    val deeplinkUri: Uri?

    val activity: Activity?

    val isUserLoggedIn: Boolean

    fun onExternalOnboarding()

    fun onSuccessOfExternalOnboarding()

    fun logFirebase(eventName: String)

    val isDebugging: Boolean

    fun getString(resourceName: String): String

    fun openNotificationSettings()

    fun openAppSettings()

    val backgroundLocationI: IBackgroundLocationModule?

    fun reportFirebaseException(e: InvalidActionException)

    val currentConfigData: Map<String, Any>

    /**
     * The helper, such as FoursquareDataLoadHelper, supplies response standardizing, URL building
     * and the auth token helper for the load.
     */
    fun loadData(path: String, loadData: Map<String, Any?>, helper: DataLoadHelperInterface)

    /**
     * queryParams values may be null, while postParams and headers may be absent entirely; the
     * response comes back as a map.
     */
    fun triggerHttpRequest(
        url: String?,
        queryParams: Map<String, String?>,
        postParams: Map<String, Any>?,
        headers: HashMap<String, String>?,
        responseFormat: String?
    ): Map<String, Any>

    /**
     * fallbackActionData is optional and defaults to null.
     */
    fun executeAction(
        actionData: Map<String, Any?>,
        fallbackActionData: Map<String, Any?>? = null
    )

    fun getStateAbbreviation(zipcode: String): String?

    fun handleSystemPopup(actionData: Map<String, Any>): Boolean

    fun openDeviceLocationSettings()

    fun distanceInMeters(first: Location, second: Location): Double
}
