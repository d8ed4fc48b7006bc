/*
 * Holds an app's name, version and power-management readings as a Gson-mapped value; every
 * parameter has a default, so a field missing from the JSON keeps -1, or true for autoRevoke.
 */
package com.selrator.coreengine.obfuscated

data class App(
	@field:com.google.gson.annotations.SerializedName("name") val name: String? = "",
	@field:com.google.gson.annotations.SerializedName("version") val version: String? = "",
	@field:com.google.gson.annotations.SerializedName("appBatteryOptimization") val appBatteryOptimization: Int = -1,
	@field:com.google.gson.annotations.SerializedName("locationPowerSaverMode") val locationPowerSaverMode: Int = -1,
	@field:com.google.gson.annotations.SerializedName("appStandByBucket") val appStandByBucket: Int = -1,
	@field:com.google.gson.annotations.SerializedName("autoRevoke") val autoRevoke: Boolean = true
)
