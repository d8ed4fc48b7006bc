/*
 * Declares conversion of a mobility score response schema into a DailyDriverPulse, and formatting
 * of epoch millisecond times with the date patterns held below.
 */
package com.selrator.appex.mobilityscore.networking.convert

import com.selrator.appex.core.api.mobilityscore.DailyDriverPulse
import com.selrator.appex.core.api.schema.mobilityscore.MobilityScoreResponseSchema

interface MobilityScoreConverter {

    fun convertSchemaToMobilityScore(data: MobilityScoreResponseSchema): DailyDriverPulse?
    fun toDayString(time: Long, format: String = DATE_FORMAT_YYYY_MM_DD): String

    companion object {
        const val DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd"
        const val DATE_FORMAT_TRIP_START = "yyyy-MM-dd HH:mm:ss.SSS"
    }
}
