/*
 * Reads and requests location permissions through the platform permission check and
 * LocationManager. The queries build on each other: checkLocationPermissions and location()
 * combine isAnyLocationGranted, isLocationPrecise and isLocationBackground. Requests go out under
 * the two request codes, and OnLocationPermissionResultHandler matches answers by those codes and
 * may call requestLocationPermissions again to follow a foreground grant with the background
 * request.
 */
package com.melvero.permissionlocation.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.melvero.permissionlocation.checkBackgroundLocationPermission
import com.melvero.permissionlocation.requestBackgroundLocation

/**
 * The location permission state and its requests. Foreground access (approximate, or precise
 * with ACCESS_FINE_LOCATION) is asked for first; background access is asked for through the
 * background-location module once foreground access is granted.
 */
object LocationPermissionManager {

    /**
     * The two codes tell the foreground and background requests apart in the permission result;
     * isLocationPermissionResult accepts exactly these two.
     */
    const val LOCATION_PERMISSION_CODE = 699

    const val BACKGROUND_LOCATION_PERMISSION_CODE = 700

    private fun granted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Location services switched on in the device settings.
     */
    @JvmStatic
    fun isLocationSettingsEnabled(context: Context): Boolean {
        // A missing service, or one that is not a LocationManager, counts as location switched
        // off.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        // LocationManager.isLocationEnabled exists from Android 9; older versions fall back to the
        // provider check.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locationManager.isLocationEnabled
        } else {
            isLocationProviderEnabled(context)
        }
    }

    /**
     * The GPS or the network provider is enabled.
     */
    @JvmStatic
    fun isLocationProviderEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        // Either provider is enough, so a device with only network location switched on still
        // counts as enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    @JvmStatic
    fun isAnyLocationGranted(context: Context): Boolean =
        granted(context, Manifest.permission.ACCESS_COARSE_LOCATION) || granted(context, Manifest.permission.ACCESS_FINE_LOCATION)

    @JvmStatic
    fun isLocationPrecise(context: Context): Boolean = granted(context, Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Before Android 10 foreground access also covers the background.
     */
    @JvmStatic
    fun isLocationBackground(context: Context): Boolean =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) isAnyLocationGranted(context)
        else isAnyLocationGranted(context) && context.checkBackgroundLocationPermission()

    /**
     * While-in-use access of any accuracy.
     */
    @JvmStatic
    fun checkDefaultLocation(context: Context): Boolean = checkLocationPermissions(context, false, false)

    /**
     * The checks run from broadest to narrowest, and the first missing piece returns false; for
     * example, requirePrecise with only coarse access granted fails at the second check, whatever
     * requireBackground is.
     */
    @JvmStatic
    fun checkLocationPermissions(context: Context, requireBackground: Boolean, requirePrecise: Boolean): Boolean {
        if (!isAnyLocationGranted(context)) return false
        if (requirePrecise && !isLocationPrecise(context)) return false
        if (requireBackground && !isLocationBackground(context)) return false
        return true
    }

    /**
     * 0: no location access, 1: while in use, 2: also in the background.
     */
    @JvmStatic
    fun location(context: Context): Int = when {
        // No access gives 0 before the background check is made. Coarse access alone on Android 10
        // or later, without background access, gives 1. Any grant before Android 10 gives 2,
        // because isLocationBackground then needs only foreground access.
        !isAnyLocationGranted(context) -> 0
        isLocationBackground(context) -> 2
        else -> 1
    }

    @JvmStatic
    fun isLocationPermissionResult(requestCode: Int): Boolean =
        requestCode == LOCATION_PERMISSION_CODE || requestCode == BACKGROUND_LOCATION_PERMISSION_CODE

    /**
     * Asks for foreground access (fine and coarse when precise, else coarse); when background
     * access is wanted and foreground access is already granted, asks for the background.
     */
    @JvmStatic
    fun requestLocationPermissions(activity: Activity, background: Boolean, precise: Boolean) {
        // When precise access is wanted, a coarse-only grant counts as not granted, so the fine
        // request is made again.
        val foregroundGranted = if (precise) isLocationPrecise(activity) else isAnyLocationGranted(activity)
        // Background access is asked for only once foreground access is held. Before Android 10
        // there is no separate background permission, so the code falls through to the foreground
        // request.
        if (background && foregroundGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.requestBackgroundLocation(BACKGROUND_LOCATION_PERMISSION_CODE)
            return
        }
        val permissions = if (precise) {
            // Asking for fine and coarse together lets the user pick approximate location on
            // Android 12 and later.
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        } else {
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        // The answer comes back to the activity's permission-result callback under this request
        // code.
        activity.requestPermissions(permissions, LOCATION_PERMISSION_CODE)
    }
}
