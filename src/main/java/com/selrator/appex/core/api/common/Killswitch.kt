/*
 * Decides whether a trial has run out, using killswitch and trial settings read from an optional
 * ConfigurationProvider. Every property fetches its value again on each read. With a null
 * provider, isKillswitchEnabled and isTrial are false and expirationDate is null, so enabled()
 * returns false.
 */
package com.selrator.appex.core.api.common

import com.selrator.appex.core.api.measurements.DateConverter
import com.selrator.sdk.config.Configuration
import com.selrator.sdk.config.ConfigurationProvider
import java.util.Date

class Killswitch(
    private val configProvider: ConfigurationProvider?,
) {
    /**
     * Example: the killswitch is unset and the end date parses to one day ago, so the result is
     * true; a future date or an unparseable date gives false.
     */
    fun enabled(): Boolean {
        // true when the killswitch is disengaged and the trial has expired
        return !isKillswitchEnabled && expirationDate?.let { it.time < System.currentTimeMillis() } ?: false
    }

    val expirationDate: Date?
        get() {
            return try {
                // The date is parsed only when isTrial finds a non-empty end date.
                if (isTrial) {
                    val endDate = configProvider?.fetch(Configuration.Trial.TRIAL_END_DATE) as String?
                    if (endDate != null && endDate.isNotEmpty()) {
                        DateConverter(endDate, expirationDateFormat).toDate()
                    } else {
                        null
                    }
                } else {
                    null
                }
            } catch (ignored: Exception) {
                // Any exception from the fetch, the cast or the date parsing, such as a value that
                // does not match the configured format, turns into null.
                null
            }
        }

    val isKillswitchEnabled: Boolean
        get() = configProvider?.fetch(Configuration.Core.KILLSWITCH_ENGAGED) ?: false

    private val expirationDateFormat: String
        get() = configProvider?.fetch(Configuration.Trial.TRIAL_END_DATE_FORMAT) ?: ""

    val isTrial: Boolean
        get() {
            val endDate = configProvider?.fetch(Configuration.Trial.TRIAL_END_DATE)
            return endDate?.isNotEmpty() ?: false
        }
}
