/*
 * Serializable geofence radius and distance settings; any field omitted when decoding keeps its
 * default, so enabled starts false.
 */
package com.selrator.coreengine.remoteconfig.beans.eventconfig

import kotlinx.serialization.Serializable

@Serializable
data class CircleOfCircles(
    val minGeofenceRadius: Int = 100,
    val enabled: Boolean = false,
    val minDistanceFromCenter: Int = 50
)
