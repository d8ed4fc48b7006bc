/*
 * Turns the raw output buffers of a TensorFlow Lite model run into Kotlin arrays and exposes four
 * named results. Construction reads the name-to-type and name-to-buffer maps, copies each INT32
 * and FLOAT32 tensor into a name-keyed array, reads the four results from those arrays, and
 * finally logs any unexpected tensor name. Missing or unparsable tensors are logged through Logger
 * and give null.
 */
package com.selrator.collisionevent.beans.samples

import inference.MarkerCounts
import java.nio.FloatBuffer
import java.nio.IntBuffer
import org.tensorflow.lite.DataType
import logging.Logger

class ModelOutputsHelper(outputs: MarkerCounts) {

    private val dataTypes = outputs.dataTypes
    private val byteBuffers = outputs.byteBuffers

    /**
     * Must stay above the public values below, since property initializers run in declaration
     * order and those values read these maps.
     */
    private val integerTensorBuffers = initIntegerTensors()
    private val floatTensorBuffers = initFloatTensors()

    /**
     * Each is null when its tensor is absent, has the other data type, or is empty.
     */
    val eventFlag: Int? = getIntegerScalar(EVENT_FLAG)
    val createPayload: Int? = getIntegerScalar(CREATE_PAYLOAD)
    val modelPredictions: FloatArray? = getFloatArray(MODEL_PREDICTIONS)
    val dataQuality: FloatArray? = getFloatArray(DATA_QUALITY)

    // model output return scenario
    companion object {
        // model output values
        const val FP_MODEL_AND_ONE_COLL_TRIGGER = -2
        const val FP_MODEL_TRIGGER = -3
        const val NO_FP_OR_COLL_TRIGGER = -1
        const val NO_FP_AND_BOTH_COLL_TRIGGER = 1
        const val NO_FP_AND_ONE_COLL_TRIGGER = 0
        const val AMUSEMENT_PARK_FILTER = -5
        const val SKI_RESORT_FILTER = -6
        const val DISTANCE_POST_IMPACT_INDICATION = -7
        const val DECEL_CHECK_FAILED = -8
        const val DATA_QUALITY_ISSUE = -4

        // tensor flow model output tensor names
        const val EVENT_FLAG = "event_flag"
        const val CREATE_PAYLOAD = "create_payload"
        const val MODEL_PREDICTIONS = "model_predictions"
        const val DATA_QUALITY = "data_quality"
        // A name outside this set is only logged; if its type is INT32 or FLOAT32 it is still
        // copied into the maps.
        private val outputTensorKeys = setOf(
            MODEL_PREDICTIONS, EVENT_FLAG, DATA_QUALITY, CREATE_PAYLOAD
        )
    }

    init {
        checkForUnknownOutputTensors(outputs.dataTypes)
    }

    /**
     * Runs after all property initializers, so the four results are already set; it reports one
     * error per unexpected name.
     */
    private fun checkForUnknownOutputTensors(map: Map<String, Any?>) {
        val unknownTensorNames = map.keys.filterNot {
            outputTensorKeys.contains(it)
        }.toList()
        unknownTensorNames.forEach { tensorName ->
            Logger.instance.reportError(
                20007,
                "Unknown output tensor name: \"$tensorName\"",
                true
            )
        }
    }

    private fun initIntegerTensors() =
        dataTypes.filter { it.value == DataType.INT32 }.keys.associateWith { key ->
            val buffer = byteBuffers[key]
            var parsedIntBuffer: IntBuffer? = null
            if (buffer != null) {
                // Rewinding puts the position at zero so the view covers the whole buffer; the
                // view's limit is the byte count divided by four, so a 4-byte buffer gives one
                // int.
                buffer.rewind()
                parsedIntBuffer = buffer.asIntBuffer()
                if (parsedIntBuffer == null) {
                    Logger.instance.reportError(
                        20007,
                        "Unable to parse output Tensor: $key",
                        true
                    )
                }
            } else {
                Logger.instance.reportError(
                    20007,
                    "Unable to parse output Tensor: $key",
                    true
                )
            }
            // A null, empty or failed buffer still leaves its key in the map, with a null value.
            intBufferToArray(parsedIntBuffer)
        }

    private fun initFloatTensors() =
        dataTypes.filter { it.value == DataType.FLOAT32 }.keys.associateWith { key ->
            val buffer = byteBuffers[key]
            var parsedFloatBuffer: FloatBuffer? = null
            if (buffer != null) {
                buffer.rewind()
                parsedFloatBuffer = buffer.asFloatBuffer()
            }
            if (parsedFloatBuffer == null) {
                Logger.instance.reportError(
                    20007,
                    "Unable to parse output Tensor: $key",
                    true
                )
            }
            floatBufferToArray(parsedFloatBuffer)
        }

    /**
     * A null or zero-length view returns null rather than an empty array; a copy exception is
     * logged and also returns null.
     */
    private fun floatBufferToArray(floatBuffer: FloatBuffer?): FloatArray? {
        var floatArray: FloatArray? = null
        if (floatBuffer != null && floatBuffer.limit() != 0) {
            val limit = floatBuffer.limit()
            val tempBuffer = FloatArray(limit)
            if (limit != 0) {
                try {
                    // Reads limit floats from position zero of the fresh view, so the array is
                    // filled exactly.
                    floatBuffer[tempBuffer]
                    floatArray = tempBuffer
                } catch (e: Exception) {
                    Logger.instance.reportError(
                        20007,
                        "Unable to copy FloatBuffer to FloatArray. Exception: " + e.localizedMessage,
                        true
                    )
                }
            }
        }
        return floatArray
    }

    /**
     * Integer counterpart of floatBufferToArray, with the same null and empty handling.
     */
    private fun intBufferToArray(intBuffer: IntBuffer?): IntArray? {
        var intArray: IntArray? = null
        if (intBuffer != null && intBuffer.limit() != 0) {
            val limit = intBuffer.limit()
            val tempBuffer = IntArray(limit)
            if (limit != 0) {
                try {
                    intBuffer[tempBuffer]
                    intArray = tempBuffer
                } catch (e: Exception) {
                    Logger.instance.reportError(
                        20007,
                        "Unable to copy FloatBuffer to FloatArray. Exception: " + e.localizedMessage,
                        true
                    )
                }
            }
        }
        return intArray
    }

    /**
     * Keeps only element 0; for example, an INT32 tensor holding [1] gives 1, while an empty or
     * missing one gives null.
     */
    private fun getIntegerScalar(key: String) = getIntegerArray(key)?.firstOrNull()

    /**
     * Logs both when the key is absent and when its entry is null; an INT32 tensor is never found
     * here.
     */
    private fun getFloatArray(key: String): FloatArray? {
        val floatArray = floatTensorBuffers[key]
        if (null == floatArray) {
            Logger.instance.reportError(
                20007,
                "No Float Output Tensor found for key: $key", true
            )
        }
        return floatArray
    }

    private fun getIntegerArray(key: String): IntArray? {
        val intArray = integerTensorBuffers[key]
        if (null == intArray) {
            Logger.instance.reportError(
                20007,
                "No Integer Output Tensor found for key: $key", true
            )
        }
        return intArray
    }
}
