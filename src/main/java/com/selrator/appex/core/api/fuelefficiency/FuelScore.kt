/*
 * Grades ascend from POOR to VERY_GOOD by declaration order, and UNKNOWN sorts last.
 */
package com.selrator.appex.core.api.fuelefficiency

public enum class FuelScore {
	POOR,
	AVERAGE,
	GOOD,
	VERY_GOOD,
	UNKNOWN
}
