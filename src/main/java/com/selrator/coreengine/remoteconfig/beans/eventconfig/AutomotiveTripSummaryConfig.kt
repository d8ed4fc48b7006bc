/*
 * Serializable trip-summary thresholds and intervals, measured in seconds and miles.
 */
package com.selrator.coreengine.remoteconfig.beans.eventconfig

import kotlinx.serialization.Serializable

/**
 * When decoded input omits a field, kotlinx.serialization uses the default shown here.
 */
@Serializable
data class AutomotiveTripSummaryConfig(
    val minTripDurationSeconds: Float = 180.0F,
    val minTripDistanceMiles: Float = 0.186411F,
    val geoPointIntervalToleranceSeconds: Float = 0.05F,
    val geoPointIntervalSeconds: Float = 15.0F,
    val saveIntervalSeconds: Float = 300.0F
)
