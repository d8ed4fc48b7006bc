package com.selrator.coreengine.obfuscated

import kotlinx.serialization.encodeToString
import android.content.Context
import com.selrator.coreengine.driving.CoreEngineManager
import com.selrator.coreengine.remoteconfig.beans.CoreEngineRemoteConfigurations

/**
 * Singleton that holds the current CoreEngine Remote Configurations.
 * This is for internal use only.
 */
internal object RemoteConfigStore {
    // Tag to be used for the logs
    private const val LOG_TAG = "REM_CON_DATA_MOD"

    /**
     * String constants that holds SharedPreferences filename
     */
    private const val REMOTE_CONFIG_PREF_NAME = "remote_config_current"

    /**
     * String constant that holds SharedPreferences key
     */
    private const val REMOTE_CONFIG_PREFS_KEY = "recent_remote_config_response"

    /**
     * Holds current Remote Configurations that needs to be used by CoreEngine
     */
    private var currentConfigurations: CoreEngineRemoteConfigurations = initializeRemoteConfigurations()

    /**
     * Returns {@link CoreEngineRemoteConfigurations} containing remote configurations
     */
    fun getConfigurations(): CoreEngineRemoteConfigurations {
        // Returns the cached object. It changes only when initializeRemoteConfigurations runs, not
        // when a new response is persisted.
        return currentConfigurations
    }

    /**
     * Returns the persisted Recent Remote config response persisted at [REMOTE_CONFIG_PREFS_KEY]
     * If not found, returns an empty string
     * @param  context Application context
     */
    private fun loadPersistedResponse(context: Context): String {
        // Read persisted Remote Configurations
        return NamedPreferenceHelper.getFromPreference(
            context,
            REMOTE_CONFIG_PREF_NAME,
            REMOTE_CONFIG_PREFS_KEY,
            ""
        )
    }

    /**
     * Initializes {@link RemoteConfigStore#currentConfigurations} with either the default remote configurations object
     * when no remote config response is persisted, or with the persisted (recent) remote config object.
     * Returns always 'CoreEngineRemoteConfigurations' object with default or remote configurations values
     */
    fun initializeRemoteConfigurations(): CoreEngineRemoteConfigurations {
        // Parse failures and Errors both fall back to the defaults instead of propagating, and the
        // method always returns the current object.
        try {
            // Loads persisted recent remote config response
            val persistedRemoteResponse = loadPersistedResponse(CoreEngineManager.getContext())
            val message: String
            // Nothing persisted reads back as the default value, giving the default
            // configurations.
            if (persistedRemoteResponse.isEmpty()) {
                // Initializes default config object
                currentConfigurations = CoreEngineRemoteConfigurations()
                message =
                    "persistedRemoteResponse is empty, initialized default config object"
            } else {
                // Parse Remote Config response
                val json = ConstantsHolder.getJson()
                // The decoded object replaces the previous configurations as a whole.
                currentConfigurations = json.decodeFromString(persistedRemoteResponse)
                message =
                    "successfully initialized core engine remote configurations"
            }

            DiagnosticLogger.logDebugTagged(LOG_TAG, "initializeRemoteConfigurations", message)
        } catch (e: Exception) {
            // Falls back to the default config object
            currentConfigurations = CoreEngineRemoteConfigurations()
            DiagnosticLogger.logWithLevel(
                true,
                LOG_TAG,
                "initializeRemoteConfigurations",
                "Exception: ${e.localizedMessage}"
            )
        } catch (e: Error) {
            // Falls back to the default config object
            currentConfigurations = CoreEngineRemoteConfigurations()
            DiagnosticLogger.logWithLevel(
                true,
                LOG_TAG,
                "initializeRemoteConfigurations",
                "Error: initializeRemoteConfigurations Failed"
            )
        }
        return currentConfigurations
    }

    /**
     * Returns the current CoreEngine Remote Configurations as a JSON string
     * @return JSON formatted object of CoreEngine Remote Configurations
     */
    fun serializeConfigurations(): String {
        val json = ConstantsHolder.getJson()
        // Serializes the in-memory object, which can differ from the persisted response until the
        // next initializeRemoteConfigurations.
        return json.encodeToString(getConfigurations())
    }
}
