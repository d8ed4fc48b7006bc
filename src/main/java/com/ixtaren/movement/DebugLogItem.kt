package com.ixtaren.movement

/**
 * One entry of the SDK's debug log as the debug screen lists it: when, at which level, the notes,
 * and the motion state, trigger ("stop"/"exit") and location it was written with.
 */
class DebugLogItem(
    val timestamp: Long,
    val level: LogLevel,
    val notes: String?,
    val motion: String?,
    val trigger: String?,
    val location: String?
)
