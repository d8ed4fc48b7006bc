/*
 * Classifies a trip occupant's role: driver, passenger, not applicable, or undetermined.
 */
package com.selrator.appex.core.api.trips

enum class DriverPassengerMode {
    DRIVER,
    PASSENGER,
    NOT_APPLICABLE,
    UNKNOWN
}
