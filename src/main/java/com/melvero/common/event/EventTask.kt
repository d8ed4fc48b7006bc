package com.melvero.common.event

/**
 * A task registered with EventManager for a trigger; onEvent runs when the trigger fires.
 */
interface EventTask {
    fun onEvent()
}
