/*
 * Decides when to download the remote configuration, sends the request and applies the result.
 * fetchConfig checks the upgrade flag, engine status and the fetch interval, then calls
 * fetchRemoteConfigResponse, which queues a GET request whose callback runs handleFetchResponse. A
 * good response is pulled out by processServiceResponse and saved by validateConfigResponse.
 * bootRemoteConfigurations then reloads RemoteConfigStore, applies the kill and geo lock checks,
 * and starts the heartbeat and event file work. fetchInProgress blocks overlapping fetches and
 * must be cleared on every exit path after it is set. appUpgraded is written by fetchConfig and
 * read later by bootRemoteConfigurations.
 */
package com.selrator.coreengine.obfuscated

import android.content.Context
import android.text.TextUtils
import com.selrator.coreengine.beans.CoreEngineError
import com.selrator.coreengine.constants.CoreEngineMode
import com.selrator.coreengine.driving.CoreEngineManager
import com.selrator.coreengine.remoteconfig.beans.CoreEngineRemoteConfigurations
import java.util.HashMap

/**
 * Singleton used to fetch and apply CoreEngine Remote Configurations.
 * This is for internal use only.
 */
internal object RemoteConfigManager {

    private const val LOG_TAG = "REM_CONFIG_MGR"

    /**
     * Boolean flag to check if a remote config fetch is in progress.
     */
    private var fetchInProgress: Boolean = false

    /**
     * Boolean flag to determine if the current app version has been upgraded
     */
    private var appUpgraded: Boolean = false

    /** ---------------------------------------------------------------------------------------------
     * Fetch CoreEngine Remote Config. Fetches config when the app has been upgraded, a kill or geo lock
     * timeout has elapsed, or the configured fetch interval has elapsed
     * ---------------------------------------------------------------------------------------------
     */
    fun fetchConfig(context: Context) {
        // Only an elapsed kill or geo lock timeout, or the interval check below, sets this; an app
        // upgrade is tracked separately in appUpgraded.
        var fetchRemoteConfig : Boolean = false

        // Check if the application has been upgraded
        appUpgraded = RemoteConfig.shouldFetchOnAppUpgrade(context)

        // Upgrade-free decision tree: disabled engine with kill timeout pending returns early;
        // active engine with allowed locale falls through to the interval check; active engine
        // with disallowed locale fetches only once the geo lock timeout has elapsed.
        if (!appUpgraded) {
            if (EngineStatus.isEngineDisabled) {
                // A disabled engine can only come back through a new configuration, so an elapsed
                // kill timeout forces the fetch whatever the interval says.
                if (EngineStatus.isEngineKillTimeoutElapsed) {
                    fetchRemoteConfig = true
                    DiagnosticLogger.logDebugToFile(
                        true,
                        LOG_TAG,
                        "fetchConfig",
                        "Engine kill timeout hours elapsed, need to fetch remote configuration"
                    )
                } else {
                    DiagnosticLogger.logWithLevel(
                        true,
                        LOG_TAG,
                        "fetchConfig",
                        "Not fetching RemoteConfig as Engine is in disabled/killed state"
                    )
                    // Early return skips the interval check and never touches fetchInProgress.
                    return
                }
            } else {
                // An allowed locale does not force a fetch by itself; the interval check below
                // decides.
                if (EngineStatus.isCurrentLocaleAllowed) {
                    DiagnosticLogger.logDebugTagged(
                        LOG_TAG,
                        "fetchConfig",
                        "Engine is active and locale is supported"
                    )
                } else {
                    if (EngineStatus.isGeoLockTimeoutElapsed) {
                        fetchRemoteConfig = true
                        DiagnosticLogger.logWithLevel(
                            true,
                            LOG_TAG,
                            "fetchConfig",
                            "Geo lock timeout hours elapsed, need to fetch remote configuration"
                        )
                    } else {
                        DiagnosticLogger.logWithLevel(
                            true,
                            LOG_TAG,
                            "fetchConfig",
                            "Not fetching RemoteConfig as current locale is not supported and goeLockTimeoutHours not elapsed"
                        )
                        // Same early return as the kill case: no fetch and no reload of stored
                        // configurations.
                        return
                    }
                }
            }
        } else {
            // An upgrade bypasses every engine status check above.
            DiagnosticLogger.logDebugToFile(
                true,
                LOG_TAG,
                "fetchConfig",
                "App has been upgraded, need to fetch remote configuration"
            )
        }

        // An elapsed kill or geo lock timeout skips the fetch interval check
        if (!fetchRemoteConfig) {
            // Only runs when no timeout forced the fetch.
            fetchRemoteConfig = isFetchIntervalElapsed(context)
        }

        DiagnosticLogger.logDebugTagged(LOG_TAG, "fetchConfig", "hasAppUpgraded= $appUpgraded")

        // All three must hold: no fetch already running, stored customer id and app version both
        // non-empty, and either a forced or interval fetch or an upgrade.
        if (!fetchInProgress && hasRequiredDeviceInfo(context) &&
            ((fetchRemoteConfig) || appUpgraded)
        ) {
            // Set before the request is built so a second fetchConfig call made meanwhile falls
            // into the else branch.
            fetchInProgress = true
            DiagnosticLogger.logDebugTagged(LOG_TAG, "fetchConfig", "need to fetch RemoteConfig")
            fetchRemoteConfigResponse(context, appUpgraded)
        } else {
            // When conditions fail, nothing is reloaded; the configurations already in
            // RemoteConfigStore stay in use.
            DiagnosticLogger.logDebugTagged(LOG_TAG, "fetchConfig", "Not fetching RemoteConfig as Conditions not Met")
            val logStatement = "Not fetching RemoteConfig as Conditions not Met"
            DebugLog.handleUserFriendlyLog(logStatement, context)
        }
    }

