/*
 * Describes a user's relabeling of a trip's vehicle mode and driver or passenger role, and can
 * only be created through its nested Builder. Callers set the trip id and modes in any order, then
 * call build(), which runs validate() and throws ArityTripFailure carrying the message if a rule
 * fails. A built instance cannot be changed.
 */
package com.selrator.appex.core.api.trips

class TripUpdateProperties private constructor(
    val tripId: String,
    val userLabeledVehicleMode: VehicleMode,
    val userLabeledDriverPassenger: DriverPassengerMode = DriverPassengerMode.UNKNOWN
) {
    override fun toString(): String {
        return "{tripId: $tripId, userLabeledVehicleMode: $userLabeledVehicleMode, " +
                "userLabeledDriverPassenger: $userLabeledDriverPassenger}"
    }

    /**
     * With these defaults, an unset trip id fails validation, while unset modes stay UNKNOWN.
     */
    class Builder {
        private var tripId : String = ""
        private var userLabeledVehicleMode: VehicleMode = VehicleMode.UNKNOWN
        private var userLabeledDriverPassengerMode: DriverPassengerMode = DriverPassengerMode.UNKNOWN
        /**
         * Returns an empty string when valid, otherwise one message, and a missing trip id is
         * reported before any mode problem. For example, AUTOMOBILE with an UNKNOWN role fails,
         * while BUS with an UNKNOWN role passes because roles are checked only for automobiles.
         */
        private fun validate(): String {
            var message = ""
            if (tripId.isEmpty())
                message = "You must set the trip id before calling build()"
            else {
                if (userLabeledVehicleMode == VehicleMode.AUTOMOBILE) {
                    // Any role other than UNKNOWN and NOT_APPLICABLE is accepted here.
                    when (userLabeledDriverPassengerMode) {
                        DriverPassengerMode.UNKNOWN -> {
                            message =
                                "DriverPassengerMode.UNKNOWN is invalid when the userLabeledVehicleMode is VehicleMode.AUTOMOBILE.  Please set the userLabeledDriverPassengerMode to DriverPassengerMode.DRIVER or DriverPassengerMode.PASSENGER"
                        }

                        DriverPassengerMode.NOT_APPLICABLE -> {
                            message =
                                "DriverPassengerMode.NOT_APPLICABLE is invalid when the userLabeledVehicleMode is VehicleMode.AUTOMOBILE. Please set the userLabeledDriverPassengerMode to DriverPassengerMode.DRIVER or DriverPassengerMode.PASSENGER"
                        }

                        else -> {
                            //ok
                        }
                    }
                }
            }
            return message
        }

        /**
         * Validation runs on every call and no field is reset, so after a failure the same builder
         * can be corrected and built again.
         */
        @Throws(ArityTripFailure::class)
        fun build(): TripUpdateProperties {
            val validateMessage = validate()
            if (validateMessage.isNotEmpty())
                throw ArityTripFailure(validateMessage)
            else
                return TripUpdateProperties(
                    tripId = tripId,
                    userLabeledVehicleMode = userLabeledVehicleMode,
                    userLabeledDriverPassenger = userLabeledDriverPassengerMode
                )
        }

        /**
         * Only an empty id is rejected, and that happens later in build(). Each setter returns the
         * builder so that calls can be chained.
         */
        fun setTripId(value: String): Builder {
            tripId = value
            return this
        }

        fun setUserLabeledDriverPassengerMode(value : DriverPassengerMode): Builder {
            userLabeledDriverPassengerMode = value
            return this
        }

        fun setUserLabeledVehicleMode(value : VehicleMode): Builder {
            userLabeledVehicleMode = value
            return this
        }
    }
}
