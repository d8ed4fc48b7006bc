package com.selrator.appex.core.api.score

import android.os.Parcelable
import com.selrator.appex.core.api.measurements.DateConverter
import com.selrator.appex.core.api.measurements.DistanceConverter
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Represents the score of the active driver, collected between the specified [earliestActiveTime] and [latestActiveTime]
 * @property brakingScore Score that represents a measure of how well the driver has avoided sudden braking while driving.
 * @property distractedDrivingScore Score that represents a measure of how well the driver has avoided driving in distracted situations.
 * @property earliestActiveTime Timestamp representing the earliest day/period a driving activity took place.
 * @property latestActiveTime Timestamp representing the most recent day/period where a driving activity occurred.
 * @property observedDays the number of days included in calculating the scores.
 * @property overallScore Overall score of the driver.
 * @property speedingScore Score that represents a measure of how well the driver has avoided speeding while driving.
 * @property timeCalculated Timestamp at which the score was calculated.
 * @property timeOfDayScore Score that represents a measure of how well the driver has avoided driving during high risk times of day.
 * @property totalDistance total distance traveled.
 * @property tripCount count of the trips taken into consideration for the provided score.
 */
@Parcelize
@Serializable
data class Score(
    val brakingScore: Int?,
    val distractedDrivingScore: Int?,
    @Contextual val earliestActiveTime: DateConverter,
    @Contextual val latestActiveTime: DateConverter,
    val observedDays: Int?,
    val overallScore: Int,
    val speedingScore: Int?,
    @Contextual val timeCalculated: DateConverter,
    val timeOfDayScore: Int?,
    @Contextual val totalDistance: DistanceConverter,
    val tripCount: Int
) : Parcelable
