package com.selrator.appex.fuel.networking.convert

import com.selrator.appex.core.api.driving.DrivingEventType
import com.selrator.appex.core.api.exception.constants.httpErrorEmptyBody
import com.selrator.appex.core.api.fuelefficiency.DrivingEventSeverity
import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreDetail
import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreEvent
import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreInfo
import com.selrator.appex.core.api.fuelefficiency.FuelScore
import com.selrator.appex.core.api.measurements.DateConverterHelper
import com.selrator.appex.core.api.schema.fuelefficiency.FuelEfficiencyEventSchema
import com.selrator.appex.core.api.schema.fuelefficiency.FuelEfficiencySchema
import com.selrator.appex.core.api.schema.fuelefficiency.FuelEfficiencyTripSchema
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class FuelEfficiencyConverterImpl : FuelEfficiencyConverter {

    companion object {
        private const val DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd"

        private const val SPEEDING = "speed"
        private const val HARD = "hard"
        private const val EXTREME = "ex"
        private const val VERY_EXTREME = "moex"
    }

    /***
     * Converts the raw [FuelEfficiencyEventSchema] list to a list of [FuelEfficiencyScoreEvent]
     * @param events The schema to convert over
     * @return An object of [ArrayList<FuelEfficiencyScoreEvent>]
     */
    private fun convertEventsList(events: List<FuelEfficiencyEventSchema>): ArrayList<FuelEfficiencyScoreEvent> {
        val convertedEvents: ArrayList<FuelEfficiencyScoreEvent> = ArrayList()

        events.forEach {
            convertedEvents.add(
                FuelEfficiencyScoreEvent(
                    it.id?.toInt()?.let { id -> DrivingEventType.from(id) ?: DrivingEventType.UNKNOWN }
                        ?: DrivingEventType.UNKNOWN,
                    it.type?.let { type -> toDrivingEventSeverity(type) } ?: DrivingEventSeverity.UNKNOWN
                )
            )
        }

        return convertedEvents
    }

    /***
     * Builds out an instance of [FuelEfficiencyScoreDetail]
     * @param rawDetail An instance of raw schema over the wire that has the details
     */
    private fun createFuelEfficiencyScoreDetail(rawDetail: FuelEfficiencyTripSchema): FuelEfficiencyScoreDetail {

        return FuelEfficiencyScoreDetail(
            rawDetail.tripId ?: "",
            rawDetail.score?.toInt()?.let { toFuelScore(it) } ?: FuelScore.UNKNOWN,
            rawDetail.tripStart?.let {
                // A trip start that this pattern cannot parse falls back to the null-date
                // converter.
                DateConverterHelper.createDateConverter(
                    it,
                    "yyyy-MM-dd HH:mm:ss.SSS"
                ) ?: DateConverterHelper.createDateConverter(null)
            } ?: DateConverterHelper.createDateConverter(null),
            rawDetail.predictedGallonsUsed ?: 0f,
            rawDetail.idealGallonsUsed ?: 0f,
            rawDetail.gallonsUsedDelta ?: 0f,
            rawDetail.events?.let { convertEventsList(events = it) }
                ?: arrayListOf<FuelEfficiencyScoreEvent>()
        )
    }

    /***
     * Converts the [FuelEfficiencySchema] into a [FuelEfficiencyScoreDetail]
     * @param schema The object with the information to pack at
     */
    @Throws(ConversionException::class)
    override fun convertToFuelEfficiencyScoreDetail(schema: FuelEfficiencySchema): FuelEfficiencyScoreDetail {
        try {
            // A null data or trips fails the !! check and an empty trips list makes first() throw.
            // Only the first trip is converted.
            return createFuelEfficiencyScoreDetail(schema.data?.trips?.first()!!)
        } catch (e: Exception) {
            // Every failure here becomes the same empty-body exception.
            throw ConversionException(httpErrorEmptyBody("FuelEfficiencyConverterImpl"))
        }
    }

    /***
     * Converts the [FuelEfficiencySchema] into a [FuelEfficiencyScoreInfo]
     * @param schema The object with the information to pack at
     */
    @Throws(ConversionException::class)
    override fun convertToFuelEfficiencyScoreInfo(schema: FuelEfficiencySchema): FuelEfficiencyScoreInfo {

        val detailsList: ArrayList<FuelEfficiencyScoreDetail> = ArrayList()

        (schema.data?.trips
            ?: throw ConversionException(httpErrorEmptyBody("FuelEfficiencyConverterImpl"))).forEach {
            detailsList.add(createFuelEfficiencyScoreDetail(it))
        }

        return FuelEfficiencyScoreInfo(
            schema.data?.averageScore?.toInt()?.let {
                toFuelScore(it)
            } ?: FuelScore.UNKNOWN,
            detailsList
        )
    }

    /***
     * Extracts the severity from the thrown parameter
     * @param severity The severity of the driving event
     * @return Just the severity of the event
     */
    private fun parseSeverity(severity: String): String {
        // Returns the text between the first and second underscore, e.g. "brake_ex_1" gives "ex".
        // Without a second underscore, substring throws, and the caller maps that to UNKNOWN.
        return severity.substring(
            severity.indexOf("_") + 1, severity.indexOf("_", startIndex = severity.indexOf("_") + 1)
        )
    }

    /***
     * Tells if this is a speeding event or not
     * @param severity The severity that has been thrown
     * @return A [Boolean] True if speeding, False otherwise
     */
    private fun isSpeedingEvent(severity: String): Boolean {
        // Without an underscore, indexOf gives -1 and substring throws, which the caller turns
        // into UNKNOWN.
        return severity.substring(0, severity.indexOf("_")) == SPEEDING
    }

    /***
     * Converts the given event string to an [DrivingEventSeverity]
     * @param severity The severity detail to map over as an [DrivingEventSeverity] type
     */
    internal fun toDrivingEventSeverity(severity: String): DrivingEventSeverity? {

        try {
            // Speeding is checked first, so its severity token is never parsed.
            if (isSpeedingEvent(severity)) {
                return DrivingEventSeverity.NOT_APPLICABLE
            } else {
                return when (parseSeverity(severity)) {
                    HARD -> DrivingEventSeverity.HARD
                    EXTREME -> DrivingEventSeverity.EXTREME
                    VERY_EXTREME -> DrivingEventSeverity.VERY_EXTREME
                    else -> DrivingEventSeverity.UNKNOWN
                }
            }
        } catch (e: Exception) {
            // Any malformed string lands here, so this never returns null despite the nullable
            // type.
            return DrivingEventSeverity.UNKNOWN
        }
    }

    /***
     * Converts the passed int value to an [FuelScore] object
     * @param score : The given integer score to denote as an [FuelScore] object
     */
    internal fun toFuelScore(score: Int): FuelScore? {
        // Only 1 to 4 map to a score. Zero, negatives and larger values become UNKNOWN.
        return when (score) {
            1 -> FuelScore.POOR
            2 -> FuelScore.AVERAGE
            3 -> FuelScore.GOOD
            4 -> FuelScore.VERY_GOOD
            else -> FuelScore.UNKNOWN
        }
    }

    override fun toDayString(time: Long): String {
        // This uses the JVM default time zone. Time 0 gives "1970-01-01" in UTC but "1969-12-31"
        // at UTC-5. A new formatter per call keeps the non-thread-safe SimpleDateFormat out of the
        // shared instance.
        val simpleDateFormat = SimpleDateFormat(DATE_FORMAT_YYYY_MM_DD, Locale.US)
        val milliSeconds = time
        val instant = Date(milliSeconds)
        return simpleDateFormat.format(instant)
    }
}
