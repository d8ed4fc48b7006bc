/*
 * Reads the automotiveTripStop event config from RemoteConfig and returns its location inactivity
 * timeout and location duration in seconds. In non-production builds, while a mock trip plays back
 * in realtime mode, both values are scaled by the playback speed.
 */
package com.selrator.coreengine.obfuscated

import com.selrator.coreengine.remoteconfig.beans.eventconfig.AutomotiveTripStopConfig
import kotlin.math.min

class AutomotiveTripStopLimits {
    companion object {
        /**
         * Each getter reads and parses the remote config again on every call, so a config change
         * takes effect on the next call.
         */
        @JvmStatic
        fun getLocationInactivityTimeout(): Int {

            val eventConfig = RemoteConfig.getEventByName("automotiveTripStop")
            // When the event or its eventConfig is absent, a default AutomotiveTripStopConfig
            // supplies the values; the config object is turned back into a string and parsed into
            // the typed config.
            val automotiveTripStopConfig = eventConfig?.eventConfig?.let { JsonUtils.fromJson(AutomotiveTripStopConfig::class.java, it.toString()) } ?: AutomotiveTripStopConfig()

            var timeoutSeconds = automotiveTripStopConfig.locationInactivityTimeout

            // In mock realtime playback the timeout is scaled by the playback speed, never above the configured value
            return min(
                timeoutSeconds,
                if (EnvironmentConfig.isNonProduction() && MockTripConfig.getInstance().isStarted && MockTripConfig.getInstance().isRealtimeMode) (timeoutSeconds * MockTripConfig.getInstance().playbackSpeed).toInt() else timeoutSeconds
            )
        }

        @JvmStatic
        fun getLocationDurationSeconds(): Int {
            val eventConfig = RemoteConfig.getEventByName("automotiveTripStop")
            val automotiveTripStopConfig = eventConfig?.eventConfig?.let { JsonUtils.fromJson(AutomotiveTripStopConfig::class.java, it.toString()) } ?: AutomotiveTripStopConfig()

            var timeoutSeconds = automotiveTripStopConfig.locationDurationSeconds

            // Worked example: 120 seconds at playback speed 0.5 gives 60. A speed of 2 gives 240,
            // so min keeps 120; toInt truncates fractions.
            return min(
                timeoutSeconds,
                if (EnvironmentConfig.isNonProduction() && MockTripConfig.getInstance().isStarted && MockTripConfig.getInstance().isRealtimeMode) (timeoutSeconds * MockTripConfig.getInstance().playbackSpeed).toInt() else timeoutSeconds
            )
        }
    }

}
