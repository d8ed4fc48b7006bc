/*
 * Pairs each trip rejection reason with a fixed string code.
 */
package com.selrator.appex.core.api.trips

enum class TripRejectionReason(val reasonCode: String) {
    AIRPLANE("15"),
    BICYCLE("13"),
    BOAT("14"),
    BUS("12"),
    DRIVING("0"),
    MOTORCYCLE("2"),
    PASSENGER("3"),
    TRAIN("11"),
    OTHER("16")
}
