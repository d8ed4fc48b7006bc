package com.selrator.appex.core.api.user

import android.location.Location
import android.os.Parcelable
import com.selrator.appex.core.api.exception.ArityException
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Request object to find the commute between a origin and destination.
 * Use [Builder] to obtain a Builder instance. Null values will be ignored by
 * the service, unless otherwise noted.
 *
 * @property origin Starting location of the commute.
 * @property departureDay Type of day for the origin.
 * @property departureTime The time to leave the origin is passed in as seconds after midnight.
 * The [CommuteRequest.Builder.departureTime] has useful conversions.
 * @property destination Destination location for the commute.
 * @property arrivalDay Type of day for the destination.
 * @property arrivalTime The time to leave the destination is passed in as seconds after midnight.
 * The [CommuteRequest.Builder.arrivalTime]  has useful conversions.
 * @property limit Limits the results to 0 or at most one of the following options: - Arrival time: CommuteRequest.arrivalTime - Departure time: CommuteRequest.departureTime Valid values are 0 (limit is not applied) and 1 (limit applies). Not required.
 * @property commuteId  Uniquely identifies the commute to be updated.
 * @property demo If false (the default), demo commutes are filtered out of the results.
 * If true, only demo commutes are returned.
 */
@Serializable
@Parcelize
data class CommuteRequest(
    @Contextual val origin: Location? = null,
    val departureDay: DayOfWeek? = null,
    val departureTime: Int? = null,
    @Contextual val destination: Location? = null,
    val arrivalDay: DayOfWeek? = null,
    val arrivalTime: Int? = null,
    val limit: Int? = null,
    val commuteId: String? = null,
    val demo: Boolean? = null
) : Parcelable {

    /**
     * Builder use to create an instance of [CommuteRequest].
     */
    class Builder {
        /**
         * Every field starts null and stays null unless its setter is called, and the service
         * ignores null values, so an unset option has no effect on the request.
         */
        private var origin: Location? = null
        private var departureDay: DayOfWeek? = null
        private var departureTime: Int? = null
        private var destination: Location? = null
        private var arrivalDay: DayOfWeek? = null
        private var arrivalTime: Int? = null
        private var limit: Int? = null
        private var commuteId: String? = null
        private var demo: Boolean? = null

        /**
         * Builds a CommuteRequest instance.
         *
         * @return A CommuteRequest.
         */
        fun build(): CommuteRequest {
            // Arguments are positional and must follow the constructor's parameter order; swapping
            // two of the same type, such as departureTime and arrivalTime, would still compile.
            return CommuteRequest(
                origin,
                departureDay,
                departureTime,
                destination,
                arrivalDay,
                arrivalTime,
                limit,
                commuteId,
                demo
            )
        }

        fun origin(location: Location) = apply { this.origin = location }

        fun departureDay(dayOfWeek: DayOfWeek) = apply { this.departureDay = dayOfWeek }

        /**
         * The time to leave the origin is passed in as seconds after midnight.
         * This is useful conversion method to "Convert" to the needed seconds after midnight.
         * For example: 10:15 am would be ((10 * 60) + 15) * 60 = (36900) seconds.
         *
         * @param hour Number between 0 - 23 where 0 == 12 am, 1 == 1 am, 13 = 1 pm...
         * @param minute Number between 0 - 59
         * @return A fluent [Builder]
         */
        @Suppress("MagicNumber")
        @Throws(UserBehaviorRequestException::class)
        fun departureTime(hour: Int, minute: Int) = apply {
            // validate
            if (validateHour(hour) && validateMinute(minute))
                // Valid input goes through the seconds overload, so both forms store the same
                // value; 0:00 gives 0 and 23:59 gives (23 * 60 + 59) * 60 = 86340, the largest
                // value this form can produce.
                this.departureTime((hour.times(60).plus(minute)).times(60))
            else if (!validateHour(hour) && validateMinute(minute)) {
                // Only the hour is out of range here; no branch that throws stores anything, so
                // any earlier departure time is kept.
                throw UserBehaviorRequestException("departureTimeOfDay: [$hour] is not a valid input for 'Hour'")
            } else if (validateHour(hour) && !validateMinute(minute)) {
                throw UserBehaviorRequestException("departureTimeOfDay: [$minute] is not a valid input for 'Minute'")
            } else {
                // Both the hour and the minute are out of range.
                throw UserBehaviorRequestException("departureTimeOfDay: [$hour] is not a valid input for 'Hour' " +
                    "and [$minute] is not a valid input for 'Minute'")
            }
        }

        /**
         * No range check here: any Int, negative or above 86340, is stored as given and replaces
         * any earlier value.
         */
        fun departureTime(timeOfDaySecs: Int) = apply { this.departureTime = timeOfDaySecs }

        /**
         * Valid hours are 0 through 23; 24 is rejected.
         */
        private fun validateHour(hour: Int): Boolean {
            return (hour >= 0 && hour < 24)
        }

        /**
         * Valid minutes are 0 through 59.
         */
        private fun validateMinute(minute: Int): Boolean {
            return (minute >= 0 && minute < 60)
        }

        fun destination(location: Location) = apply { this.destination = location }

        fun arrivalDay(dayOfWeek: DayOfWeek) = apply { this.arrivalDay = dayOfWeek }

        /**
         * The time to leave the destination is passed in as seconds after midnight.
         * This is useful conversion method to "Convert" to the needed seconds after midnight.
         * For Example: 10:15 am would be ((10 * 60) + 15) * 60 = (36900) seconds.
         *
         * @param hour Number between 0 - 23 where 0 == 12 am, 1 == 1 am, 13 = 1 pm...
         * @param minute Number between 0 - 59
         * @return A fluent [Builder]
         */
        @Suppress("MagicNumber")
        @Throws(UserBehaviorRequestException::class)
        fun arrivalTime(hour: Int, minute: Int) = apply {
            // validate
            if (validateHour(hour) && validateMinute(minute))
                // Same conversion as departure: 18:30 gives (18 * 60 + 30) * 60 = 66600.
                this.arrivalTime((hour.times(60).plus(minute)).times(60))
            else if (!validateHour(hour) && validateMinute(minute)) {
                throw UserBehaviorRequestException("departureTimeOfDay: [$hour] is not a valid input for 'Hour'")
            } else if (validateHour(hour) && !validateMinute(minute)) {
                throw UserBehaviorRequestException("departureTimeOfDay: [$minute] is not a valid input for 'Minute'")
            } else {
                throw UserBehaviorRequestException("departureTimeOfDay: [$hour] is not a valid input for 'Hour' " +
                    "and [$minute] is not a valid input for 'Minute'")
            }
        }

        /**
         * Unchecked like departureTime(Int); the last call to either arrivalTime overload wins.
         */
        fun arrivalTime(timeOfDaySecs: Int) = apply { this.arrivalTime = timeOfDaySecs }

        /**
         * Limits the results to 0 or at most one of the following options:
         * Arrival time: CommuteQuery.arrivalDay & CommuteQuery.arrivalTime
         * Departure time: CommuteQuery.departureDay & CommuteQuery.departureTime
         * Valid values are 0 (limit is not applied) and 1 (limit applies). Not required.
         *
         * @param limit
         */
        fun limit(limit: Int) = apply { this.limit = limit }

        /**
         * Uniquely identifies the commute to be updated.
         *
         * @param commuteId
         */
        fun commuteId(commuteId: String) = apply { this.commuteId = commuteId }

        /**
         * If false (the default), demo commutes are filtered out of the results.
         * If true, only demo commutes are returned.
         *
         * @param demo
         */
        fun demo(demo: Boolean) = apply { this.demo = demo }
    }

    /**
     * The default cause is a new Throwable created when the exception is built, so a cause is
     * always present even when none is passed.
     */
    class UserBehaviorRequestException(message: String, stack: Throwable = Throwable()) :
        ArityException(message, stack)
}
