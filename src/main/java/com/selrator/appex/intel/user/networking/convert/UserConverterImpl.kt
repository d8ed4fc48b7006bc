package com.selrator.appex.intel.user.networking.convert

import android.location.Location
import com.selrator.appex.core.api.geocode.ReverseGeocoder
import com.selrator.appex.core.api.schema.user.UserBehaviorRequestSchema
import com.selrator.appex.core.api.schema.user.UserBehaviorSchema
import com.selrator.appex.core.api.schema.user.UserCommutePathSchema
import com.selrator.appex.core.api.schema.user.UserCommuteSchema
import com.selrator.appex.core.api.schema.user.UserDestinationSchema
import com.selrator.appex.core.api.schema.user.UserDurationSchema
import com.selrator.appex.core.api.schema.user.UserLocationSchema
import com.selrator.appex.core.api.schema.user.UserOriginSchema
import com.selrator.appex.core.api.schema.user.UserTimeSchema
import com.selrator.appex.core.api.user.Commute
import com.selrator.appex.core.api.user.CommutePath
import com.selrator.appex.core.api.user.CommuteRequest
import com.selrator.appex.core.api.user.DayOfWeek
import com.selrator.appex.core.api.user.Destination
import com.selrator.appex.core.api.user.Duration
import com.selrator.appex.core.api.user.Origin
import com.selrator.appex.core.api.user.TimeRange
import com.selrator.appex.core.api.user.UserCommutes

/**
 * A class for converting from XU domain objects to data schemas that have been
 * specifically contracted to match what the server can handle. Also performs
 * the reverse.
 *
 * @property reverseGeocoder The reverse geocoder.
 * @constructor Create a new UserConverter using the specified reverse geocoder.
 *
 * @suppress
 */
class UserConverterImpl(private val reverseGeocoder: ReverseGeocoder) : UserConverter {

    /** {@inheritDoc} */
    @Throws(ConversionException::class)
    override fun convert(schema: UserBehaviorSchema): UserCommutes {
        val commutes = convert(schema.data.commutes)
        // A bad day number in either the commutes or the query throws, so a partial UserCommutes
        // is never returned.
        val query = convert(schema.data.query)
        // The query is a UserBehaviorRequestSchema, so it is turned back into a CommuteRequest by
        // the reverse of the request conversion.
        return UserCommutes(commutes, query)
    }

    /**
     * Convert a schema from the server into a collection of XU domain objects.
     *
     * @param schema The schema to convert.
     * @return The converted schema.
     */
    @Throws(ConversionException::class)
    internal fun convert(schema: List<UserCommuteSchema>): List<Commute> {
        // Server order is kept and an empty list gives an empty list. One invalid commute fails
        // the whole conversion.
        return schema.map { convert(it) }
    }

    /**
     * Convert an integer value corresponding to the day of the week into the
     * corresponding [DayOfWeek].
     *
     * @param dayOfWeek The day of the week to convert.
     * @return The corresponding [DayOfWeek] value.
     */
    @Throws(ConversionException::class)
    internal fun convertDayOfWeek(dayOfWeek: Int) = when (dayOfWeek) {
        // Server days run 0 to 6 starting from Sunday. Any other value, such as 7 or -1, throws
        // ConversionException instead of wrapping.
        0 -> DayOfWeek.SUNDAY
        1 -> DayOfWeek.MONDAY
        2 -> DayOfWeek.TUESDAY
        3 -> DayOfWeek.WEDNESDAY
        4 -> DayOfWeek.THURSDAY
        5 -> DayOfWeek.FRIDAY
        6 -> DayOfWeek.SATURDAY
        else -> throw ConversionException("Invalid day of week value: $dayOfWeek")
    }

    /**
     * Convert an XU domain object into a form that the server will understand.
     *
     * @param request The XU domain object to convert.
     * @return The corresponding object to be serialized to JSON
     */
    override fun convert(request: CommuteRequest): UserBehaviorRequestSchema {
        // Only locations and days are transformed. Times, limit, demo and commuteId are copied
        // unchanged, and null stays null.
        val schema = UserBehaviorRequestSchema(
            origin = request.origin?.let { convert(it) },
            departureDayOfWeek = request.departureDay?.let { convertDayOfWeek(it) },
            departureTime = request.departureTime,
            destination = request.destination?.let { convert(it) },
            arrivalDayOfWeek = request.arrivalDay?.let { convertDayOfWeek(it) },
            arrivalTime = request.arrivalTime,
            limit = request.limit,
            demo = request.demo,
            commuteId = request.commuteId
        )
        return schema
    }

    /**
     * Convert an XU domain object into a form that the server will understand.
     *
     * @param dayOfWeek The XU domain object to convert.
     * @return The corresponding object to be serialized to JSON
     */
    internal fun convertDayOfWeek(dayOfWeek: DayOfWeek) = when (dayOfWeek) {
        // This is the inverse of the Int mapping above, and both tables must stay in step so a day
        // round-trips, for example WEDNESDAY to 3 and back. With no else branch, a new DayOfWeek
        // value stops this compiling until it is mapped.
        DayOfWeek.SUNDAY -> 0
        DayOfWeek.MONDAY -> 1
        DayOfWeek.TUESDAY -> 2
        DayOfWeek.WEDNESDAY -> 3
        DayOfWeek.THURSDAY -> 4
        DayOfWeek.FRIDAY -> 5
        DayOfWeek.SATURDAY -> 6
    }

