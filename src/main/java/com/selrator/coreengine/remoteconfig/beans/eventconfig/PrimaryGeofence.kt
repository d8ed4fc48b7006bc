/*
 * Serializable geofence settings, disabled by default; any field missing from decoded input keeps
 * its default, such as the 300-second enter timeout.
 */
package com.selrator.coreengine.remoteconfig.beans.eventconfig

import kotlinx.serialization.Serializable

@Serializable
data class PrimaryGeofence(
    val centerLocationAccuracy: Int = 75,
    val enterTimeoutSeconds: Int = 5 * 60,
    val geofenceRadiusInMeters: Int = 150,
    val enabled: Boolean = false

)
