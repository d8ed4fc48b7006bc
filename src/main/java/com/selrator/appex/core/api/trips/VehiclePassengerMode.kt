package com.selrator.appex.core.api.trips

/**
 * The vehicle mode a user gives a trip, with the driver/passenger mode that goes with it.
 */
data class VehiclePassengerMode(
    val vehicleMode: VehicleMode,
    val driverPassengerMode: DriverPassengerMode
)