    /**
     * Convert a schema from the server into an XU domain object.
     *
     * @param schema The schema to convert.
     * @return The converted schema.
     */
    private fun convert(schema: UserCommuteSchema): Commute = Commute(
        likelihood = schema.likelihood,
        origin = convert(schema.origin),
        departureDay = convertDayOfWeek(schema.departureDayOfWeek),
        departureTimeRange = convert(schema.departureTime),
        destination = convert(schema.destination),
        arrivalDay = convertDayOfWeek(schema.arrivalDayOfWeek),
        arrivalTimeRange = convert(schema.arrivalTime),
        lastUpdate = schema.updatedTs,
        commuteId = schema.commuteId.orEmpty(),
        latestTripId = schema.tripId.orEmpty(),
        paths = convertPaths(schema.paths)
    )

    /**
     * Convert a schema from the server into an XU domain object.
     *
     * @param schema The schema to convert.
     * @return The converted schema.
     */
    private fun convert(schema: UserCommutePathSchema) = CommutePath(
        id = schema.pathId,
        lastTrip = schema.pathLatestTrip,
        count = schema.pathCount,
        probability = schema.pathProbability
    )

    /**
     * Convert a schema from the server into an XU domain object.
     *
     * @param schema The schema to convert.
     * @return The converted schema.
     */
    private fun convert(schema: UserOriginSchema) = Origin(
        northeastCorner = convert(schema.northeast),
        southwestCorner = convert(schema.southwest),
        duration = convert(schema.dwellDuration)
    )

    /**
     * Convert a schema from the server into an XU domain object.
     *
     * @param schema The schema to convert.
     * @return The converted schema.
     */
    private fun convert(schema: UserDestinationSchema) = Destination(
        northeastCorner = convert(schema.northeast),
        southwestCorner = convert(schema.southwest)
    )

    /**
     * Convert a schema from the server into an XU domain object.
     *
     * @param schema The schema to convert.
     * @return The converted schema.
     */
    private fun convert(schema: UserTimeSchema) = TimeRange(
        earliest = schema.earliest,
        median = schema.median,
        latest = schema.latest
    )

    /**
     * Convert a schema from the server into an XU domain object.
     *
     * @param schema The schema to convert.
     * @return The converted schema.
     */
    private fun convert(schema: UserDurationSchema) = Duration(
        minimum = schema.minimum,
        median = schema.median,
        maximum = schema.maximum
    )

    /**
     * Convert a schema from the server into an XU domain object.
     *
     * @param schema The schema to convert.
     * @return The converted schema.
     */
    private fun convert(schema: UserLocationSchema) = Location("gps").also {
        // The provider name is fixed, and accuracy, time and altitude keep their Location
        // defaults, so only the position carries over.
        it.latitude = schema.latitude
        it.longitude = schema.longitude
    }

    /**
     * Convert a schema for the location request into an XU domain object.
     *
     * @param schema The schema to convert.
     * @return The converted schema.
     */
    @Suppress("ReturnCount")
    @Throws(ConversionException::class)
    private fun convert(schema: UserBehaviorRequestSchema): CommuteRequest {
        // A null request field stays null here, as in the forward conversion; no defaults are
        // substituted.
        val originLocation = schema.origin?.let { convert(it) }

        // The day is narrowed with toInt() first, so the 0 to 6 check applies to the Int result.
        val departureDay = schema.departureDayOfWeek?.let { convertDayOfWeek(it.toInt()) }

        val departureTime = schema.departureTime

        val destinationLocation = schema.destination?.let { convert(it) }

        val arrivalDay = schema.arrivalDayOfWeek?.let { convertDayOfWeek(it.toInt()) }

        val arrivalTime = schema.arrivalTime

        val limit = schema.limit

        val id = schema.commuteId

        return CommuteRequest(
            origin = originLocation,
            departureDay = departureDay,
            departureTime = departureTime,
            destination = destinationLocation,
            arrivalDay = arrivalDay,
            arrivalTime = arrivalTime,
            limit = limit,
            commuteId = id
        )
    }

    /**
     * Convert a Location object from the client into a location schema.
     *
     * @param location The location to convert.
     * @return The converted location.
     */
    private fun convert(location: Location) = UserLocationSchema(
        latitude = location.latitude,
        longitude = location.longitude
    )

    /**
     * A helper method for converting server path schemas into XU domain
     * objects.
     *
     * @param paths The schemas to convert.
     * @return The converted objects.
     */
    private fun convertPaths(paths: List<UserCommutePathSchema>?): List<CommutePath> {
        // A null paths list yields an empty list rather than null, and path order from the server
        // is kept.
        val modelPaths: MutableList<CommutePath> = mutableListOf()
        paths?.let {
            for (field in paths) {
                modelPaths.add(convert(field))
            }
        }
        return modelPaths
    }
}
