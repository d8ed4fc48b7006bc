package com.selrator.appex.score.networking.convert

import com.selrator.appex.core.api.measurements.DateConverterHelper
import com.selrator.appex.core.api.measurements.DistanceConverter
import com.selrator.appex.core.api.schema.score.ScoreDataSchema
import com.selrator.appex.core.api.schema.score.ScoreSchema
import com.selrator.appex.core.api.score.Score

/**
 * The internal implementation of the score conversion.
 */
internal class ScoreConverterImpl : ScoreConverter {
    // region ScoreConverter

    /**
     * Converts a [ScoreSchema] to a [Score].
     * @param schema The schema to be converted.
     * @returns The converted [Score].
     */
    override fun toScore(schema: ScoreSchema): Score {
        // Only the data payload is read, and the rest of the schema is ignored.
        return toScore(schema.data)
    }
    // endregion

    // region Helpers

    /**
     * Converts a [ScoreDataSchema] to a [Score].
     * @param schema The schema to be converted.
     * @returns The converted [Score].
     */
    private fun toScore(schema: ScoreDataSchema): Score {
        // Missing values get defaults: score becomes 100, trip count 0, and total miles a distance
        // of 0.0. Score and trip count are narrowed with toInt.
        return Score(
            brakingScore = schema.brakingScore,
            distractedDrivingScore = schema.distractedDrivingScore,
            earliestActiveTime = DateConverterHelper.createDateConverter(schema.earliestActiveDatetime, TIME_FORMAT),
            latestActiveTime = DateConverterHelper.createDateConverter(schema.latestActiveDatetime, TIME_FORMAT),
            observedDays = schema.observedDays,
            overallScore = schema.score?.toInt() ?: 100,
            speedingScore = schema.speedingScore,
            timeCalculated = DateConverterHelper.createDateConverter(schema.timeCalculated, TIME_FORMAT),
            timeOfDayScore = schema.timeOfDayScore,
            totalDistance = DistanceConverter((schema.totalMiles ?: 0).toDouble()),
            tripCount = schema.tripCount?.toInt() ?: 0
        )
    }
    // endregion

    private companion object {
        /**
         * All three timestamps use this pattern. It needs exactly three millisecond digits and an
         * ISO 8601 zone offset such as Z.
         */
        private const val TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSX"
    }
}
