/*
 * Maps core engine modes onto the driving status exposed by the API, so callers only see SHUTDOWN,
 * IDLE, DRIVING or UNKNOWN.
 */
@file:JvmName("DrivingEngineStatus_ExtKt")

package com.selrator.appex.driving.extension

import com.selrator.appex.core.api.driving.DrivingEngineStatus
import com.selrator.coreengine.constants.CoreEngineMode

fun DrivingEngineStatus.Companion.fromEnum(state: CoreEngineMode): DrivingEngineStatus = when(state) {
    CoreEngineMode.SHUTDOWN -> DrivingEngineStatus.SHUTDOWN
    CoreEngineMode.IDLE -> DrivingEngineStatus.IDLE
    // A recording engine counts as driving, and any other mode becomes UNKNOWN.
    CoreEngineMode.RECORDING -> DrivingEngineStatus.DRIVING
    else -> DrivingEngineStatus.UNKNOWN
}
