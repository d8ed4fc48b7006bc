/*
 * Decoding goes through the shared JsonOptionsC instance, and the constructor defaults fill any
 * key the JSON leaves out. A list sent for modelParameters replaces the one-element default list
 * rather than adding to it, and an absent decelerationParameters becomes DecelerationParameters().
 * With the defaults, a 0.02 s accelerometer period gives 50 samples a second, so a 20 s sensor
 * window holds about 1000 samples, well above the 100-point minimum. The minimum speed gate and
 * the data-collection speed both default to 15 mph.
 */
package com.selrator.collisionevent.configuration

import com.selrator.coreengine.obfuscated.JsonOptionsC
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Tuning of the model-based collision detection ("crashDetectionAMD"): sampling periods, the
 * sensor and location windows around an impact, speed gates and the models to run. Every value
 * has a default, so the remote configuration may send any subset. Times are in seconds, speeds in
 * mph, sample periods in seconds (CollisionEventManager.registerSensors turns them into the
 * microseconds the sensor readers take).
 */
@Serializable
data class CollisionConfiguration(
    val accelSamplePeriod: Float = 0.02f,
    val gyroSamplePeriod: Float = 0.02f,
    val baroSamplePeriod: Float = 0.02f,
    val locationSamplePeriod: Float = 1f,
    val sensorSampleHistoryDurationSeconds: Float = 30f,
    val sensorWindowDurationSeconds: Float = 20f,
    val sensorWindowStrideLengthSeconds: Float = 1f,
    val minimumPointsInSensorWindow: Int = 100,
    val postEventSensorWindowDurationSeconds: Float = 10f,
    val postEventPayloadWindowDurationSeconds: Float = 10f,
    val locationWindowDurationSeconds: Float = 20f,
    val locationWindowLookBackPeriodSeconds: Int = 10,
    val locationWindowLookForwardPeriodSeconds: Float = 10f,
    val minimumPointsInDecelerationWindow: Int = 2,
    val accelerationMagnitudeThresholdGs: Float = 1.5f,
    val dataCollectionSpeedMPH: Float = 15f,
    val minimumSpeedThresholdMPH: Float = 15f,
    val maximumSpeedThresholdMPH: Float = 100f,
    val maximumSimultaneousEvents: Int = 1,
    val payloadPercentSample: Float = 0f,
    val collUploadThreshold: Float = 0.830f,
    val decelerationParameters: DecelerationParameters = DecelerationParameters(),
    val modelParameters: List<ModelParameters> = listOf(ModelParameters())
) {
    /**
     * Only the decoding helper lives here. The defaults sit in the constructor, so decoding and
     * direct construction give the same values for anything left out.
     */
    companion object {
        /**
         * Reads the event's configuration; a value that doesn't decode throws, and the caller
         * keeps its previous configuration.
         */
        fun fromJsonElement(jsonElement: JsonElement): CollisionConfiguration =
            JsonOptionsC.shared.decodeFromJsonElement(jsonElement)
    }
}
