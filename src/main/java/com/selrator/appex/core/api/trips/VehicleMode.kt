/*
 * Vehicle modes for trip labels, where UNKNOWN is the builder's default when none is set.
 */
package com.selrator.appex.core.api.trips

enum class VehicleMode {
    AIRPLANE,
    AUTOMOBILE,
    BICYCLE,
    BOAT,
    BUS,
    MOTORCYCLE,
    TRAIN,
    OTHER,
    UNKNOWN
}
