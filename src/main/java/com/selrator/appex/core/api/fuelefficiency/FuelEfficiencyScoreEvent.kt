/*
 * Pairs a driving event type with its severity for serialized trip records.
 */
package com.selrator.appex.core.api.fuelefficiency

import com.selrator.appex.core.api.driving.DrivingEventType
import kotlinx.serialization.Serializable

@Serializable
public data class FuelEfficiencyScoreEvent(
    val type: DrivingEventType,
    val severity: DrivingEventSeverity
)
