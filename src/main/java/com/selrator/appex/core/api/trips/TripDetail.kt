/*
 * Holds the full record of one trip: its ID, measured speed, distance and duration, where and when
 * it started and ended, how and why monitoring stopped, predicted and user-labelled
 * driver/passenger and vehicle modes, and its list of events. The record can be written out by
 * kotlinx.serialization and passed between Android components as a Parcelable, both built from the
 * constructor properties.
 */
package com.selrator.appex.core.api.trips

import android.location.Location
import android.os.Parcelable
import com.selrator.appex.core.api.driving.DrivingEngineTripInfo
import com.selrator.appex.core.api.measurements.DateConverter
import com.selrator.appex.core.api.measurements.DistanceConverter
import com.selrator.appex.core.api.measurements.SpeedConverter
import com.selrator.appex.core.api.measurements.TimeConverter
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class TripDetail(
    val tripId: String,
    /**
     * Average speed during trip.
     **/
    @Contextual
    val averageSpeed: SpeedConverter,
    val demVersion: String,
    /**
     * Distance of the trip.
     */
    @Contextual
    val distance: DistanceConverter,
    /**
     * Duration of trip.
     */
    @Contextual
    val duration: TimeConverter,
    /**
     * The coordinates where the trip ended.
     */
    @Contextual
    val endLocation: Location,
    /**
     * Time the trip ended.
     */
    @Contextual
    val endTime: DateConverter,
    val grade: String?,
    /**
     * Time the device remained stationary during the trip.
     */
    val idleTime: Int,
    /**
     * Maximum speed reported during the trip.
     */
    @Contextual
    val maxSpeed: SpeedConverter,
    /**
     * Unique member device ID
     */
    val memberDeviceId: String,
    /**
     * Returns the mobile app device attribute.
     */
    val mobileAppDevice: String,
    /**
     * Returns the mobile OS version attribute.
     */
    val mobileOsVersion: String,
    /**
     * Returns the mobile app version attribute.
     */
    val mobileAppVersion: String,
    /**
     * Returns the program code attribute.
     */
    val programCode : String?,
    /**
     * The coordinates where the trip started.
     */
    @Contextual
    val startLocation: Location,
    /**
     * Time the trip started.
     */
    @Contextual
    val startTime: DateConverter,
    /**
     * How the trip monitoring was terminated on the device.
     */
    val terminationType: DrivingEngineTripInfo.TerminationType?,
    /**
     * Reason that the trip was terminated on the device.
     */
    val terminationReason: DrivingEngineTripInfo.TerminationReason?,
    /**
     * Returns the passenger-driver prediction value for the trip.
     */
    val driverPassengerPrediction: DriverPassengerMode,
    /**
     * User provided confirmation if driver or passenger
     */
    val userLabeledDriverPassenger: DriverPassengerMode,
    /**
     * User provided confirmation of vehicle mode
     */
    val userLabeledVehicleMode: VehicleMode,
    /**
     * Predicted vehicle or transportation mode
     */
    val vehicleModePrediction: VehicleMode,
    /**
     * A collection of trip event details.
     */
    val events: List<@Contextual TripEventDetail>
) : Parcelable
