/*
 * Serializable pair of geofence settings; both are required, so decoding fails when either field
 * is absent.
 */
package com.selrator.coreengine.remoteconfig.beans.eventconfig

import kotlinx.serialization.Serializable

@Serializable
data class GeofenceEventConfig(
    val circleOfCircles: CircleOfCircles,
    val primaryGeofence: PrimaryGeofence
)
