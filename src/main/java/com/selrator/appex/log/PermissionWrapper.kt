/*
 * Answers permission questions for a context through ContextCompat, counting a permission as held
 * only when the result equals PERMISSION_GRANTED.
 */
package com.selrator.appex.log

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Wraps permission checks.
 */
internal object PermissionWrapper {
    /**
     * Check if a specific permission is granted
     */
    internal fun hasPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Check if background location permission is granted
     */
    internal fun hasBackgroundLocation(context: Context): Boolean {
        // ACCESS_BACKGROUND_LOCATION exists only from API 29 (Q); older releases have no separate
        // background grant, so true is returned there without any check.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

}
