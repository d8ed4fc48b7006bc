package com.selrator.appex.core.api.fuelefficiency

/**
 * Holds the driver’s average fuel score together with the per-trip fuel efficiency details. A fuel score can be POOR, AVERAGE, GOOD, VERY_GOOD or UNKNOWN.
 */
public data class FuelEfficiencyScoreInfo(val averageScore: FuelScore, val trips : List<FuelEfficiencyScoreDetail>)
