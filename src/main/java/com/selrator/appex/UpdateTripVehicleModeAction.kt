/*
 * Builds a trip update that sets the trip id and the user-labeled vehicle mode. It then passes the
 * update, together with the listener, to the app's updateTrip, so the listener gets that call's
 * outcome.
 */
package com.selrator.appex

import com.selrator.appex.core.api.trips.TripUpdateProperties
import com.selrator.appex.core.api.trips.VehicleMode
import com.selrator.appex.core.api.trips.VehiclePassengerMode

class UpdateTripVehicleModeAction(
    private val tripId: String,
    private val vehicleMode: VehiclePassengerMode,
    private val impl: ArityAppImpl,
    private val listener: ArityApp.UpdateListener
) : Function0<Unit> {
    override fun invoke() {
        val updateProps = TripUpdateProperties.Builder()
            .setTripId(tripId)
            .setUserLabeledVehicleMode(vehicleMode.vehicleMode)

        // The driver/passenger mode is set only for AUTOMOBILE; for any other vehicle mode it
        // stays unset in the builder.
        if (vehicleMode.vehicleMode == VehicleMode.AUTOMOBILE)
            updateProps.setUserLabeledDriverPassengerMode(vehicleMode.driverPassengerMode)

        impl.updateTrip(updateProps.build(), listener)
    }
}
