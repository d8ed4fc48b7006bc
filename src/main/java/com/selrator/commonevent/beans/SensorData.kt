/*
 * One three-axis sensor reading with its sensor and receipt timestamps; it is not marked
 * serializable.
 */
package com.selrator.commonevent.beans

data class SensorData(
    val xAxis: Float,
    val yAxis: Float,
    val zAxis: Float,
    val sensorTime: Long,
    val timeReceived: Long,
    val sensorType: Int
)
