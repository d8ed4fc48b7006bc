/*
 * Reads device facts on demand: screen size in pixels, battery level and plug state from the
 * sticky battery broadcast, a heuristic emulator check over Build fields, and checks against SDK
 * levels. Every member is a stateless static lookup, so calls need no order and each one reads
 * current system values.
 */
package com.ixtaren.internal.util

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.os.BatteryManager
import android.os.Build

internal object DeviceUtils {
    @JvmStatic
    fun getDisplayResolution(context: Context): Point {
        val dm = context.resources.displayMetrics
        return Point(dm.widthPixels, dm.heightPixels)
    }


    @JvmStatic
    fun getCurrentBatteryLevel(context: Context): Int {
        // Registering a null receiver for the battery-changed action returns the last sticky
        // broadcast without subscribing, so nothing has to be unregistered; the result is null
        // when no such broadcast exists.
        val batteryStatus: Intent? = context.registerReceiver(
            null,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        )
        return batteryStatus?.let {
            var level: Int = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale: Int = it.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

            // The level is scaled to a percentage with integer division, e.g. level 45 on scale 50
            // gives 45*100/50 = 90; a missing extra reads as -1 and gives -1, as does a null
            // broadcast.
            if (level >=0 && scale >= 0) {
                level = (level * 100) / scale
            } else {
                level = -1
            }
            level
        } ?: -1
    }

    @JvmStatic
    fun isDevicePluggedIn(context: Context): Boolean {
        val batteryStatus: Intent? = context.registerReceiver(
            null,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        )

        if (batteryStatus == null) {
            return false
        } else {
            // How are we charging?
            val chargePlugged: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
            // A missing extra reads as -1 and counts as unplugged, as does 0; any positive plug
            // type counts as plugged.
            return chargePlugged > 0
        }
    }

    /**
     * A single matching Build field is enough to return true; any exception while reading the
     * fields gives false instead of propagating.
     */
    @JvmStatic
    val isEmulator: Boolean
        get() = try {
            (Build.HARDWARE.contains("vbox86")
                    || Build.FINGERPRINT.startsWith("unknown")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                    || Build.PRODUCT == "google_sdk")
        } catch (e: Exception) {
            false
        }

    /**
     * Checks if current SDK is Jelly Bean (SDK 16+).
     *
     * @return True if running on Jelly Bean or higher SDK.
     */
    @JvmStatic
    fun hasJellybeanAndAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
    }

    @JvmStatic
    fun hasJellybeanMr1AndAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
    }

    /**
     * Checks if current SDK is Lollipop (SDK 21+).
     *
     * @return True if running on Lollipop or higher SDK.
     */
    @JvmStatic
    fun hasLollipopAndAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    @JvmStatic
    fun hasMarshmallowAndAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    /**
     * Checks if current SDK is Android Q or higher.
     */
    @JvmStatic
    fun hasAndroidQAndAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    /**
     * Checks if current SDK is Android S or higher.
     */
    @JvmStatic
    fun hasAndroidSAndAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }
}
