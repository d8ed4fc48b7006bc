/*
 * Describes one trip's fuel use: its score, start time, gallon figures and the driving events
 * recorded.
 */
package com.selrator.appex.core.api.fuelefficiency

import com.selrator.appex.core.api.measurements.DateConverter
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
public data class FuelEfficiencyScoreDetail(
    val tripId: String,
    val score: FuelScore,
    @Contextual
    val startTime: DateConverter,
    val predictedGallonsUsed: Float,
    val idealGallonsUsed: Float,
    val gallonsWasted: Float,
    val events: ArrayList<FuelEfficiencyScoreEvent>
)