    /**
     * Builds and queues the GET request; a request that cannot be built or queued clears
     * fetchInProgress and reloads the stored configurations.
     */
    private fun fetchRemoteConfigResponse(context: Context, hasAppUpgraded: Boolean): String? {
        DiagnosticLogger.logDebugTagged(LOG_TAG, "fetchRemoteConfigResponse", "FETCHING RemoteConfig RESPONSE")
        var returnConfigResponseStr: String? = null

        // The environment check picks between the two service addresses.
        val url = if (EnvironmentConfig.isNonProduction()) {
            "https://api-staging.config.example/mobileconfigservice/v1/config"
        } else {
            "https://api.config.example/mobileconfigservice/v1/config"
        }
        DiagnosticLogger.logDebugTagged(LOG_TAG, "fetchRemoteConfigResponse", "url=$url")

        val headers = RemoteConfig.buildTripHeader(context)
        // Empty headers abort the fetch; unlike the other failure paths, stored configurations are
        // not reloaded here.
        if (headers.isEmpty()) {
            // unable to create headers, cannot make the request
            DiagnosticLogger.logDebugToFile(true, LOG_TAG, "fetchRemoteConfigResponse", "Error: Unable to create HTTP header.")
            fetchInProgress = false
            return null
        }
        DiagnosticLogger.logDebugTagged(LOG_TAG, "fetchRemoteConfigResponse", "headers=$headers")

        // GET request for the INTERNAL_CONFIG payload with the trip headers and a JSON
        // Content-Type map, sent on any network, delivered immediately and retried up to 3 times.
        val builder = DeRequest.Builder(
            UploadPayloadType.INTERNAL_CONFIG,
            HttpMethod.GET,
            headers,
            createJsonHeaders(),
            null,
            null,
            false,
            url
        )
            .setNetwork(NetworkType.ANY)
            .setPolicy(RequestDeliveryMode.IMMEDIATE)
            .setRetryCount(3)

        val request = builder.build()

        if (request != null) {
            // addRequest reports whether the request was queued; the callback hands the response
            // to handleFetchResponse, whose result is stored in returnConfigResponseStr.
            val wasEnqueued = NetworkControllerManager.getInstance().addRequest(context, request) { response, ctx ->
                returnConfigResponseStr = handleFetchResponse(context, hasAppUpgraded, response, ctx)
            }

            // A request that was not queued gets no callback, so the flag is cleared and the
            // stored or default configurations are loaded here instead.
            if (!wasEnqueued) {
                val logMessage = "Failed to add REMOTE_CONFIG request as context = $context , NW State = ${DataStore.isNetworkControllerState(context)}"
                DiagnosticLogger.logDebugToFile(true, LOG_TAG, "fetchRemoteConfigResponse", logMessage)
                val logStatement = logMessage + "\n"
                DebugLog.handleUserFriendlyLog(logStatement, context)
                fetchInProgress = false
                bootRemoteConfigurations(context)
            }
        } else {
            // A null build is handled like a request that could not be queued.
            val errorMessage = "Failed to create REMOTE_CONFIG request - Null Request"
            DiagnosticLogger.logDebugToFile(true, LOG_TAG, "fetchRemoteConfigResponse", errorMessage)
            val logStatement =errorMessage + " \n"
            DebugLog.handleUserFriendlyLog(logStatement, context)
            fetchInProgress = false
            bootRemoteConfigurations(context)
        }

        return returnConfigResponseStr
    }

