package com.selrator.coreengine.obfuscated

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.PowerManager
import com.selrator.coreengine.remoteconfig.beans.eventconfig.AutomotiveTripStopConfig
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

internal class BatteryChecker {

    companion object {
        /**
         * Sets the battery charging status in preferences.
         *
         * @param context The application context.
         * @param charging `true` if the battery is charging, `false` otherwise.
         */
        @JvmStatic
        fun setBatteryCharging(context: Context, charging: Boolean) {
            // This only stores a flag. isChargerConnected reads the live state instead.
            PreferenceHelper.putToPreference(context, "BatteryChargingStatus", charging)
        }

        /**
         * Checks if the battery is currently charging based on the preference value.
         *
         * @param context The application context.
         * @return `true` if the battery is charging, `false` otherwise.
         */
        @JvmStatic
        fun isBatteryCharging(context: Context): Boolean {
            // Returns false if the flag was never stored.
            val preference =
                PreferenceHelper.getFromPreference(context, "BatteryChargingStatus", false)
            return preference as Boolean
        }

        /**
         * Determines if the current battery level is safe for trip stop based on configuration.
         *
         * @param context The application context.
         * @param batteryLevel1 The current battery level (default is fetched from context).
         * @return `true` if the battery level is safe, `false` otherwise.
         */
        @JvmStatic
        fun isBatterySafe(context: Context, batteryLevel1: Int = getBatteryLevel(context)): Boolean {
            // A level of 0 counts as safe straight away, and both the config lookup and the
            // charger check are skipped.
            val currentBatteryLevel = if (batteryLevel1 == 0) {
                return true
            } else {
                batteryLevel1
            }


            // A config that is absent or fails to decode becomes null. Because unknown keys are
            // ignored, extra fields in the config do not cause a decode failure.
            val automotiveTripStopConfig: AutomotiveTripStopConfig? =
                RemoteConfig.getEventByName("automotiveTripStop")?.eventConfig
                    ?.let { eventData ->
                        try {
                            val jsonConf =
                                Json { ignoreUnknownKeys = true }.let { json ->
                                    json.decodeFromJsonElement<AutomotiveTripStopConfig>(eventData)
                                }
                            jsonConf
                        } catch (e: Exception) {
                            null
                        }
                    }
            // Without a usable config, the battery is treated as safe.
            val automotiveTripStopConfigNullSafe: AutomotiveTripStopConfig =
                automotiveTripStopConfig ?: run {
                    DiagnosticLogger.logTaggedWithData(
                        "BATT_UTS",
                        "isBatterySafe",
                        "No event configuration found for automotiveTripStop"
                    )
                    return true
                }
            // Thresholds are fractions scaled to percent and truncated. For example, 0.25 gives
            // 25, and 0.255 gives 25 as well.
            val minBatteryLevelWhileUnPlugged =
                (automotiveTripStopConfigNullSafe.minBatteryLevelWhileUnPlugged * 100).toInt()
            val minBatteryLevelWhileCharging =
                (automotiveTripStopConfigNullSafe.minBatteryLevelWhileCharging * 100).toInt()

            // This reads the live charging state, not the stored BatteryChargingStatus flag.
            val currentlyCharging = isChargerConnected(context)

            val computedStatus =
                if (currentlyCharging) {
                    // The comparison is inclusive, so a level equal to the minimum is safe.
                    if (currentBatteryLevel >= minBatteryLevelWhileCharging) {
                        true
                    } else {
                        DiagnosticLogger.logDebugTagged(
                            "BATT_UTS",
                            "isBatterySafe charger connected",
                            "UNSAFE! current: $currentBatteryLevel," +
                                    " getMinBatteryLevelWhileCharging: ${automotiveTripStopConfigNullSafe.minBatteryLevelWhileCharging}"
                        )
                        false
                    }
                } else {
                    if (currentBatteryLevel >= minBatteryLevelWhileUnPlugged) {
                        true
                    } else {
                        DiagnosticLogger.logDebugTagged(
                            "BATT_UTS",
                            "isBatterySafe charger not connected",
                            "UNSAFE! current: $currentBatteryLevel, getMinBatteryLevelWhileUnPlugged: ${automotiveTripStopConfigNullSafe.minBatteryLevelWhileUnPlugged}"
                        )
                        false
                    }
                }
            return computedStatus
        }

        /**
         * Retrieves the current battery level. If unavailable, returns a default value.
         *
         * @param context The application context.
         * @return The current battery level.
         */
        @JvmStatic
        fun getBatteryLevel(context: Context): Int {
            val batteryLevel: Int
            // With a null receiver, registerReceiver returns the current sticky
            // ACTION_BATTERY_CHANGED intent without registering anything, so there is nothing to
            // unregister.
            val batteryStatus = context.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
            if (batteryStatus != null) {
                val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                // The level is a percent of the scale, truncated. For example, level 45 with scale
                // 50 gives 90.
                batteryLevel = (level / scale.toFloat() * 100).toInt()
                // Caches each live reading so the fallback branch can return the last known level.
                PreferenceHelper.putToPreference(context, "BatteryLevel", batteryLevel)
            } else {
                DiagnosticLogger.logDebugToFile(
                    true,
                    "BATT_UTS",
                    "getBatteryLevel",
                    "Fetching battery level from the preference." +
                        "If null, returning a default value :5"
                )
                // When no sticky intent is available, this uses the last cached level, or 5 if
                // none was ever stored.
                batteryLevel =
                    PreferenceHelper.getFromPreference(
                        context,
                        "BatteryLevel",
                        5
                    ) as Int
            }
            return batteryLevel
        }

        /**
         * Retrieves the battery optimization status for the app.
         *
         * @param context The application context.
         * @return 1 if optimizations are enabled, 0 otherwise.
         */
        @JvmStatic
        fun getBatteryOptimizationStatus(context: Context): Int {
            val packageName = context.packageName
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // Returns 1 when the app is not exempt from battery optimizations, and 0 when it is
            // exempt.
            return if (!pm.isIgnoringBatteryOptimizations(packageName)) 1 else 0
        }

        /**
         * Checks if the current battery level is safe for performing operations.
         *
         * @param context The application context.
         * @return `true` if the battery level is safe, `false` otherwise.
         */
        @JvmStatic
        fun isCurrentBatterySafe(context: Context): Boolean {
            // This always uses the live battery level through isBatterySafe's default argument.
            return isBatterySafe(context)
        }

        /**
         * Determines if a charger is currently connected to the device.
         *
         * @param context The application context.
         * @return `true` if a charger is connected, `false` otherwise.
         */
        @JvmStatic
        fun isChargerConnected(context: Context): Boolean {
            // Registers a null receiver to get the battery status Intent.
            try {
                val batteryIntent = context.registerReceiver(
                    null,
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                )
                // A null intent or any thrown exception falls through to false.
                if (batteryIntent != null) {
                    // Retrieve the battery charging state from the intent.
                    val chargingState =
                        batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                    // Check if the state indicates that the device is charging
                    // or already fully charged.
                    return chargingState == BatteryManager.BATTERY_STATUS_CHARGING ||
                            chargingState == BatteryManager.BATTERY_STATUS_FULL
                }
            } catch (e: Exception) {
                DiagnosticLogger.logTagged(
                    "BATT_UTS",
                    "isChargerConnected : Exception : ${e.localizedMessage}"
                )
            }
            return false
        }

        /**
         * Checks if the device is in Doze mode.
         *
         * @param context The application context.
         * @return 1 if the device is idle, 0 otherwise.
         */
        @JvmStatic
        fun getDeviceIdleState(context: Context): Int {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            return if (powerManager.isDeviceIdleMode) 1 else 0
        }

        @JvmStatic
        fun resetBatteryCharging(context: Context) {
            // This only clears the stored flag and does not affect isChargerConnected.
            setBatteryCharging(context, false)
        }

        /**
         * Checks if power save mode is on
         *
         * @param context The application context.
         * @return true if power save mode is turned on, False otherwise.
         */
        @Suppress("KotlinConstantConditions")
        @JvmStatic
        fun isPowerSaveModeOn(context: Context): Boolean {
            // Outside non-production environments this always returns false, without querying
            // PowerManager or logging.
            var powerSaveModeOn = false
            if (EnvironmentConfig.isNonProduction()) {
                val powerManager =
                    context.getSystemService(Context.POWER_SERVICE) as PowerManager
                val isPowerSaveMode = powerManager.isPowerSaveMode
                DiagnosticLogger.logDebugToFile(
                    true,
                    "BATT_UTS",
                    "isPowerSaveModeCheck",
                    "Battery saver mode turned : $isPowerSaveMode"
                )
                DebugLog.handleUserFriendlyLog(
                    "Battery saver mode turned : $isPowerSaveMode\n", context
                )
                powerSaveModeOn = isPowerSaveMode
            }
            return powerSaveModeOn
        }
    }
}
