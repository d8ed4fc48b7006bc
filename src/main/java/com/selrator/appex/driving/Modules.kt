package com.selrator.appex.driving

import com.selrator.appex.driving.dem.fetchDrivingEngineModule
import com.selrator.coreengine.constants.CoreEngineMode
import com.selrator.coreengine.driving.CoreEngineManager
import org.koin.core.module.Module

/**
 * Provides a list of Koin modules for driving engine dependency injection.
 * 
 * This list aggregates the base driving module and the driving engine module.
 */
val drivingModules: List<Module> = listOf(fetchDrivingModule(), fetchDrivingEngineModule())

/**
 * Checks if the driving engine is currently enabled and operational.
 * 
 * It verifies the initialization status of the [CoreEngineManager] and ensures 
 * the engine is not in a shutdown state.
 * 
 * @return `true` if the driving engine is active, `false` otherwise.
 */
fun isDrivingEngineEnabled(): Boolean {
    // Any exception from the engine manager is reported as disabled rather than propagated.
    return try {
        CoreEngineManager.getInstance() != null &&
                CoreEngineManager.getInstance().engineMode != CoreEngineMode.SHUTDOWN
    } catch (e: Exception) {
        false
    }
}
