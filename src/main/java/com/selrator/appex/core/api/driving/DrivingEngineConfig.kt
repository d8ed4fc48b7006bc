/*
 * Speeds, durations and distances are typed converters, so each limit carries its own unit, while
 * the two battery levels are plain Ints. Minimum and maximum pairs bound a trip's speed, duration
 * and distance; the stop delay, stop speed and speed window are further timing limits.
 */
package com.selrator.appex.core.api.driving

import com.selrator.appex.core.api.measurements.DistanceConverter
import com.selrator.appex.core.api.measurements.SpeedConverter
import com.selrator.appex.core.api.measurements.TimeConverter

/**
 * Limits the driving engine works with when it detects and records trips.
 */
interface DrivingEngineConfig {
    val minSpeed: SpeedConverter
    val maxSpeed: SpeedConverter
    val speedLimit: SpeedConverter
    val minTripDuration: TimeConverter
    val minTripDistance: DistanceConverter
    val maxTripDuration: TimeConverter
    val maxTripDistance: DistanceConverter
    val minBatteryLevelWhileCharging: Int
    val minBatteryLevelUnplugged: Int
    val tripStopDelayDuration: TimeConverter
    val tripStopSpeed: SpeedConverter
    val minSpeedWindow: TimeConverter
}
