/*
 * Supplies the thresholds a driving engine reads through DrivingEngineConfig: speed bounds and
 * limit, trip-stop delay and speed, minimum and maximum trip duration and distance, a minimum
 * speed window, and battery floors for the charging and unplugged states. The public no-arg
 * constructor fills every value from the companion defaults. Builder starts from those same
 * defaults, lets callers override single values, and its build hands them to the private
 * constructor. That constructor is the only place the read-only properties are assigned.
 */
package com.selrator.appex.config

import com.selrator.appex.core.api.driving.DrivingEngineConfig
import com.selrator.appex.core.api.measurements.DistanceConverter
import com.selrator.appex.core.api.measurements.SpeedConverter
import com.selrator.appex.core.api.measurements.TimeConverter
import java.util.concurrent.TimeUnit

internal class ArityDrivingEngineConfig : DrivingEngineConfig {

    /**
     * These defaults are shared by the no-arg constructor and by the initial Builder fields, so
     * changing one here changes both paths.
     */
    private companion object {
        /**
         * Default minimum battery level when the device is unplugged, in percent.
         */
        private const val defaultMinBatteryLevelUnplugged = 10

        /**
         * Default minimum battery level while the device is charging, in percent.
         */
        private const val defaultMinBatteryLevelWhileCharging = 3
        private val defaultMinSpeed = SpeedConverter(20.0)
        private val defaultMaxSpeed = SpeedConverter(125.0)
        private val defaultSpeedLimit = SpeedConverter(80.0)
        private val defaultTripStopDelayDuration = TimeConverter(6, TimeUnit.MINUTES)
        /**
         * Has the same value as defaultMinSpeed but is a separate instance, so the two can be
         * tuned independently.
         */
        private val defaultTripStopSpeed = SpeedConverter(20.0)
        private val defaultMinTripDuration = TimeConverter(3, TimeUnit.MINUTES)
        private val defaultMinTripDistance = DistanceConverter(0.186411, DistanceConverter.DistanceUnit.MILE)
        private val defaultMaxTripDuration = TimeConverter(12, TimeUnit.HOURS)
        private val defaultMaxTripDistance = DistanceConverter(1000.0, DistanceConverter.DistanceUnit.MILE)
        /**
         * 180 seconds equals 3 minutes, the same span as defaultMinTripDuration, expressed in a
         * different unit.
         */
        private val defaultMinSpeedWindow = TimeConverter(180, TimeUnit.SECONDS)
    }

    /**
     * Parameter order matters here: the stop delay and stop speed come fourth and fifth, and the
     * charging battery level comes before the unplugged one. Several parameters share a type, so a
     * swapped argument would compile and silently mix up values.
     */
    private constructor(
        minSpeed: SpeedConverter, maxSpeed: SpeedConverter, speedLimit: SpeedConverter,
        tripStopDelayDuration: TimeConverter, tripStopSpeed: SpeedConverter,
        minTripDuration: TimeConverter,
        minTripDistance: DistanceConverter,
        maxTripDuration: TimeConverter,
        maxTripDistance: DistanceConverter,
        minBatteryLevelWhileCharging: Int,
        minBatteryLevelUnplugged: Int,
        minSpeedWindow: TimeConverter,
    ) {
        this.minSpeed = minSpeed
        this.maxSpeed = maxSpeed
        this.speedLimit = speedLimit
        this.tripStopDelayDuration = tripStopDelayDuration
        this.tripStopSpeed = tripStopSpeed
        this.minTripDuration = minTripDuration
        this.minTripDistance = minTripDistance
        this.maxTripDuration = maxTripDuration
        this.maxTripDistance = maxTripDistance
        this.minBatteryLevelWhileCharging = minBatteryLevelWhileCharging
        this.minBatteryLevelUnplugged = minBatteryLevelUnplugged
        this.minSpeedWindow = minSpeedWindow
    }

    /**
     * Each setter returns the builder itself through apply, which allows chained calls. Any field
     * that is never set keeps its companion default.
     */
    class Builder {
        private var minSpeed: SpeedConverter = defaultMinSpeed
        private var maxSpeed: SpeedConverter = defaultMaxSpeed
        private var speedLimit: SpeedConverter = defaultSpeedLimit
        /**
         * Stored under the name stopTripDelayDuration, but build passes it as the
         * tripStopDelayDuration property.
         */
        private var stopTripDelayDuration = defaultTripStopDelayDuration
        private var stopTripSpeed = defaultTripStopSpeed
        private var minTripDuration: TimeConverter = defaultMinTripDuration
        private var minTripDistance: DistanceConverter = defaultMinTripDistance
        private var maxTripDuration: TimeConverter = defaultMaxTripDuration
        private var maxTripDistance: DistanceConverter = defaultMaxTripDistance
        private var minBatteryLevelUnplugged: Int = defaultMinBatteryLevelUnplugged
        private var minBatteryLevelWhileCharging: Int = defaultMinBatteryLevelWhileCharging
        private var minSpeedWindow: TimeConverter = defaultMinSpeedWindow

