package com.ixtaren.api.types

import com.google.android.gms.location.Priority

/**
 * How precisely, and at what battery cost, the SDK asks for a location; systemValue is the Play
 * services priority.
 */
enum class LocationPriority(val systemValue: Int) {
    LOW_POWER(Priority.PRIORITY_LOW_POWER)
}
