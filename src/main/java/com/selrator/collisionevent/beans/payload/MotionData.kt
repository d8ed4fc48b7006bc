/*
 * Holds motion samples as parallel columns: one float array per axis and two long timestamp
 * arrays, where index i in every array comes from the same sample. The companion create splits an
 * array of MotionSample into these columns in input order. The equals and hashCode methods then
 * treat two payloads as equal when every column matches element by element.
 */
package com.selrator.collisionevent.beans.payload

import com.selrator.collisionevent.beans.samples.MotionSample
import kotlinx.serialization.Serializable

@Serializable
data class MotionData(
    val axisX: FloatArray,
    val axisY: FloatArray,
    val axisZ: FloatArray,
    val sensorTime: LongArray,
    val systemTime: LongArray
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MotionData

        if (!axisX.contentEquals(other.axisX)) return false
        if (!axisY.contentEquals(other.axisY)) return false
        if (!axisZ.contentEquals(other.axisZ)) return false
        if (!sensorTime.contentEquals(other.sensorTime)) return false
        if (!systemTime.contentEquals(other.systemTime)) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the five content hashes with factor 31 in the same field order equals checks, so
        // equal payloads always hash alike.
        var result = axisX.contentHashCode()
        result = 31 * result + axisY.contentHashCode()
        result = 31 * result + axisZ.contentHashCode()
        result = 31 * result + sensorTime.contentHashCode()
        result = 31 * result + systemTime.contentHashCode()
        return result
    }

    companion object {
        /**
         * JvmStatic lets Java call MotionData.create(samples) directly. Each sample appends to all
         * five lists, so the arrays always share one length. An empty input gives five empty
         * arrays.
         */
        @JvmStatic
        fun create(motionData: Array<MotionSample>): MotionData {
            val xAxis: MutableList<Float> = ArrayList()
            val yAxis: MutableList<Float> = ArrayList()
            val zAxis: MutableList<Float> = ArrayList()
            val motionSensorTimestamps: MutableList<Long> = ArrayList()
            val motionSystemTimestamps: MutableList<Long> = ArrayList()
            for (motionSample in motionData) {
                xAxis.add(motionSample.x)
                yAxis.add(motionSample.y)
                zAxis.add(motionSample.z)
                motionSensorTimestamps.add(motionSample.timestamp)
                motionSystemTimestamps.add(motionSample.systemTimestamp)
            }

            // toFloatArray and toLongArray unbox the lists into the primitive arrays the
            // constructor takes.
            val motionPayload = MotionData(
                xAxis.toFloatArray(),
                yAxis.toFloatArray(),
                zAxis.toFloatArray(),
                motionSensorTimestamps.toLongArray(),
                motionSystemTimestamps.toLongArray()
            )
            return motionPayload
        }
    }
}