        fun setMinSpeed(speed: SpeedConverter) = apply { this.minSpeed = speed }

        fun setMaxSpeed(speed: SpeedConverter) = apply { this.maxSpeed = speed }


        fun setSpeedLimit(speed: SpeedConverter) = apply { this.speedLimit = speed }


        fun setStopTripDelayDuration(duration: TimeConverter) =
            apply { this.stopTripDelayDuration = duration }

        /**
         * Unlike the other setters, this one has no set prefix. It stores stopTripSpeed, which
         * becomes the tripStopSpeed property.
         */
        fun tripStopSpeed(speed: SpeedConverter) = apply { this.stopTripSpeed = speed }

        fun setMinTripDuration(duration: TimeConverter) =
            apply { this.minTripDuration = duration }

        fun setMinTripDistance(distance: DistanceConverter) =
            apply { this.minTripDistance = distance }

        fun setMaxTripDuration(duration: TimeConverter) =
            apply { this.maxTripDuration = duration }

        fun setMaxTripDistance(distance: DistanceConverter) =
            apply { this.maxTripDistance = distance }


        fun setMinSpeedWindow(duration: TimeConverter) =
            apply { this.minSpeedWindow = duration }

        /**
         * @param batteryLevel battery level when the device is unplugged [1-100]; other values fall back to 3
         */
        fun setMinBatteryLevelUnplugged(batteryLevel: Int) = apply {
            // Values outside 1..100 fall back to defaultMinBatteryLevelWhileCharging, which is 3,
            // not to the unplugged default of 10. For example, 0 gives 3, 150 gives 3 and 50 gives
            // 50.
            minBatteryLevelUnplugged =
                if (batteryLevel > 100 || batteryLevel < 1) defaultMinBatteryLevelWhileCharging else batteryLevel
        }

        /**
         * @param batteryLevel battery level while the device is charging [1-100]; other values fall back to 3
         */
        fun setMinBatteryLevelWhileCharging(batteryLevel: Int) = apply {
            // Uses the same 1..100 check. For example, 101 gives 3, while 1 and 100 are kept as
            // given.
            minBatteryLevelWhileCharging =
                if (batteryLevel > 100 || batteryLevel < 1) defaultMinBatteryLevelWhileCharging else batteryLevel
        }

        /**
         * Values pass through as stored, and the battery setters are the only range checks. The
         * result is typed as the DrivingEngineConfig interface, so callers cannot see the concrete
         * class.
         */
        fun build(): DrivingEngineConfig {
            return ArityDrivingEngineConfig(
                minSpeed,
                maxSpeed,
                speedLimit,
                stopTripDelayDuration,
                stopTripSpeed,
                minTripDuration,
                minTripDistance,
                maxTripDuration,
                maxTripDistance,
                minBatteryLevelWhileCharging,
                minBatteryLevelUnplugged,
                minSpeedWindow,
            )
        }
    }

    /**
     * These properties are vals with no initializer. The private constructor assigns each of them
     * exactly once, and both public paths end there.
     */
    override val minSpeed: SpeedConverter
    override val maxSpeed: SpeedConverter
    override val speedLimit: SpeedConverter
    override val minTripDuration: TimeConverter
    override val minTripDistance: DistanceConverter
    override val maxTripDuration: TimeConverter
    override val maxTripDistance: DistanceConverter
    override val minBatteryLevelWhileCharging: Int
    override val minBatteryLevelUnplugged: Int
    override val tripStopDelayDuration: TimeConverter
    override val tripStopSpeed: SpeedConverter
    override val minSpeedWindow: TimeConverter

    /**
     * Passes every companion default, so it yields the same values as a Builder whose setters were
     * never called.
     */
    constructor() : this(
        defaultMinSpeed,
        defaultMaxSpeed,
        defaultSpeedLimit,
        defaultTripStopDelayDuration,
        defaultTripStopSpeed,
        defaultMinTripDuration,
        defaultMinTripDistance,
        defaultMaxTripDuration,
        defaultMaxTripDistance,
        defaultMinBatteryLevelWhileCharging,
        defaultMinBatteryLevelUnplugged,
        defaultMinSpeedWindow,
    )
}