    // Handles the response of the remote config request
    private fun handleFetchResponse(context: Context, hasAppUpgraded: Boolean, response: UploadPayload, ctx: Context): String? {
        // Recorded for every response, failed or not, so a failed fetch also restarts the interval
        // measured by isFetchIntervalElapsed.
        DataStore.setConsolidatedApiTimestamp(context, System.currentTimeMillis())

        // The app version is saved only once a response arrives, so an upgrade without a response
        // is detected again on the next fetchConfig.
        if (hasAppUpgraded) {
            RemoteConfig.saveAppVersion(context)
            DiagnosticLogger.logDebugTagged(LOG_TAG, "fetchRemoteConfigResponse", "Update Remote Config stored app version preferences after an app update.")
        }

        var responseString: String? = null
        // Success path: extract the body, persist and apply it, log both configurations, then
        // start the engine if location permissions are held.
        if (response.options.isSuccessful) {
            responseString = processServiceResponse(response, ctx)
            // A null body means processServiceResponse already published an error; the engine may
            // still be started on the configurations already loaded.
            if (responseString != null) {
                validateConfigResponse(responseString, ctx)
            }
            printConfigurations()
            if (DebugLog.hasLocationPermissions()) {
                DiagnosticLogger.logDebugTagged(LOG_TAG, "bootRemoteConfigurations", "calling startEngine()")
                CoreEngineManager.getInstance()
                    .startEngine()
            }
        } else {
            // Collects the status message and three response fields into one log string for the
            // failure path.
            val failReason = StringBuilder("Failed to fetch RemoteConfig")
                .append(" \n Status.Message=" + response.options.message)
                .append(" \n HttpCode=" + response.requestType)
                .append(" \n HttpMessage=" + response.url)
                .append(" \n ServerResponse=" + response.contentType)
            DiagnosticLogger.logDebugToFile(true, LOG_TAG, "fetchRemoteConfigResponse", "Error in Config fetch - $failReason")
            val logStatement = "Error in Config fetch - $failReason"
            DebugLog.handleUserFriendlyLog(logStatement, ctx)
            // On failure the last persisted response, or the defaults, are loaded again.
            bootRemoteConfigurations(context)
            printConfigurations()
        }
        // Cleared at the end of both branches so the next fetchConfig can send a request.
        fetchInProgress = false
        return responseString
    }

