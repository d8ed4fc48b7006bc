/*
 * Turns trip-detail responses from the backend into TripDetail objects, and geopoint responses
 * into lists of Android Location points. The detail path first rejects any response whose status
 * code lies outside 200..299. It then unwraps the data and trip info and builds the TripDetail
 * field by field, wrapping raw numbers in speed, distance, time and date converters and using the
 * inherited mode helpers. Event details are filtered against the DEM version before they are
 * converted, and the geopoint path maps each GPS trail entry to a Location.
 */
package com.selrator.appex.intel.trips.networking.convert.privy

import android.location.Location
import android.location.LocationManager

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.driving.DrivingEngineTypeConverter
import com.selrator.appex.core.api.driving.DrivingEvent
import com.selrator.appex.core.api.driving.DrivingEventType
import com.selrator.appex.core.api.driving.SensorType
import com.selrator.appex.core.api.measurements.DateConverterHelper
import com.selrator.appex.core.api.measurements.DistanceConverter
import com.selrator.appex.core.api.measurements.SpeedConverter
import com.selrator.appex.core.api.measurements.TimeConverter
import com.selrator.appex.core.api.schema.trips.EventDetailSchema
import com.selrator.appex.core.api.schema.trips.TripDetailsDataSchema
import com.selrator.appex.core.api.schema.trips.TripDetailsSchema
import com.selrator.appex.core.api.schema.trips.TripGeopointGpsTrailSchema
import com.selrator.appex.core.api.schema.trips.TripGeopointSchema
import com.selrator.appex.core.api.schema.trips.TripInfoSchema
import com.selrator.appex.core.api.trips.TripDetail
import com.selrator.appex.core.api.trips.TripEventDetail
import com.selrator.appex.intel.trips.networking.convert.ConversionException

import java.util.concurrent.TimeUnit

/**
 * Implementation of the trip detail converter.
 *
 * @param exceptionManager an exception manager.
 */
internal class TripDetailConverterImpl(exceptionManager: ExceptionManager) :
    BaseConverter(exceptionManager),
    TripDetailConverter {

    /**
     * A code such as 404 or 500 throws a ConversionException carrying the newline-joined error
     * messages, while any 2xx code, including 204, goes on to convert the data.
     */
    @Throws(ConversionException::class)
    override fun convert(schema: TripDetailsSchema): TripDetail {
        schema.status.also { tripDetailStatus ->
            if (tripDetailStatus.code !in 200..299) {
                throw ConversionException(toMessage(tripDetailStatus.errors))
            }
        }

        return schema.data.convert()
    }

    private fun TripDetailsDataSchema.convert(): TripDetail {
        return tripInfo.convert()
    }

    private fun TripInfoSchema.convert(): TripDetail {
        // Arguments are positional, so their order must match the TripDetail constructor. The
        // predicted passenger mode is resolved together with the predicted vehicle mode, so a
        // missing prediction on an automobile trip becomes DRIVER. The user-labelled passenger
        // mode is converted without a vehicle mode, so a missing label stays UNKNOWN.
        return TripDetail(
            id,
            SpeedConverter(averageSpeed),
            demVersion,
            DistanceConverter(distance),
            TimeConverter(duration),
            convert(endLocation),
            DateConverterHelper.createDateConverter(endTime),
            grade,
            idleTime,
            SpeedConverter(maxSpeed),
            memberDeviceId,
            mobileAppDevice ?: "",
            mobileOsVersion ?: "",
            mobileAppVersion ?: "",
            programCode,
            convert(startLocation),
            DateConverterHelper.createDateConverter(startTime),
            DrivingEngineTypeConverter.toTerminationType(tripTerminateId),
            DrivingEngineTypeConverter.toTerminationReason(tripTerminateReason),
            convertToPassengerMode(driverPassengerPrediction, vehicleModePrediction),
            convertToPassengerMode(
                // getting passengerMode value might be null from PRIVY API.
                userLabeledDriverPassenger
            ),
            convertToVehicleMode(
                // getting userLabeledVehicleMode value might be null from PRIVY API.
                userLabeledVehicleMode
            ),
            convertToVehicleMode(
                // getting vehicleModePrediction value might be null from PRIVY API.
                vehicleModePrediction
            ),
            convert(eventDetails, demVersion)
        )
    }

    /**
     * A null or empty list yields an empty list. Otherwise the events DrivingEvent accepts as
     * customer-facing for the DEM version are converted in input order, with a null version passed
     * as an empty string.
     */
    private fun convert(eventDetails: List<EventDetailSchema>?, demVersion: String?): List<TripEventDetail> {
        return if (eventDetails.isNullOrEmpty()) emptyList() else
            eventDetails.fold(mutableListOf<TripEventDetail>()) { listDetail, eventDetail ->
                if (DrivingEvent.isValidCustomerFacingDrivingEvent(eventDetail.type, demVersion.orEmpty())) {
                    listDetail += convert(eventDetail)
                }
                listDetail
            }
    }

    private fun convert(eventDetail: EventDetailSchema): TripEventDetail {
        // Duration is read as seconds and distance as miles. A missing sensorMethod gives
        // SensorType.UNKNOWN; otherwise it is converted to Int before the sensor type is looked
        // up.
        return TripEventDetail(
            DrivingEventType.from(eventDetail.type),
            TimeConverter(eventDetail.duration, TimeUnit.SECONDS),
            convert(eventDetail.startLocation),
            convert(eventDetail.endLocation),
            DateConverterHelper.createDateConverter(eventDetail.startTimestamp),
            DateConverterHelper.createDateConverter(eventDetail.endTimestamp),
            SpeedConverter(eventDetail.sampleSpeed),
            SpeedConverter(eventDetail.speedChange),
            DistanceConverter(eventDetail.milesDriven, DistanceConverter.DistanceUnit.MILE), // in miles
            eventDetail.gpsSignalStrength,
            eventDetail.sensorMethod?.toInt()?.let { DrivingEngineTypeConverter.toSensorType(it) } ?: SensorType.UNKNOWN
        )
    }

    /**
     * A null at any step from geopointData through tripGeopointInfo to gpsTrails yields an empty
     * list instead of an error.
     */
    override fun convert(gpsEndpoints: TripGeopointSchema): List<Location> {
        return gpsEndpoints.geopointData?.tripGeopointInfo?.gpsTrails?.map {
            it.convert()
        } ?: arrayListOf()
    }

    /**
     * Unlike the base location conversion, this also carries the timestamp through the date
     * converter's toTime, together with accuracy, bearing and speed narrowed to Float as Location
     * requires.
     */
    private fun TripGeopointGpsTrailSchema.convert(): Location {
        return Location(LocationManager.GPS_PROVIDER).also {
            it.time = DateConverterHelper.createDateConverter(time).toTime()
            it.latitude = location.latitude
            it.longitude = location.longitude
            it.accuracy = accuracy.toFloat()
            it.bearing = bearing.toFloat()
            it.speed = speed.toFloat()
        }
    }
}
