package com.selrator.appex.core.api.driving

private const val ENGINE_MODE_UNKNOWN = -1

private const val ENGINE_MODE_IDLE = 0

private const val ENGINE_MODE_DRIVING = 1

private const val ENGINE_MODE_SUSPENDED = 2

private const val ENGINE_MODE_SHUTDOWN = 3

/**
 * The ids are internal, while fromInt is public. fromInt(s.drivingEngineStatusId) returns s for
 * every entry, because UNKNOWN's -1 falls through to else.
 */
enum class DrivingEngineStatus(internal val drivingEngineStatusId: Int) {
    /**
     * Could not calculate driving engine status.
     */
    UNKNOWN(ENGINE_MODE_UNKNOWN),

    /**
     * Driving engine is not recording a trip.
     */
    IDLE(ENGINE_MODE_IDLE),

    /**
     *  Driving engine has found a drive and is recording a trip.
     */
    DRIVING(ENGINE_MODE_DRIVING),

    /**
     * Driving engine is in sleep mode. In this mode driving engine is able to monitor motion events,
     * but did not start the GPS engine.
     */
    SHUTDOWN(ENGINE_MODE_SHUTDOWN);

    companion object {
        /**
         * Null, -1, 2 (ENGINE_MODE_SUSPENDED, which no entry carries) and any other unlisted value
         * all return UNKNOWN. For example, fromInt(2) == UNKNOWN and fromInt(null) == UNKNOWN.
         */
        fun fromInt(driveEngineStatus : Int?): DrivingEngineStatus {
            return when (driveEngineStatus) {
                ENGINE_MODE_IDLE -> IDLE
                ENGINE_MODE_DRIVING -> DRIVING
                ENGINE_MODE_SHUTDOWN -> SHUTDOWN
                else -> UNKNOWN
            }
        }
    }
}
