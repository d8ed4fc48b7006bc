package com.selrator.appex.core.api.fuelefficiency

/**
 * Indicates how significant a driving event was.
 */
public enum class DrivingEventSeverity {
    /**
     * Serialized by name within FuelEfficiencyScoreEvent, so renaming a constant changes payloads.
     */
    HARD,
    EXTREME,
    VERY_EXTREME,
    NOT_APPLICABLE,
    UNKNOWN,
}
