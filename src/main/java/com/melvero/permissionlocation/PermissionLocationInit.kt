/*
 * Connects the location feature to the common module system. It declares an action handler, an
 * init step and permission handling, and forwards each permission, settings and lifecycle call to
 * LocationPermissionManager, OnLocationPermissionResultHandler or the app.location3 extension
 * functions. init runs on the IO dispatcher, builds the shared UserLocationHelper kept in the
 * companion, and registers the UpdateLocation and WindowsFocusEvent tasks. locationHelper is
 * lateinit, so getCurrentLocation works only after init has assigned it without an exception.
 */
package com.melvero.permissionlocation

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import app.location3.UpdateLocationTask
import app.location3.WindowsFocusTask
import app.location3.checkAndRequestLocation
import app.location3.checkAndRequestLocationFromFragment
import app.location3.checkLocationServicesAndUpdate
import app.location3.checkRequestedLocation2
import app.location3.refreshLocationStatusIfGranted
import app.location3.resetLocationAction
import app.location3.restoreLocationPermissionState
import app.location3.saveAuthorizationStatus
import app.location3.shouldShowLocationRationale
import com.melvero.common.action.IActionHandler
import com.melvero.common.event.EventManager
import com.melvero.common.module.IActionHandlerModule
import com.melvero.common.module.IInitModule
import com.melvero.common.module.ILocationModule
import com.melvero.common.module.IPermissionModule
import com.melvero.common.module.Module
import com.melvero.permissionlocation.permission.LocationPermissionManager
import com.melvero.permissionlocation.permission.OnLocationPermissionResultHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PermissionLocationInit : Module(), IPermissionModule, IActionHandlerModule,
        IInitModule, ILocationModule {

    private val TAG = "PermissionLocationInit"

    companion object {
        /**
         * The lint suppression covers a static field whose helper holds a LocationProvider built
         * with the application context.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var locationHelper: UserLocationHelper
        /**
         * Lives in the companion, so it is shared by every instance; it starts as false.
         */
        var mEnableLocationPromtShown = false
    }

    /**
     * Returns the PermissionLocationActionHandler object itself, so every call yields the same
     * handler.
     */
    override fun getActionHandler(): IActionHandler = PermissionLocationActionHandler

    override fun hasActionHandler(): Boolean {
        return true
    }

    override fun hasInit(): Boolean {
        return true
    }


    /**
     * Runs on Dispatchers.IO because constructing the helper immediately requests a one-time
     * location update.
     */
    override suspend fun init(context: Context) {
        withContext(Dispatchers.IO) {
            // Any exception is caught and logged, which leaves locationHelper unassigned and the
            // two event tasks unregistered if construction fails.
            try {
                // Resolves to the companion invoke operator, because the constructor is private.
                locationHelper = UserLocationHelper()
                Log.e(TAG, "locationHelper initiated")
                // Registered only after the helper exists, so these tasks are never added without
                // a helper.
                EventManager.addEventTask("UpdateLocation", UpdateLocationTask())
                EventManager.addEventTask("WindowsFocusEvent", WindowsFocusTask())
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, "Exception while initiating locationHelper $e")
            }
        }
    }

    /**
     * Throws UninitializedPropertyAccessException if init has not yet assigned locationHelper.
     */
    override fun getCurrentLocation() {
        locationHelper.getCurrentLocation()
    }

    override fun checkAndRequestLocationPermission(activity: Activity, locationSettingsTurnedOffMessage: String, locationPermissionDeniedMessage: String?) {
        activity.checkAndRequestLocation(locationSettingsTurnedOffMessage, locationPermissionDeniedMessage)

    }

    /**
     * Unlike the Activity overload, the settings-off message may be null here.
     */
    override fun checkAndRequestLocationPermission(fragment: Fragment, locationSettingsTurnedOffMessage: String?, locationPermissionDeniedMessage: String?) {
        fragment.checkAndRequestLocationFromFragment(locationSettingsTurnedOffMessage, locationPermissionDeniedMessage)

    }

    override fun checkLocationPermissions(context: Context, requireBackground: Boolean, requirePrecise: Boolean): Boolean {
        return LocationPermissionManager.checkLocationPermissions(context, requireBackground, requirePrecise)
    }

    override fun checkRequestedLocation(context: Context): Boolean {
        return context.checkRequestedLocation2()

    }

    override fun isPermission(): Boolean = true

    override fun writeModuleVersion() {
        writeModuleVersion("CCMDLocation", "2.1.0")
    }

    override fun isLocationPrecise(context: Context): Boolean {
        return LocationPermissionManager.isLocationPrecise(context)
    }

    override fun isLocationBackground(context: Context): Boolean {
        return LocationPermissionManager.isLocationBackground(context)
    }

    override fun isLocationProviderEnabled(context: Context): Boolean {
        return LocationPermissionManager.isLocationProviderEnabled(context)
    }

    override fun isLocationSettingsEnabled(context: Context): Boolean {
        return LocationPermissionManager.isLocationSettingsEnabled(context)
    }

    /**
     * Returns the toString() of whatever LocationPermissionManager.location yields.
     */
    override fun isLocation(context: Context): String {
        return LocationPermissionManager.location(context).toString()
    }

    /**
     * True when LocationPermissionManager recognises the code as a location request;
     * onThisPermissionResult below handles such results.
     */
    override fun isThisPermissionResult(requestCode: Int): Boolean {
        return LocationPermissionManager.isLocationPermissionResult(requestCode)

    }

    /**
     * As an Activity extension, it passes this activity as the handler's first argument.
     */
    override fun Activity.onThisPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        OnLocationPermissionResultHandler.onLocationPermissionResult(this, requestCode, permissions, grantResults)


    }

    /**
     * Refreshes the status first, then checks location services, both as extensions on the
     * starting context.
     */
    override fun Context.onCcmdActivityStart() {
        refreshLocationStatusIfGranted()
        checkLocationServicesAndUpdate()
    }

    /**
     * Clears the pending location action before saving the authorization status; the splash hook
     * below only does the reset.
     */
    override fun Context.onCcmdActivityResume() {
        resetLocationAction()
        saveAuthorizationStatus()

    }

    override fun Context.updateDataOnStart() {
        restoreLocationPermissionState()
    }

    /**
     * Empty: onboarding clears no location data in this module.
     */
    override fun clearDataOnOnboarding() {

    }

    override fun clearDataOnLogout() {

    }

    override fun Context.onSplashActivityResume() {
        resetLocationAction()
    }

    /**
     * The activity may be null; it is passed unchanged to shouldShowLocationRationale.
     */
    override fun shouldShowRequestPermissionRationaleDefault(activity: Activity?): Boolean {
        return shouldShowLocationRationale(activity)
    }
}