    /**
     * Returns the response body only when the response is enabled and its contentType is
     * non-empty; every other case publishes an error with code 40002 and returns null.
     */
    private fun processServiceResponse(response: UploadPayload?, context: Context): String? {
        if (response != null && response.isEnabled && !TextUtils.isEmpty(response.contentType)) {
            DiagnosticLogger.logDebugToFile(true, LOG_TAG, "processServiceResponse", "API call successful. Response received - ${response.contentType}")
            DebugLog.handleUserFriendlyLog("---- REMOTE CONFIG API call successful. Response received \n \n - ${response.contentType}\n\n ", context)
            return response.contentType
        }

        // publish error to client
        var error: CoreEngineError?
        if (response != null && response.isEnabled) {
            // Enabled but with an empty body.
            error = CoreEngineError(40002, "Server does not reply")
            error.addAdditionalInfo("ServerErrorCode", response.requestType)
            error.addAdditionalInfo("ServerErrorDescription", response.options.message)

            DiagnosticLogger.logDebugTagged(LOG_TAG, "processServiceResponse", "Server does not reply. Result : ${response.options.message}, response code :${response.requestType}")
        } else if (response == null) {
            // No response object; the error code is reported as 0.
            error = CoreEngineError(40002, "No Response from WebService")
            error.addAdditionalInfo("ServerErrorCode", 0)
            error.addAdditionalInfo("ServerErrorDescription", "Response is null")

            DiagnosticLogger.logDebugToFile(true, LOG_TAG, "processServiceResponse", "Server encountered an unknown error.")
        } else {
            // Response present but not enabled.
            error = CoreEngineError(40002, "WebService Error")
            error.addAdditionalInfo("ServerErrorCode", response.requestType)
            error.addAdditionalInfo("ServerErrorDescription", response.options.message)

            DiagnosticLogger.logDebugTagged(LOG_TAG, "processServiceResponse", "WebService Error. Result : ${response.options.message}, response code :${response.requestType}")
        }
        ErrorManager.getInstance().publishError(error)

        // return error response
        return null
    }

    /**
     * Logs the built-in defaults beside the values now in use, so the two can be compared.
     */
    private fun printConfigurations() {
        DiagnosticLogger.logDebugToFile(true, LOG_TAG, "printCoreEngineRemoteConfigurations", "Default configurations: ${CoreEngineRemoteConfigurations()}")
        DiagnosticLogger.logDebugToFile(
            true,
            LOG_TAG,
            "printCoreEngineRemoteConfigurations",
            "Remote configurations: ${RemoteConfigStore.getConfigurations()}"
        )
    }

    private fun createJsonHeaders(): HashMap<String, String> {
        val headers: HashMap<String, String> = hashMapOf()
        headers["Content-Type"] = "application/json"
        return headers
    }

    /**
     * Shuts the engine down when the current locale fails the geo lock rule; an allowed locale
     * leaves the engine alone.
     */
    private fun checkForGeoLock(context: Context) {
        if (!EngineStatus.isCurrentLocaleAllowed) {
            DiagnosticLogger.logDebugToFile(
                true,
                LOG_TAG,
                "checkForGeoLock",
                "Shutdown engine as device locale is not matching with geoLock criteria"
            )
            val logStatement = "Shutdown engine as device locale is not matching with geoLock criteria \n"
            DebugLog.handleUserFriendlyLog(logStatement, context)
            CoreEngineManager.getInstance().shutdownEngine()
        }
    }

    private fun checkForEngineKillTimeout(engineKillTimeoutHours: Int, context: Context) {
        // Any positive value kills the engine: 24 publishes error 99999 and shuts down; 0 or a
        // negative value does nothing.
        if (engineKillTimeoutHours > 0) {
            ErrorManager.getInstance()
                .publishError(CoreEngineError(99999, "CoreEngine is shutdown from RemoteConfig"))
            DiagnosticLogger.logDebugToFile(
                true,
                LOG_TAG,
                "checkForEngineKillTimeout",
                "engine is killed or disabled for $engineKillTimeoutHours hours"
            )
            val logStatement = "Engine is killed or disabled for $engineKillTimeoutHours hours \n"
            DebugLog.handleUserFriendlyLog(logStatement, context)
            CoreEngineManager.getInstance().shutdownEngine()
        }
    }

    /**
     * Only a non-null, non-empty body is persisted and applied; otherwise the current
     * configurations stay unchanged.
     */
    private fun validateConfigResponse(rawConfigurationsJson: String?, context: Context) {
        if (rawConfigurationsJson != null && rawConfigurationsJson.isNotEmpty()) {
            persistRemoteConfigResponse(rawConfigurationsJson, context)
            // Stored in seconds, while the consolidated API timestamp is in milliseconds; for
            // example 5,999 ms becomes 5 s.
            DataStore.setRemoteConfigTimestamp(
                CoreEngineManager.getContext(),
                System.currentTimeMillis() / 1000L
            )
            // Must follow persistRemoteConfigResponse, because RemoteConfigStore reloads from the
            // same preference file and key written there.
            bootRemoteConfigurations(context)
        } else {
            DiagnosticLogger.logDebugTagged(LOG_TAG, "validateConfigResponse", "Invalid config response")
        }
    }

