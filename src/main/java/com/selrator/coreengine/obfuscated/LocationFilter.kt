/*
 * Passes a sample only once at least delayInNanoSec has elapsed since the last passed sample.
 */
package com.selrator.coreengine.obfuscated

internal class SampleRateGate(private val delayInNanoSec: Double?) {
    private var lastSensorTime = 0L

    fun shouldSkipSample(sensorTime: Long?): Boolean {
        // A null delay or null time always skips.
        if (delayInNanoSec != null
            && sensorTime != null
            && sensorTime - lastSensorTime >= delayInNanoSec
        ) {
            lastSensorTime = sensorTime
            return false
        }
        return true
    }
}
