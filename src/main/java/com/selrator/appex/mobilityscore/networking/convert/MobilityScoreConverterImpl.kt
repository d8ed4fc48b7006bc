/*
 * Turns a mobility score response into a DailyDriverPulse. The average score is passed through,
 * and each score entry becomes a DailyDriverPulseDetail. That detail's trip start goes to
 * DateConverterHelper with the trip start pattern, and its event ids are mapped to
 * DrivingEventType values. The class holds no state, so one instance can be shared.
 */
package com.selrator.appex.mobilityscore.networking.convert

import com.selrator.appex.core.api.driving.DrivingEventType
import com.selrator.appex.core.api.measurements.DateConverterHelper
import com.selrator.appex.core.api.mobilityscore.DailyDriverPulse
import com.selrator.appex.core.api.mobilityscore.DailyDriverPulseDetail
import com.selrator.appex.core.api.schema.mobilityscore.MobilityScoreEventSchema
import com.selrator.appex.core.api.schema.mobilityscore.MobilityScoreResponseSchema
import com.selrator.appex.core.api.schema.mobilityscore.MobilityScoreSchema
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class MobilityScoreConverterImpl : MobilityScoreConverter {

    /**
     * Maps event ids one to one in input order; an empty list yields an empty list.
     */
    internal fun convertEvents(events: List<MobilityScoreEventSchema>): List<DrivingEventType> {
        val list: MutableList<DrivingEventType> = ArrayList()
        for (event in events) {
            list.add(DrivingEventType.from(event.id))
        }
        return list
    }

    override fun convertSchemaToMobilityScore(data: MobilityScoreResponseSchema): DailyDriverPulse? {
        // A response whose data field is null gives null rather than an empty pulse.
        return data.data?.let {
            DailyDriverPulse(it.averageScore, convertScores(it.scores))
        }
    }

    /**
     * The output keeps the input order and length, with one detail per score entry.
     */
    internal fun convertScores(scores: List<MobilityScoreSchema>): List<DailyDriverPulseDetail> {
        val list: MutableList<DailyDriverPulseDetail> = ArrayList()
        for (score in scores) {
            list.add(
                DailyDriverPulseDetail(
                    score.tripId,
                    DateConverterHelper.createDateConverter(
                        score.tripStart,
                        MobilityScoreConverter.DATE_FORMAT_TRIP_START
                    ),
                    score.score,
                    convertEvents(score.events)
                )
            )
        }
        return list
    }

    override fun toDayString(time: Long, format: String): String {
        // A new formatter on every call, because SimpleDateFormat is not thread-safe; it uses the
        // default time zone.
        val formatter = SimpleDateFormat(format, Locale.US)
        // Example: time 0 with the default pattern gives 1970-01-01 in a UTC zone but 1969-12-31
        // in any zone west of UTC.
        return formatter.format(Date(time))
    }
}
