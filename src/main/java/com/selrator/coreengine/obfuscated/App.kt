package com.selrator.coreengine.obfuscated

/**
 * Constructor defaults apply when an argument is omitted: the Int fields default to -1 and
 * autoRevoke defaults to true.
 */
data class App(
	@field:b8.c_2("name") val name: String? = "",
	@field:b8.c_2("version") val version: String? = "",
	@field:b8.c_2("appBatteryOptimization") val appBatteryOptimization: Int = -1,
	@field:b8.c_2("locationPowerSaverMode") val locationPowerSaverMode: Int = -1,
	@field:b8.c_2("appStandByBucket") val appStandByBucket: Int = -1,
	@field:b8.c_2("autoRevoke") val autoRevoke: Boolean = true
)
