/*
 * Answers remote-config gating checks for the engine. They cover whether the device country passes
 * the geo-lock list, whether a kill timeout is set, and whether the kill or geo-lock timeout has
 * passed since the stored consolidated API timestamp. Each getter re-reads RemoteConfigStore on
 * every access. Only the first two properties are @JvmStatic, so Java reaches the other two
 * through Companion.
 */
package com.selrator.coreengine.obfuscated

import com.selrator.coreengine.driving.CoreEngineManager

internal class EngineStatus {
    companion object {
        private const val TAG = "EngineStatusUtil"
        @JvmStatic
        val isCurrentLocaleAllowed: Boolean
            get() {
                val geoLocks = RemoteConfigStore.getConfigurations().geoLock
                var currentDeviceLocale =
                    DebugLog.getDeviceCountry(CoreEngineManager.getContext(), null)
                if (currentDeviceLocale.isEmpty()) {
                    currentDeviceLocale = DataStore.getDeviceLocale(CoreEngineManager.getContext())
                    DiagnosticLogger.logDebugTagged(
                        TAG,
                        "isCurrentLocaleAllowed",
                        "device local was empty, using saved locale $currentDeviceLocale"
                    )
                }
                // An empty geoLock list allows every locale; otherwise the locale must be in the
                // list. With [US, CA], a device reporting DE is refused.
                val allow = geoLocks.isEmpty() || geoLocks.contains(currentDeviceLocale)
                DiagnosticLogger.logDebugToFile(
                    true, TAG,
                    "isCurrentLocaleAllowed", " Device current locale : $currentDeviceLocale, isAllowed = $allow"
                )
                return allow
            }

        @JvmStatic
        val isEngineDisabled: Boolean
            get() {
                val timeOutHours = RemoteConfigStore.getConfigurations().engineKillTimeoutHours
                // Any nonzero hour count, negative included, means disabled.
                return if (timeOutHours == 0) {
                    DiagnosticLogger.logDebugTagged(
                        TAG,
                        "isEngineDisabled",
                        "Engine is not disabled, engineKillTimeOutHours = $timeOutHours"
                    )
                    false
                } else {
                    DiagnosticLogger.logDebugTagged(
                        TAG, "isEngineDisabled",
                        "Engine is disabled/killed for = $timeOutHours hours"
                    )
                    true
                }
            }
        val isEngineKillTimeoutElapsed: Boolean
            get() {
                val timeoutHours = RemoteConfigStore.getConfigurations().engineKillTimeoutHours
                // The timeout counts as elapsed once now passes the stored timestamp plus the
                // hours in milliseconds. The 3600000L literal makes the product a Long, so 2 hours
                // means 7,200,000 ms after the timestamp.
                val isTimeoutElapsed = (System.currentTimeMillis()
                        > timeoutHours * 3600000L + DataStore.getConsolidatedApiTimestamp(CoreEngineManager.getContext()))
                DiagnosticLogger.logDebugToFile(
                    true,
                    TAG,
                    "isEngineKillTimeoutHoursElapsed",
                    "engineKillTimeOutHours = $timeoutHours, timeout elapsed = $isTimeoutElapsed"
                )
                return isTimeoutElapsed
            }

        val isGeoLockTimeoutElapsed: Boolean
            get() {
                val timeoutHours = RemoteConfigStore.getConfigurations().geoLockTimeoutHours
                // Same rule as the kill timeout, using geoLockTimeoutHours and no logging, and
                // counted from the same timestamp.
                val isTimeoutElapsed = (System.currentTimeMillis()
                        > timeoutHours * 3600000L + DataStore.getConsolidatedApiTimestamp(CoreEngineManager.getContext()))
                return isTimeoutElapsed
            }
    }
}
