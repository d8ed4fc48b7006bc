/*
 * Converts user-edited trip properties into the update schema sent to the backend, reusing the
 * base label helpers.
 */
package com.selrator.appex.intel.trips.networking.convert.privy

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.schema.trips.TripUpdatePropertiesSchema
import com.selrator.appex.core.api.trips.TripUpdateProperties

internal class TripGeneralConverterImpl(
    exceptionManager: ExceptionManager
) : BaseConverter(exceptionManager), TripGeneralConverter {

    /**
     * The passenger label is sent only for automobile trips, and an UNKNOWN vehicle mode sends
     * null for both fields.
     */
    override fun convert(properties: TripUpdateProperties): TripUpdatePropertiesSchema {
        return TripUpdatePropertiesSchema(
            convertFromVehicleMode(properties.userLabeledVehicleMode),
            convertFromPassengerMode(
                properties.userLabeledVehicleMode,
                properties.userLabeledDriverPassenger
            )
        )
    }
}
