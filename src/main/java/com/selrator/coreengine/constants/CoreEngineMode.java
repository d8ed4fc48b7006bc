/*
 * The constants carry no data, and their declared order fixes their ordinals.
 */
package com.selrator.coreengine.constants;

/**
 * The engine's state: shut down, waiting for a drive, or recording a trip.
 */
public enum CoreEngineMode {
    RECORDING,
    SHUTDOWN,
    IDLE
}
