/*
 * Turns trip summary schemas from the network into a TripIntelInfo, either from one page with its
 * paging data or by merging several pages into one result without paging. Both public convert
 * methods lead into the private TripsDataSchema conversion. That conversion converts the since and
 * until days, maps each trip record to a TripInfo and derives the optional paging. A single page
 * whose status code is outside 200..299 is rejected with a ConversionException built from its
 * errors, while the merging path performs no status check.
 */
package com.selrator.appex.intel.trips.networking.convert.privy

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.measurements.DateConverterHelper
import com.selrator.appex.core.api.measurements.DistanceConverter
import com.selrator.appex.core.api.measurements.SpeedConverter
import com.selrator.appex.core.api.measurements.TimeConverter
import com.selrator.appex.core.api.schema.trips.TripDataSchema
import com.selrator.appex.core.api.schema.trips.TripSummarySchema
import com.selrator.appex.core.api.schema.trips.TripsDataSchema
import com.selrator.appex.core.api.schema.trips.TripsPagingSchema
import com.selrator.appex.core.api.trips.TripInfo
import com.selrator.appex.core.api.trips.TripIntelInfo
import com.selrator.appex.core.api.trips.TripPaging
import com.selrator.appex.intel.trips.networking.convert.ConversionException
import java.util.concurrent.TimeUnit

/**
 * A [TripIntelInfoConverter] that converts trip summary schemas
 * to a [TripIntelInfo].
 */
internal class TripIntelInfoConverterImpl(exceptionManager: ExceptionManager) : BaseConverter(exceptionManager),
    TripIntelInfoConverter {
    @Throws(ConversionException::class)
    override fun convert(
        schema: TripSummarySchema,
        pageNumber: Int
    ): TripIntelInfo {
        // Any code outside the 2xx range, such as 404, fails here before the page data is read.
        if (schema.status.code !in 200..299) {
            throw ConversionException(toMessage(schema.status.errors))
        }
        return convert(schema.data, schema.paging, pageNumber)
    }

    @Throws(ConversionException::class)
    override fun convert(pages: List<TripSummarySchema>): TripIntelInfo {
        // Empty input returns zero since and until values, no trips and null paging instead of
        // throwing.
        var tripIntelInfo = TripIntelInfo(0, 0, arrayListOf(), null)

        if (pages.isNotEmpty()) {
            val trips: MutableList<TripDataSchema> = mutableListOf()
            for (page in pages) {
                // A page whose trip list is null adds nothing, and the merged trips keep the order
                // of the pages.
                page.data.trips?.let { trips.addAll(it) }
            }
            // The merged date range comes from the first page only, so the since and until values
            // of later pages are ignored.
            val firstPage = pages.first()
            val tripsDataSchema: TripsDataSchema =
                TripsDataSchema(firstPage.data.since, firstPage.data.until, trips)
            // Null paging and a null page number make the merged result carry no paging.
            tripIntelInfo = convert(tripsDataSchema, null, null)
        }
        return tripIntelInfo
    }

    @Throws(ConversionException::class)
    private fun convert(
        data: TripsDataSchema,
        paging: TripsPagingSchema?,
        pageNumber: Int?
    ): TripIntelInfo {
        // A null trip list is treated as empty, so the result holds an empty trip list and page 0
        // counts zero trips.
        val trips = data.trips ?: emptyList()
        return TripIntelInfo(
            since = convertDay(data.since),
            until = convertDay(data.until),
            trips = convertTrips(trips),
            paging = convert(trips, paging, pageNumber)
        )
    }

    private fun convert(
        trips: List<TripDataSchema>,
        paging: TripsPagingSchema?,
        pageNumber: Int?
    ): TripPaging? {
        // Paging is built only when a page number is given. The server count wins when paging is
        // present. Without it, only page 0 gets a count, taken from its own trips, so 7 trips
        // gives totalTripsInQuery 7, and any later page gets null.
        var tripsPaging: TripPaging? = null
        if (pageNumber != null) {
            if (paging != null) {
                tripsPaging = TripPaging(
                    totalTripsInQuery = paging.count,
                    currentPageIndex = pageNumber
                )
            } else if (pageNumber == 0) {
                tripsPaging = TripPaging(
                    totalTripsInQuery = trips.size,
                    currentPageIndex = 0
                )
            }
        }
        return tripsPaging
    }

    private fun convertTrips(schemas: List<TripDataSchema>): List<TripInfo> {
        val trips = mutableListOf<TripInfo>()
        for (schema in schemas) {
            trips.add(convert(schema))
        }
        return trips
    }

    /**
     * A missing memberDeviceId becomes an empty string and duration is read as seconds. The
     * driver/passenger prediction is converted together with the vehicle mode prediction, while
     * the user-labeled value is converted alone.
     */
    private fun convert(tripData: TripDataSchema): TripInfo {
        return TripInfo(
            id = tripData.id,
            memberDeviceId = tripData.memberDeviceId ?: "",
            rejectCode = tripData.rejectCode,
            rejectReason = tripData.rejectReason,
            startLocation = convert(tripData.startLocation),
            endLocation = convert(tripData.endLocation),
            startTime = DateConverterHelper.createDateConverter(tripData.startTime),
            endTime = DateConverterHelper.createDateConverter(tripData.endTime),
            speedingCount = tripData.speedingCount,
            hardBrakingCount = tripData.hardBrakingCount,
            extremeBrakingCount = tripData.extremeBrakingCount,
            averageSpeed = SpeedConverter(tripData.averageSpeed),
            maxSpeed = SpeedConverter(tripData.maxSpeed),
            totalDistance = DistanceConverter(tripData.distance),
            duration = TimeConverter(tripData.duration, TimeUnit.SECONDS),
            grade = tripData.grade,
            vehicleModePrediction = convertToVehicleMode(tripData.vehicleModePrediction),
            driverPassengerPrediction = convertToPassengerMode(
                tripData.driverPassengerPrediction,
                tripData.vehicleModePrediction
            ),
            userLabeledVehicleMode = convertToVehicleMode(tripData.userLabeledVehicleMode),
            userLabeledDriverPassenger = convertToPassengerMode(tripData.userLabeledDriverPassenger)
        )
    }
}
