/*
 * Lists the sensor kinds GPS, SYSTEM and ACCELEROMETER, plus UNKNOWN.
 */
package com.selrator.appex.core.api.driving

enum class SensorType {
    GPS,
    SYSTEM,
    ACCELEROMETER,
    UNKNOWN,
}
