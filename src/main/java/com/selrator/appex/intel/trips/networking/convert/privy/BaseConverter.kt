/*
 * Maps between the backend's lowercase string labels and the VehicleMode and DriverPassengerMode
 * enums in both directions. It also turns location schemas into Android Location objects, parses
 * and formats yyyy-MM-dd day strings as epoch milliseconds, and joins error messages into one
 * string. The class is open so that trip converters inherit these helpers, along with the shared
 * exception manager that parse failures are reported to.
 */
package com.selrator.appex.intel.trips.networking.convert.privy

import android.location.Location
import android.location.LocationManager

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.schema.trips.TripLocationSchema
import com.selrator.appex.core.api.schema.trips.TripsErrorSchema
import com.selrator.appex.core.api.trips.DriverPassengerMode
import com.selrator.appex.core.api.trips.VehicleMode
import com.selrator.appex.intel.trips.networking.convert.ConversionException

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Base Privy converter functions.
 *
 * @property exceptionManager an exception manager.
 */
open class BaseConverter(val exceptionManager: ExceptionManager) {
    /**
     * The outbound label is the enum name lowercased with Locale.ROOT, so BICYCLE becomes
     * "bicycle"; UNKNOWN gives null, so no label is sent.
     */
    internal fun convertFromVehicleMode(vehicleMode: VehicleMode): String? {
        return when (vehicleMode) {
            VehicleMode.UNKNOWN -> null

            else -> vehicleMode.toString().lowercase(Locale.ROOT)
        }
    }

    internal fun convertFromPassengerMode(userLabelDriverPassenger: DriverPassengerMode): String? {
        return when (userLabelDriverPassenger) {
            DriverPassengerMode.UNKNOWN -> null

            // NOT_APPLICABLE has the fixed label "N/A", which convertToPassengerMode reads back
            // case-insensitively as "n/a".
            DriverPassengerMode.NOT_APPLICABLE -> "N/A"

            else -> userLabelDriverPassenger.toString().lowercase(Locale.ROOT)
        }
    }

    /**
     * A passenger label is produced only for AUTOMOBILE; any other vehicle mode gives null
     * whatever the passenger mode.
     */
    internal fun convertFromPassengerMode(vehicleMode: VehicleMode, driverPassengerMode: DriverPassengerMode): String? {
        return if (vehicleMode == VehicleMode.AUTOMOBILE) convertFromPassengerMode(driverPassengerMode) else null
    }

    /**
     * Matching is case-insensitive, and null or unrecognised strings all map to UNKNOWN.
     */
    internal fun convertToVehicleMode(vehicleMode: String?): VehicleMode {
        return when (vehicleMode?.lowercase(Locale.ROOT)) {
            "airplane" -> VehicleMode.AIRPLANE

            "automobile" -> VehicleMode.AUTOMOBILE

            "bicycle" -> VehicleMode.BICYCLE

            "boat" -> VehicleMode.BOAT

            "motorcycle" -> VehicleMode.MOTORCYCLE

            "other" -> VehicleMode.OTHER

            "train" -> VehicleMode.TRAIN

            "bus" -> VehicleMode.BUS

            else -> VehicleMode.UNKNOWN
        }
    }

    internal fun convertToPassengerMode(driverPassengerValue: String?, vehicleModeString: String? = null): DriverPassengerMode {
        val vehicleMode = convertToVehicleMode(vehicleModeString)

        // A missing or unrecognised label falls back on the vehicle mode: (null, "Automobile")
        // gives DRIVER, while (null, null) gives UNKNOWN because the vehicle mode resolves to
        // UNKNOWN.
        return when (driverPassengerValue?.lowercase(Locale.ROOT)) {
            "driver" -> DriverPassengerMode.DRIVER

            "passenger" -> DriverPassengerMode.PASSENGER

            "n/a" -> DriverPassengerMode.NOT_APPLICABLE

            else -> if (vehicleMode == VehicleMode.AUTOMOBILE) DriverPassengerMode.DRIVER else DriverPassengerMode.UNKNOWN
        }
    }

    /**
     * Only latitude and longitude are copied; time, accuracy, bearing and speed keep the Location
     * defaults, and the provider is fixed to GPS.
     */
    internal fun convert(location: TripLocationSchema): Location {
        val androidLocation = Location(LocationManager.GPS_PROVIDER)
        androidLocation.latitude = location.latitude
        androidLocation.longitude = location.longitude

        return androidLocation
    }

    @Throws(ConversionException::class)
    internal fun convertDay(day: String?): Long? {
        // Null input returns null; a parsed day returns the milliseconds of midnight on that date
        // in the default time zone used by SimpleDateFormat.
        return try {
            day?.let {
                val inputFormat = SimpleDateFormat(TIME_GRANULATION_DAY, Locale.getDefault())

                // blank input yields 0 rather than null
                val inputDate: Date? = if (it.isBlank() || it.isEmpty()) null else inputFormat.parse(it)
                inputDate?.time ?: 0L
            }
        } catch (e: ParseException) {
            // The parse failure is reported before it is rethrown as a ConversionException, which
            // falls back to a message naming the input when the exception has none.
            exceptionManager.notifyExceptionOccurred(e)
            throw ConversionException(e.message ?: "unable to convert from $day")
        }
    }

    /**
     * Formats epoch milliseconds back to yyyy-MM-dd, building a new formatter on every call so no
     * SimpleDateFormat instance is shared.
     */
    internal fun toDayString(day: Long) =
        with(SimpleDateFormat(TIME_GRANULATION_DAY, Locale.US)) {
            format(Date(day))
        }

    /**
     * Messages are joined with newlines and no trailing separator; an empty list gives an empty
     * string.
     */
    internal fun toMessage(errors: List<TripsErrorSchema>): String {
        return errors.fold(StringBuilder()) { sb, error ->
            if (sb.isNotEmpty()) sb.append("\n")
            sb.append(error.message)
        }.toString()
    }

    companion object {
        private const val TIME_GRANULATION_DAY = "yyyy-MM-dd"
    }
}
