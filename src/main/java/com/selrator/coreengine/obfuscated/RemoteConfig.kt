/*
 * Reads settings from the current RemoteConfigStore configuration and from stored preferences for
 * the rest of the engine. The companion looks events up by name in eventsMap, caps raw data window
 * lengths at 120 seconds, and parses an event's eventConfig into a class the caller names. It also
 * builds the request header with the encrypted token, device ID and user ID.
 * shouldFetchOnAppUpgrade and saveAppVersion work as a pair: saving records the current app, SDK
 * and OS versions, and the check then reports an upgrade only once one of them differs. Most
 * helpers catch exceptions, log them, and fall back to 0, null or false.
 */
package com.selrator.coreengine.obfuscated

import android.content.Context
import android.os.Build
import com.google.gson.annotations.SerializedName
import com.selrator.coreengine.remoteconfig.beans.Event

/**
 * Serialized by Gson as lastConfigTs; it holds 0 when the object is built with no value passed.
 */
data class RemoteConfig(
    @field:SerializedName("lastConfigTs")
    val lastConfigTs: Long = 0
) {
    // Static helpers that read the current RemoteConfigStore configurations.
    companion object {
        /**
         * Gets the maximum raw data collection window seconds from remote config events. Will not
         * return any seconds higher than 120 seconds. Defaults to 0 in the event of any failures.
         */
        val maxRawWindowSeconds: Int
            get() {
                // Reads the configuration on every access, and nothing is cached. Negative maxima
                // pass through unchanged, because only values above 120 are changed.
                return try {
                    // maxBy throws on an empty events list. The catch turns that into 0.
                    val maxRawWindowSec =
                        RemoteConfigStore.getConfigurations().events.maxBy { event: Event -> event.rawWindowSeconds }.rawWindowSeconds
                    // Capped at 120. For example, windows of 30, 90 and 200 give 120, while 30 and
                    // 90 give 90. Values below 120 pass unchanged.
                    if (maxRawWindowSec > 120) {
                        // Both normal branches log through logDebugToFile; only the exception path
                        // uses logWithLevel.
                        DiagnosticLogger.logDebugToFile(
                            true,
                            "RemoteConfigUtil",
                            "getMaxRawWindowSeconds",
                            "max raw window seconds allowed is 120"
                        )
                        120
                    } else {
                        DiagnosticLogger.logDebugToFile(
                            true,
                            "RemoteConfigUtil",
                            "getMaxRawWindowSeconds",
                            "max raw window seconds= $maxRawWindowSec"
                        )
                        maxRawWindowSec
                    }
                } catch (ex: Exception) {
                    // Only the log keeps the exception text. Callers just see 0, the same value as
                    // a configuration whose largest window is 0.
                    DiagnosticLogger.logWithLevel(
                        true,
                        "RemoteConfigUtil",
                        "getMaxRawWindowSeconds",
                        "Exception: " + ex.localizedMessage
                    )
                    0
                }
            }

        /**
         * Gets the raw data collection window seconds from remote config events for a given event.
         * Will not return any seconds higher than 120 seconds. Defaults to 0 in the event of any
         * failures.
         */
        @JvmStatic
        fun getRawWindowSecForEvent(eventName: String): Int {
            // Same cap as maxRawWindowSeconds, but for one event: 150 gives 120, 45 gives 45, and
            // a missing event gives 0 after a log from getEventByName and another here.
            return try {
                val event = getEventByName(eventName)
                // An unknown event gives 0, and getEventByName has already logged it.
                val sec = event?.rawWindowSeconds ?: 0
                if (sec > 120) {
                    DiagnosticLogger.logDebugToFile(
                        true,
                        "RemoteConfigUtil",
                        "getRawWindowSecForEvent",
                        " " + eventName + ", max raw window seconds allowed is 120"
                    )
                    120
                } else {
                    DiagnosticLogger.logDebugToFile(
                        true,
                        "RemoteConfigUtil",
                        "getRawWindowSecForEvent",
                        eventName + ", raw window seconds: " + sec
                    )
                    sec
                }
            } catch (ex: Exception) {
                // Failures while reading the configuration end here and return 0.
                DiagnosticLogger.logWithLevel(
                    true,
                    "RemoteConfigUtil",
                    "getRawWindowSecForEvent",
                    "Exception: " + ex.localizedMessage
                )
                0
            }
        }

        @JvmStatic
        fun getEventByName(eventName: String): Event? {
            // Reads eventsMap, not the events list. A missing name is logged at error level and
            // returned as null.
            val event = RemoteConfigStore.getConfigurations().eventsMap[eventName]
            if (event == null) {
                DiagnosticLogger.logWithLevel(
                    true,
                    "RemoteConfigUtil",
                    "getEventByName",
                    "No event found for key $eventName"
                )
            }
            return event
        }

        /**
         * Returned event config or new instance.
         *
         * @param eventName Event name to get config for.
         * @param clazz     Object Class type.
         * @param <T>       Class type to parse the configuration into.
         * @return Config. If config does not exists, new instance of Object is created.
         */
        @JvmStatic
        fun <T> getConfigOrNew(eventName: String, clazz: Class<T>): T {
            // Not wrapped in try. A clazz without an accessible no-arg constructor throws to the
            // caller.
            val eventConfig = getEventConfigByName(eventName, clazz)
            // Never returns null: a missing event, a missing eventConfig and a parse failure all
            // fall through to a fresh default instance.
            return if (eventConfig != null) {
                eventConfig
            } else clazz.getDeclaredConstructor().newInstance()
        }

        /**
         * Returned event config.
         *
         * @param eventName Event name to get config for.
         * @param clazz     Object Class type.
         * @param <T>       Class type to parse the configuration into.
         * @return Config, or null if it does not exist or cannot be parsed.
         */
        @JvmStatic
        fun <T> getEventConfigByName(eventName: String, clazz: Class<T>): T? {
            val event = getEventByName(eventName)
            var config: T? = null
            // The raw config is turned into a string and parsed into clazz. A parse failure
            // returns null, the same as a missing event.
            val eventConfig = event?.eventConfig
            // An event that exists but has no eventConfig also gives null, without any parse
            // attempt.
            if (eventConfig != null) {
                try {
                    config = JsonUtils.fromJson(clazz, eventConfig.toString())
                } catch (e: Exception) {
                    // Only this message is logged, not the exception itself, and config stays
                    // null.
                    DiagnosticLogger.logTaggedWithData(
                        "RemoteConfigUtil", "getEventConfigByNameCompat",
                        "Unable to parse event config for: " + clazz.name + ". Returning null."
                    )
                }
            }
            return config
        }

        @JvmStatic
        fun isDataRecorderEnabled(): Boolean {
            // Looks up the fixed event name dataRecorder in the same map, so a missing entry also
            // logs an error.
            val event = getEventByName("dataRecorder")
            // True only if the event exists and is enabled. A missing event counts as disabled.
            return event != null && event.enabled
        }

        /**
         * Build Trip Header from persistence.
         */
        @JvmStatic
        fun buildTripHeader(context: Context): HashMap<String, String> {
            // The scope token is encrypted first, because an empty result decides whether any
            // header is built.
            val scopeToken = DataStore.getScopeToken(context)
            val enToken: String =
                CryptoManager.encrypt(scopeToken, 5)
            // An empty encrypted token returns an empty map, so callers never get a header without
            // Authorization.
            if (enToken.length == 0) {
                DiagnosticLogger.logDebug(
                    "RemoteConfigUtil",
                    "getTripHeader: Error: cannot get ScopeToken"
                )
                return HashMap()
            }
            val header: HashMap<String, String> = HashMap()
            header["Authorization"] = "Bearer " + enToken
            val deviceId = DataStore.getDeviceId(context)
            val encDeviceId: String =
                CryptoManager.encrypt(deviceId, 5)
            header["deviceId"] = encDeviceId
            val userId = DataStore.getUserId(context)
            val encUserId: String =
                CryptoManager.encrypt(userId, 5)
            header["userId"] = encUserId
            // orgId and locale go out as they are. Token, deviceId and userId go through the same
            // encrypt call.
            header["orgId"] = DataStore.getCustomerId(context)
            header["locale"] = DebugLog.getDeviceCountry(context, null)
            header["deviceName"] = Build.MODEL
            // A fixed literal, not read from DataStore's SDK version.
            header["coreEngineVersion"] = "4.3.1"
            header["requestSource"] = "CoreEngine"
            header["osVersion"] = DebugLog.getAndroidVersion()
            header["os"] = "Android"
            header["appVersion"] = DebugLog.getApplicationVersion(context)
            // When the token is non-empty, the map holds eleven entries: Authorization, deviceId,
            // userId, orgId, locale, deviceName, coreEngineVersion, requestSource, osVersion, os
            // and appVersion.
            return header
        }

        /**
         * False only when app version, SDK version and SDK version code match the saved ones,
         * ignoring case, and the OS API level matches. With nothing saved, the stored values read
         * as "" and 0.
         */
        @JvmStatic
        fun shouldFetchOnAppUpgrade(context: Context): Boolean {
            // The conditions short-circuit left to right, so a differing app version skips reading
            // the other keys. For example, with app and SDK values unchanged, a saved OS level of
            // 33 and a current level of 34 give true.
            try {
                // equals with ignoreCase makes 1.2.0-RC and 1.2.0-rc count as the same version.
                if (DataStore.getAppVersion(context).equals(
                        PreferenceHelper.getFromPreference(context, "RemoteConfigAppVersion", ""),
                        ignoreCase = true
                    )
                    && DataStore.getSdkVersion(context).equals(
                        PreferenceHelper.getFromPreference(context, "RemoteConfigSdkVersion", ""),
                        ignoreCase = true
                    )
                    && DataStore.getSdkVersionCode(context).equals(
                        PreferenceHelper.getFromPreference(context, "RemoteConfigSdkVersionCode", ""),
                        ignoreCase = true
                    )
                ) {
                    val osVersion = Build.VERSION.SDK_INT
                    // Read with an Int default, matching the Int that saveAppVersion writes under
                    // this key.
                    val prevOsVersion = PreferenceHelper.getFromPreference(
                        context, "RemoteConfigOSVersion",
                        0
                    )
                    if (osVersion == prevOsVersion) {
                        DiagnosticLogger.logDebugTagged(
                            "RemoteConfigUtil", "shouldFetchOnAppUpgrade",
                            "App is up to date"
                        )
                        return false
                    }
                }
                // Logged whenever any compared value differs, including an OS update on its own.
                DiagnosticLogger.logDebugToFile(
                    true,
                    "RemoteConfigUtil",
                    "shouldFetchOnAppUpgrade",
                    "App has upgraded"
                )
                return true
            } catch (ex: Exception) {
                DiagnosticLogger.logWithLevel(
                    true,
                    "RemoteConfigUtil",
                    "shouldFetchOnAppUpgrade",
                    "Exception: " + ex.localizedMessage
                )
            }
            // Reached only after an exception, so a failing check never triggers a fetch.
            return false
        }

        /**
         * Writes the four keys shouldFetchOnAppUpgrade compares. A failure partway leaves some
         * keys stale, so the next check returns true.
         */
        fun saveAppVersion(context: Context) {
            // Each value is read from DataStore at save time. Calling this right after the check
            // returned true makes the next check return false, unless something changes in
            // between.
            try {
                val appVersion = DataStore.getAppVersion(context)
                PreferenceHelper.putToPreference(
                    context,
                    "RemoteConfigAppVersion",
                    appVersion
                )
                val sdkVersion = DataStore.getSdkVersion(context)
                PreferenceHelper.putToPreference(
                    context,
                    "RemoteConfigSdkVersion",
                    sdkVersion
                )
                val sdkVersionCode = DataStore.getSdkVersionCode(context)
                PreferenceHelper.putToPreference(
                    context,
                    "RemoteConfigSdkVersionCode",
                    sdkVersionCode
                )
                PreferenceHelper.putToPreference(
                    context,
                    "RemoteConfigOSVersion",
                    Build.VERSION.SDK_INT
                )
                DiagnosticLogger.logDebugToFile(
                    true,
                    "RemoteConfigUtil",
                    "updateAppVersionForRC",
                    "Current app info is saved"
                )
            } catch (ex: Exception) {
                DiagnosticLogger.logWithLevel(
                    true,
                    "RemoteConfigUtil",
                    "updateAppVersionForRC",
                    "Failed with Exception: " + ex.localizedMessage
                )
            }
        }
    }
}
