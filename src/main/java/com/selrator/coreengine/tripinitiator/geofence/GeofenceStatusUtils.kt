/*
 * Reads the geofence settings from the remote "geofence" event and keeps three geofence values in
 * shared preferences: a status string, a flag for an engine start on geofence exit, and a flag for
 * the first geofence being drawn. Each setter and getter pair uses the same literal preference
 * key, so renaming a key on one side makes the getter fall back to its default. Before anything is
 * stored, the getters return an empty string or false.
 */
package com.selrator.coreengine.tripinitiator.geofence

import android.content.Context
import com.selrator.coreengine.obfuscated.DiagnosticLogger
import com.selrator.coreengine.obfuscated.JsonOptionsC
import kotlinx.serialization.json.decodeFromJsonElement
import com.selrator.coreengine.obfuscated.PreferenceHelper
import com.selrator.coreengine.obfuscated.RemoteConfig
import com.selrator.coreengine.remoteconfig.beans.eventconfig.CircleOfCircles
import com.selrator.coreengine.remoteconfig.beans.eventconfig.GeofenceEventConfig
import com.selrator.coreengine.remoteconfig.beans.eventconfig.PrimaryGeofence

/**
 * Utils class providing information around Geofencing. Geofencing status Enabled/Disabled checks etc
 */
internal class GeofenceStatusUtils {
    companion object {


        /**
         * Decodes the event's JSON config with the shared Json options. If the event is missing or
         * has no config, it returns a config built from default CircleOfCircles and
         * PrimaryGeofence. A JSON element that does not match GeofenceEventConfig makes the decode
         * throw, and the error is not caught here.
         */
        fun getGeofenceEventConfig(): GeofenceEventConfig {
            // Get the Geofence Event Configuration from the remote config event, or the defaults

            val geofenceEventConfig =
                RemoteConfig.getEventByName("geofence")?.eventConfig?.let {
                    JsonOptionsC.shared.decodeFromJsonElement<GeofenceEventConfig>(it)
                }
                    ?: GeofenceEventConfig(
                        CircleOfCircles(),
                        PrimaryGeofence()
                    )
            return geofenceEventConfig
        }


        @JvmStatic
        fun isGeofenceEnabled(): Boolean {
            // A missing "geofence" event counts as disabled, and so does a null enabled flag.
            return RemoteConfig.getEventByName("geofence")?.enabled ?: false
        }


        @JvmStatic
        fun setGeofenceStatus(status: String, context: Context) {
            // Logs the new status before writing it, so the value shows up in diagnostics even if
            // the write itself does nothing visible.
            DiagnosticLogger.logDebugTagged(
                "GFUTL",
                "setGeofenceStatus",
                "setting geofence status  = $status"
            )
            PreferenceHelper.putToPreference(context, "geofenceStatus", status)
        }

        @JvmStatic
        fun getGeofenceStatus(context: Context): String {
            // Returns an empty string when no status has been stored yet, so callers must handle
            // that case along with real statuses.
            return PreferenceHelper.getFromPreference(context, "geofenceStatus", "")
        }


        @JvmStatic
        fun setEngineStartedOnGeofenceExit(isEngineStartedByGeofence: Boolean, context: Context) {
            DiagnosticLogger.logDebugTagged(
                "GFUTL",
                "setEngineStartedByGeofenceExitTransitionFlag",
                "setting isEngineStartedByGeofence  = $isEngineStartedByGeofence"
            )
            PreferenceHelper.putToPreference(
                context,
                "isEngineStartedOnGeofenceExitKey",
                isEngineStartedByGeofence
            )
        }

        @JvmStatic
        fun isEngineStartedOnGeofenceExit(context: Context): Boolean {
            // Defaults to false, so on a fresh install an engine start is not treated as caused by
            // a geofence exit.
            return PreferenceHelper.getFromPreference(
                context,
                "isEngineStartedOnGeofenceExitKey",
                false
            )
        }

        fun setFirstGeofenceDrawn(context: Context, hasEngineDrawnFirstGeofence: Boolean) {
            PreferenceHelper.putToPreference(
                context, "hasEngineDrawnFirstGeofence", hasEngineDrawnFirstGeofence
            )
        }

        @JvmStatic
        fun hasEngineDrawnFirstGeofence(context: Context): Boolean {
            return PreferenceHelper.getFromPreference(
                context, "hasEngineDrawnFirstGeofence", false
            )
        }
    }
}
