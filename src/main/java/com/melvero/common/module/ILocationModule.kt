/*
 * Declares what the host calls on the location module: fetching the current location, checking and
 * requesting permission with messages for settings switched off or access denied, and queries on
 * permission, precision, background access, providers and settings. The Fragment overload also
 * accepts a null settings message, while the Activity overload requires one.
 */
package com.melvero.common.module

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

/**
 * The location module as the host's CoreLocationManager reaches it.
 */
interface ILocationModule {

    fun getCurrentLocation()

    fun checkAndRequestLocationPermission(activity: Activity, locationSettingsTurnedOffMessage: String, locationPermissionDeniedMessage: String?)

    fun checkAndRequestLocationPermission(fragment: Fragment, locationSettingsTurnedOffMessage: String?, locationPermissionDeniedMessage: String?)

    fun checkLocationPermissions(context: Context, requireBackground: Boolean, requirePrecise: Boolean): Boolean

    fun checkRequestedLocation(context: Context): Boolean

    fun isLocationPrecise(context: Context): Boolean

    fun isLocationBackground(context: Context): Boolean

    fun isLocationProviderEnabled(context: Context): Boolean

    fun isLocationSettingsEnabled(context: Context): Boolean

    fun isLocation(context: Context): String

    fun shouldShowRequestPermissionRationaleDefault(activity: Activity?): Boolean
}
