/*
 * Detects an app, SDK or OS change by comparing current values with those last stored in
 * preferences, and stores the current ones. didUpgrade only reads the stored values, so it keeps
 * returning true until saveCurrentAppInfo records the new ones. Both paths that report a change
 * reset the CREATE_HB_TS preference to 0.
 */
package com.selrator.coreengine.obfuscated

import android.content.Context
import android.os.Build

class UpgradeChecker {
    companion object {
        fun didUpgrade(context: Context): Boolean {
            try {
                // The three string checks ignore case; on first run the stored defaults are empty,
                // so any non-empty current version counts as a change.
                if (!DataStore.getAppVersion(context).equals(
                        PreferenceHelper.getFromPreference(context, "CURRENT_APP_INFO", ""),
                        ignoreCase = true
                    ) || !DataStore.getSdkVersion(context).equals(
                        PreferenceHelper.getFromPreference(context, "CURRENT_SDK_INFO", ""),
                        ignoreCase = true
                    ) || !DataStore.getSdkVersionCode(context).equals(
                        PreferenceHelper.getFromPreference(context, "CURRENT_SDK_CODE_INFO", ""),
                        ignoreCase = true
                    )
                ) {
                    /**
                     * consider this as Upgrade.
                     */PreferenceHelper.putToPreference(context, "CREATE_HB_TS", 0L)
                    DiagnosticLogger.logDebugToFile(
                        true,
                        "CoreEngineUtils",
                        "didUpgrade",
                        "returning true"
                    )
                    return true
                }
                val currentOSVersion = Build.VERSION.SDK_INT

                // Collecting old OS version information
                val prevOSVersion: Int? = PreferenceHelper.getFromPreference(
                    context, "CURRENT_OS_INFO", 0
                )
                // Compared as integers; the stored default 0 never equals a real SDK level, so a
                // missing entry also counts as a change.
                if (prevOSVersion == null || currentOSVersion != prevOSVersion) {
                    PreferenceHelper.putToPreference(context, "CREATE_HB_TS", 0L)
                    DiagnosticLogger.logDebugToFile(
                        true,
                        "CoreEngineUtils",
                        "didUpgrade",
                        "returning true"
                    )
                    return true
                }
            } catch (e: Exception) {
                // Any exception is logged and treated as no change.
                DiagnosticLogger.logWithLevel(
                    true,
                    "CoreEngineUtils",
                    "didUpgrade",
                    "Exception: " + e.localizedMessage
                )
            }
            DiagnosticLogger.logDebugTagged("CoreEngineUtils", "didUpgrade", "returning false")
            return false
        }

        /**
         * Stores the current app version, SDK version, SDK version code and OS version.
         * @param context
         * @return false if saving failed with an exception.
         */
        fun saveCurrentAppInfo(context: Context): Boolean {
            // Writes happen one at a time, so an exception partway leaves earlier values saved and
            // later ones stale.
            try {
                PreferenceHelper.putToPreference(
                    context, "CURRENT_APP_INFO",
                    DataStore.getAppVersion(context)
                )
                PreferenceHelper.putToPreference(
                    context, "CURRENT_SDK_INFO",
                    DataStore.getSdkVersion(context)
                )

                PreferenceHelper.putToPreference(
                    context, "CURRENT_SDK_CODE_INFO",
                    DataStore.getSdkVersionCode(context)
                )

                // Stored as an Int, matching the Int read back in didUpgrade.
                PreferenceHelper.putToPreference(
                    context,
                    "CURRENT_OS_INFO",
                    Build.VERSION.SDK_INT
                )

                DiagnosticLogger.logDebugToFile(
                    true,
                    "CoreEngineUtils",
                    "saveCurrentAppInfo",
                    "Current app info is saved"
                )
                return true
            } catch (e: java.lang.Exception) {
                DiagnosticLogger.logWithLevel(
                    true,
                    "CoreEngineUtils",
                    "saveCurrentAppInfo",
                    "Exception: " + e.localizedMessage
                )
                return false
            }
        }
    }
}
