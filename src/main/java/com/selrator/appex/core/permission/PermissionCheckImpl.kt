/*
 * Finds which of a fixed set of Android permissions are not granted, and logs when a permission's
 * grant state changes between checks. Each check rebuilds the required list for the SDK level and
 * passes every entry through isPermissionGranted. That method compares the result with the state
 * stored in shared preferences under the permission's name, then overwrites it. So each public
 * check also records states, and a change is reported once, by the first check that sees it.
 */
package com.selrator.appex.core.permission

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.selrator.appex.core.wrapper.BuildConfigWrapper
import com.selrator.appex.logging.ArityLogging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PermissionCheckImpl(
    private val context: Context,
    private val sharedPreferences: SharedPreferences,
    private val logger: ArityLogging?,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : PermissionCheck {
    /**
     * A getter, so each read builds a new list for the current SDK level.
     */
    override val requiredPermissions: List<String> get() = createRequiredPermissionsList()

    override fun hasRequiredPermissions(): Boolean {
        return checkPermissions().isEmpty()
    }

    override fun hasRequiredPermissionsAsync(listener: (Boolean) -> Unit) {
        // The listener runs on the scope's dispatcher, Dispatchers.IO by default, not on the main
        // thread.
        scope.launch {
            listener.invoke(hasRequiredPermissions())
        }
    }

    override fun missingPermmissions(): List<String> {
        return checkPermissions()
    }

    // This is retrieved each time for recheck purposes
    private fun checkPermissions(): List<String> {
        // Missing permissions keep the order of the required list; an empty result means all are
        // granted.
        val permissions = arrayListOf<String>()
        for (permission in requiredPermissions) {
            if (!isPermissionGranted(context, permission)) {
                permissions.add(permission)
            }
        }
        return permissions
    }

    @SuppressLint("InlinedApi")
    private fun createRequiredPermissionsList(): ArrayList<String> {
        val list = arrayListOf<String>()
        list.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        list.add(Manifest.permission.ACCESS_FINE_LOCATION)
        list.add(Manifest.permission.ACCESS_NETWORK_STATE)
        list.add(Manifest.permission.ACCESS_WIFI_STATE)
        list.add(Manifest.permission.INTERNET)
        // Entries introduced at a later API level are added only from that level up; for example,
        // on level 29 FOREGROUND_SERVICE and ACCESS_BACKGROUND_LOCATION are added but not
        // POST_NOTIFICATIONS.
        if (BuildConfigWrapper.getOSSDKVersion >= ANDROID_9_VERSION) {
            list.add(Manifest.permission.FOREGROUND_SERVICE)
        }
        if (BuildConfigWrapper.getOSSDKVersion >= ANDROID_10_VERSION) {
            list.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        if (BuildConfigWrapper.getOSSDKVersion >= ANDROID_13_VERSION) {
            list.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        return list
    }

    private fun isPermissionGranted(context: Context, permission: String): Boolean {
        val isGranted = ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
        checkForPermissionChanges(permission, isGranted)
        return isGranted
    }

    private fun checkForPermissionChanges(permission: String, isGranted: Boolean) {
        var previousGrantedStatus: Boolean?
        synchronized(sharedPreferences) {
            // contains is checked first because getBoolean alone would read a never-stored
            // permission as false and report a change on its first grant.
            previousGrantedStatus =
                if (sharedPreferences.contains(permission)) { // Permission previously set
                    sharedPreferences.getBoolean(permission, false)
                } else { // permission was not previously set, do not report change if no status
                    null
                }
        }
        // Example: a stored false that is now granted is reported as false to true; the stored
        // value then becomes true, so the next check reports nothing.
        previousGrantedStatus?.let {
            reportPermissionStatusIfChanged(
                permission,
                it, // what was previously granted
                isGranted // What is currently granted
            )
        }
        synchronized(sharedPreferences) {
            sharedPreferences.edit().putBoolean(permission, isGranted).apply() // Update status for future checks
        }
    }

    private fun reportPermissionStatusIfChanged(
        permission: String,
        previousGrantedStatus: Boolean,
        isGranted: Boolean
    ) {
        // Without a logger, changes are still stored by the caller but never reported.
        if (
            logger != null &&
            previousGrantedStatus != isGranted
        ) { // Status has changed report a change.
            val payload = LinkedHashMap<String, String>()
            payload["permission_id"] = permission
            payload["original_granted_status"] = previousGrantedStatus.toString()
            payload["new_granted_status"] = isGranted.toString()
            logger.logEvent(
                "permission.status.changed",
                message = "The status of a permission changed",
                params = payload
            )
        }
    }

    companion object {
        const val ANDROID_9_VERSION = 28
        const val ANDROID_10_VERSION = 29
        const val ANDROID_13_VERSION = 33
    }
}
