/*
 * Holds barometer readings as three parallel, index-aligned columns: pressure values, sensor
 * timestamps and system timestamps. The companion create flattens an array of PressureSample into
 * these columns in input order. The equals and hashCode methods compare and hash the arrays by
 * content, so two payloads built from the same readings are equal.
 */
package com.selrator.collisionevent.beans.payload

import com.selrator.collisionevent.beans.samples.PressureSample
import kotlinx.serialization.Serializable

@Serializable
data class PressureData(
    val pressure: FloatArray,
    val sensorTime: LongArray,
    val systemTime: LongArray
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PressureData

        if (!pressure.contentEquals(other.pressure)) return false
        if (!sensorTime.contentEquals(other.sensorTime)) return false
        if (!systemTime.contentEquals(other.systemTime)) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash follows the same field order as equals: pressure, then sensorTime, then
        // systemTime, multiplying by 31 at each step.
        var result = pressure.contentHashCode()
        result = 31 * result + sensorTime.contentHashCode()
        result = 31 * result + systemTime.contentHashCode()
        return result
    }

    companion object {
        /**
         * Each sample appends to all three lists, so the arrays come out equal in length. An empty
         * input yields three empty columns.
         */
        @JvmStatic
        fun create(baroData: Array<PressureSample>): PressureData {
            val pressureAxis: MutableList<Float> = ArrayList()
            val pressureSensorTimestamps: MutableList<Long> = ArrayList()
            val pressureSystemTimestamps: MutableList<Long> = ArrayList()
            for (pressureSample in baroData) {
                pressureAxis.add(pressureSample.pressure)
                pressureSensorTimestamps.add(pressureSample.timestamp)
                pressureSystemTimestamps.add(pressureSample.systemTimestamp)
            }
            val pressurePayload: PressureData
            pressurePayload = PressureData(
                pressureAxis.toFloatArray(),
                pressureSensorTimestamps.toLongArray(),
                pressureSystemTimestamps.toLongArray()
            )
            return pressurePayload
        }
    }
}
