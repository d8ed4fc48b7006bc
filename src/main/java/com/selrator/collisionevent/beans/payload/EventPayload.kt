/*
 * Holds one detected event, with its start and end coordinates and times, scores and nested sensor
 * and model data, and converts it to and from JSON with kotlinx.serialization. locationData and
 * triggerData are read and written under the JSON keys "gpsData" and "eventTrigger". The encoders
 * build a new Json configuration on each call.
 */
package com.selrator.collisionevent.beans.payload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement

@Serializable
data class EventPayload (
    val startLatitude: Double,
    val startLongitude: Double,
    val endLatitude: Double,
    val endLongitude: Double,
    val startTime: Long,
    val endTime: Long,
    val confidence: Float,
    val sampleSpeed: Float,
    val speedChange: Float,
    val schemaVersion: String,
    val modelObjectInfo: ModelObjectInfo,
    val accelData: MotionData,
    val gyroData: MotionData,
    val baroData: PressureData,
    @SerialName("gpsData") val locationData: LocationData,
    @SerialName("eventTrigger") val triggerData: TriggerData,
    val modelDetails: Array<ModelDetail>,
    val dataQuality: FloatArray,
){
    /**
     * Method to serialize object into string following JSON format
     */
    fun toJson(): String {
        return Json {
            encodeDefaults = true
            ignoreUnknownKeys = true
        }.encodeToString(this)
    }

    /**
     * Produces the same content as toJson, but as a JsonElement tree, so it can be placed inside a
     * larger JSON object without parsing a string again.
     */
    fun toJsonElement(): JsonElement {
        return Json {
            encodeDefaults = true
            ignoreUnknownKeys = true
        }.encodeToJsonElement(this)
    }

    // Only the nested objects and arrays take part in equality; dataQuality is compared by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        // Smart cast; the javaClass check above ensures that other is an EventPayload.
        other as EventPayload

        if (modelObjectInfo != other.modelObjectInfo) return false
        if (accelData != other.accelData) return false
        if (gyroData != other.gyroData) return false
        if (baroData != other.baroData) return false
        if (locationData != other.locationData) return false
        if (triggerData != other.triggerData) return false
        // Arrays use identity equality by default, so contentEquals compares the elements in
        // order.
        if (!modelDetails.contentEquals(other.modelDetails)) return false
        if (dataQuality != other.dataQuality) return false

        return true
    }

    /**
     * Combines the same fields that equals checks, multiplying by 31 at each step, so equal
     * payloads give equal hashes; dataQuality.hashCode is identity-based, matching its reference
     * comparison in equals.
     */
    override fun hashCode(): Int {
        var result = modelObjectInfo.hashCode()
        result = 31 * result + accelData.hashCode()
        result = 31 * result + gyroData.hashCode()
        result = 31 * result + baroData.hashCode()
        result = 31 * result + locationData.hashCode()
        result = 31 * result + triggerData.hashCode()
        result = 31 * result + modelDetails.contentHashCode()
        result = 31 * result + dataQuality.hashCode()
        return result
    }

    companion object {
        /**
         * Method to deserialize string into object of this class
         */
        @JvmStatic
        fun fromJson(configJson: String): EventPayload {
            // Extra keys in the input are skipped, but a missing required key or a mistyped value
            // makes decoding throw a SerializationException.
            return Json { ignoreUnknownKeys = true }
                .decodeFromString<EventPayload>(configJson)
        }
    }
}