    /** Reloads the remote configurations and applies the engine kill timeout and geo lock checks.
     */
    fun bootRemoteConfigurations(context: Context) {
        // Configurations are not reloaded while a trip is being recorded
        if (CoreEngineManager.getInstance().getEngineMode() == CoreEngineMode.RECORDING) {
            // During a recording, nothing is reloaded and the kill, geo lock, heartbeat and event
            // file steps are all skipped.
            DiagnosticLogger.logDebugToFile(true, LOG_TAG, "bootRemoteConfigurations", "skipping bootRemoteConfigurations as trip is in progress")
            val logStatement = "Skipping bootRemoteConfigurations as trip is in progress\n"
            DebugLog.handleUserFriendlyLog(logStatement, context)
            return
        }

        // Parses the persisted response, or falls back to defaults when it is missing or
        // unreadable.
        RemoteConfigStore.initializeRemoteConfigurations()
        DiagnosticLogger.logDebugTagged(LOG_TAG, "bootRemoteConfigurations", "Initialized remote configurations")
        val logStatement = "Initialized remote configurations\n"
        DebugLog.handleUserFriendlyLog(logStatement, context)
        // The kill check reads the freshly loaded values, so a new response takes effect on this
        // call.
        val engineKillHours = RemoteConfigStore.getConfigurations().engineKillTimeoutHours
        checkForEngineKillTimeout(engineKillHours, context)
        checkForGeoLock(context)
        // Runs after the kill and geo lock checks, even when they shut the engine down.
        HeartbeatManager.initHeartbeat(context)
        // Passes the appUpgraded flag set by the most recent fetchConfig call.
        EventFileManager.fetchAllEventFiles(context, appUpgraded)
    }

    /**
     * Persists the recent received remote config response from the server
     * @param  rawConfigurationsJson String which holds response onRemoteConfig response object
     */
    private fun persistRemoteConfigResponse(rawConfigurationsJson: String, context: Context) {
        // Any exception while saving is only logged; the caller still reloads from whatever is
        // stored.
        try {
            if (!DebugLog.isEmpty(rawConfigurationsJson)) {
                // These file and key names must match those read by
                // RemoteConfigStore.loadPersistedResponse.
                NamedPreferenceHelper.putToPreference(
                    context,
                    "remote_config_current",
                    "recent_remote_config_response",
                    rawConfigurationsJson
                )
            }
        } catch (exception: Exception) {
            DiagnosticLogger.logWithLevel(true, LOG_TAG, "persistRemoteConfigResponse", "Exception - ${exception.localizedMessage}")
        }
    }

    /**
     * Elapsed when now is at least the last response time plus the interval; with 12 hours the
     * interval is 12 × 3,600,000 = 43,200,000 ms, and 0 hours makes every call return true.
     */
    private fun isFetchIntervalElapsed(context: Context): Boolean {
        //  Fetch interval from the remote configurations, in milliseconds
        val intervalTime = RemoteConfigStore.getConfigurations().configFetchIntervalHours * 3600000L
        DiagnosticLogger.logDebugTagged(LOG_TAG, "checkInterval", "intervalTime $intervalTime")
        val hasFetchTimeoutElapsed =
            (System.currentTimeMillis() >= DataStore.getConsolidatedApiTimestamp(context) + intervalTime)
        DiagnosticLogger.logDebugTagged(LOG_TAG, "checkInterval", " ConfigFetchInterval check - $hasFetchTimeoutElapsed")
        return hasFetchTimeoutElapsed
    }

    /**
     * TextUtils.isEmpty is true for null or empty, so both values must be present and non-empty.
     */
    private fun hasRequiredDeviceInfo(context: Context): Boolean {
        return !TextUtils.isEmpty(DataStore.getCustomerId(context)) &&
            !TextUtils.isEmpty(DataStore.getAppVersion(context))
    }
}
