/*
 * Declares typed configuration keys, grouped by feature area. Each key pairs a string key id with
 * a fallback value, and consumers pass the keys to ConfigurationProvider.fetch to read them. Keys
 * declared without a defaultValue take whatever default their key class supplies.
 */
package com.selrator.sdk.config

import com.selrator.sdk.config.ld.ConfigurationKey
import com.selrator.sdk.config.ld.ConfigurationKeyBoolean
import com.selrator.sdk.config.ld.ConfigurationKeyInt
import com.selrator.sdk.config.ld.ConfigurationKeyString

object Configuration {

    object Core {


        /**
         * Falls back to Defaults.DEFAULT_ENVIRONMENT, so changing that constant changes the
         * environment used when the key is not set.
         */
        val ENVIRONMENT: ConfigurationKey<String> = ConfigurationKeyString(
            keyId = "runtime-environment",
            defaultValue = Defaults.DEFAULT_ENVIRONMENT
        )

        /**
         * Defaults to false, so the kill switch stays off unless the configuration turns it on.
         */
        val KILLSWITCH_ENGAGED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "killswitch-enabled",
            defaultValue = false
        )
    }

    object Logging {
        /**
         * Logging is off by default. LEVEL also defaults to "Off", so both must be set for log
         * output.
         */
        val ENABLED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "logging",
            defaultValue = false
        )

        /**
         * Defaults to 60. The unit is decided by whatever code reads this key.
         */
        val SYNC_INTERVAL: ConfigurationKey<Int> = ConfigurationKeyInt(
            keyId = "logging-sync-interval",
            defaultValue = 60
        )

        val LEVEL: ConfigurationKey<String> = ConfigurationKeyString(
            keyId = "log-level",
            defaultValue = "Off"
        )
    }

    object Driving {
        val ENABLED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "driving-detection-enabled"
        )
    }

    /**
     * Scoring has a module-level switch and separate flags for the score and simple-score
     * features, and each flag is fetched on its own.
     */
    object Scoring {
        val ENABLED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "score-module"
        )

        val SCORE_ENABLED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "score"
        )

        val SIMPLE_SCORE_ENABLED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "simple-score"
        )
    }

    /**
     * ENABLED covers the whole trips module. The other keys switch on single operations such as
     * removal, restoration, history, summary, geopoint queries and driving-mode updates.
     */
    object Trips {
        val ENABLED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "trips-module"
        )

        val TRIP_REMOVAL_ENABLED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "trips-rejection"
        )

        val TRIP_RESTORATION_ENABLED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "trips-restoration"
        )

        val TRIP_HISTORY_ENABLED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "trip-history-query"
        )

        val TRIP_SUMMARY_ENABLED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "trip-summary-query"
        )

        val TRIP_GEOPOINTS_ENABLED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "trip-geopoint-query"
        )

        val DRIVING_MODE_UPDATE_ENABLED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "driver-mode-update"
        )
    }

    /**
     * Commutes has a module switch plus separate flags for saving commutes and querying user
     * behavior.
     */
    object Commutes {
        val ENABLED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "commutes-module"
        )

        val SAVE_COMMUTE_ENABLED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "commute-save"
        )

        val QUERY_USER_BEHAVIOR_ENABLED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "commute-query-user-behavior"
        )
    }

    object MobilityScore {
        val ENABLED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "mobility-score-module"
        )
    }

    object FuelEfficiency {
        val ENABLED: ConfigurationKey<Boolean> = ConfigurationKeyBoolean(
            keyId = "fuel-efficiency-module"
        )
    }

    object Trial {
        /**
         * The end-date key has no default given here. The format key defaults to "yyyyMMdd", a
         * four-digit year, two-digit month and two-digit day with no separators, which is used to
         * read the end date.
         */
        val TRIAL_END_DATE: ConfigurationKey<String> = ConfigurationKeyString("trial-end-date")
        val TRIAL_END_DATE_FORMAT: ConfigurationKey<String> = ConfigurationKeyString("trial-enddate-format","yyyyMMdd")
    }

    /**
     * Holds compile-time constants, so they are inlined wherever they are referenced.
     */
    object Defaults {
        const val DEFAULT_ENVIRONMENT = "prod"
    }
}
