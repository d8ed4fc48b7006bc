/*
 * Runs a TensorFlow Lite collision model through the interpreter's first signature, turning sensor
 * samples and configuration into named model inputs. A caller uses buildOutputMaps to allocate one
 * buffer per signature output, paired with its data type in MarkerCounts. It then uses buildInputs
 * to build a name-keyed input map from motion, pressure and location arrays. Finally runSignature
 * hands both maps to the interpreter, which writes results into the output buffers. Every method
 * reads signature key index 0, and failures are logged, reported with code 20005 and returned as
 * null or false instead of propagating.
 */
package app.detector

import com.selrator.collisionevent.beans.samples.LocationSample
import com.selrator.collisionevent.beans.samples.MotionSample
import com.selrator.collisionevent.beans.samples.PressureSample
import com.selrator.collisionevent.configuration.CollisionConfiguration
import inference.MarkerCounts
import logging.Logger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayList
import java.util.HashMap
import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.Tensor

/**
 * Keeps no state besides the interpreter; the maps from buildOutputMaps and buildInputs are passed
 * back in by the caller, so one pair of maps can serve several runs.
 */
class ModelRunner(private val interpreter: Interpreter) {

    companion object {
        /**
         * Lists every input name that buildInputs has a branch for; a signature asking for any
         * name outside this set is rejected before any arrays are built.
         */
        private val knownInputNames = setOf(
            "raw_accel_x_component",
            "raw_accel_y_component",
            "raw_accel_z_component",
            "raw_accel_times",
            "raw_gyro_x_component",
            "raw_gyro_y_component",
            "raw_gyro_z_component",
            "raw_gyro_times",
            "raw_baro_pressure",
            "raw_baro_times",
            "event_time",
            "event_speed",
            "raw_gps_accuracy",
            "raw_gps_speeds",
            "raw_gps_lat",
            "raw_gps_lon",
            "raw_gps_altitude",
            "raw_gps_times",
            "min_speed_threshold",
            "payload_sample_percent",
            "payload_upload_threshold",
            "model_names",
            "model_thresholds"
        )
    }

    // Returns true when the model expects inputs that cannot be supplied.
    private fun validateInputNames(
        inputNames: Array<String>
    ): Boolean {
        // All unknown names are gathered before reporting, so one call reports every unsupported
        // input rather than stopping at the first.
        val invalidInputs = ArrayList<String>()
        for (name in inputNames) {
            if (!knownInputNames.contains(name)) {
                invalidInputs.add(name)
            }
        }
        for (invalidInput in invalidInputs) {
            Logger.instance.reportError(20005, "Required input tensor name not provided: \"" + invalidInput + "\"", false)
        }
        return invalidInputs.isNotEmpty()
    }

    /**
     * Logs each input and output tensor's name, rank, element count, data type, shape and shape
     * signature, then the first signature's input and output names; any exception ends the logging
     * quietly so it can never stop runSignature.
     */
    private fun logModelSignature() {
        try {
            val signatureKeys = interpreter.getSignatureKeys()
            // Indexing throws when the model has no signatures; the catch below swallows that.
            val signatureKey = signatureKeys[0]
            val inputCount = interpreter.getInputTensorCount()
            for(i in 0 until inputCount) {
                Logger.instance.log("ML_PRDCTN_MGR","predict",
                    interpreter.getInputTensor(i).name() +
                            " Dim:" + interpreter.getInputTensor(i).numDimensions() +
                            " Elem:" + interpreter.getInputTensor(i).numElements() +
                            " Data:" + interpreter.getInputTensor(i).dataType().name)
                Logger.instance.log("ML_PRDCTN_MGR","predict","Shape: ${interpreter.getInputTensor(i).shape().contentToString()}")
                Logger.instance.log("ML_PRDCTN_MGR","predict","Shape Signature: ${interpreter.getInputTensor(i).shapeSignature().contentToString()}")
            }
            val outputCount = interpreter.getOutputTensorCount()
            for(i in 0 until outputCount) {
                Logger.instance.log("ML_PRDCTN_MGR","predict",
                    interpreter.getOutputTensor(i).name() +
                            " Dim:" + interpreter.getOutputTensor(i).numDimensions() +
                            " Elem:" + interpreter.getOutputTensor(i).numElements() +
                            " Data:" + interpreter.getOutputTensor(i).dataType().name)
                Logger.instance.log("ML_PRDCTN_MGR","predict","Output Shape: ${interpreter.getOutputTensor(i).shape().contentToString()}")
                Logger.instance.log("ML_PRDCTN_MGR","predict","Output Shape Signature: ${interpreter.getOutputTensor(i).shapeSignature().contentToString()}")
            }
            Logger.instance.log("ML_PRDCTN_MGR","predict","Signature Inputs: ${interpreter.getSignatureInputs(signatureKey).contentToString()}")
            Logger.instance.log("ML_PRDCTN_MGR","predict","Signature Outputs: ${interpreter.getSignatureOutputs(signatureKey).contentToString()}")
        } catch (e: Exception) {
            return
        }
    }

    /**
     * Reads the first signature's output names and allocates one empty buffer per output sized to
     * that tensor; returns null when the signature cannot be read, so no partial maps reach
     * runSignature.
     */
    fun buildOutputMaps(): MarkerCounts? {
        val tensorDataTypesMap = HashMap<String, DataType>()
        val tensorBuffersMap = HashMap<String, ByteBuffer>()
        try {
            val signatureKey = interpreter.getSignatureKeys()[0]
            val outputNames = interpreter.getSignatureOutputs(signatureKey)
            for (outputName in outputNames) {
                val tensor: Tensor = interpreter.getOutputTensorFromSignature(outputName, signatureKey)
                // numBytes follows the tensor's current shape, so a float32 output of shape [1, 3]
                // gives a 12-byte buffer.
                val bufferSize: Int = tensor.numBytes()
                val tensorDataType: DataType = tensor.dataType()
                tensorDataTypesMap[outputName] = tensorDataType
                // Native byte order is what TensorFlow Lite expects of ByteBuffer tensor data, so
                // values read back decode correctly.
                val tensorBuffer: ByteBuffer = ByteBuffer.allocate(bufferSize)
                    .order(ByteOrder.nativeOrder())
                tensorBuffersMap[outputName] = tensorBuffer
            }
        } catch (e: Exception) {
            Logger.instance.logWarning("ML_PRDCTN_MGR", "generateOutputMaps","Signature Outputs Exception: ${e.message}")
            Logger.instance.reportError(20005, "Impossible to determine model output tensor signature.", false)
            return null
        }
        return MarkerCounts(tensorDataTypesMap, tensorBuffersMap)
    }

    /**
     * Returns a map holding only the inputs the model's signature names, or null when a name is
     * unsupported or any step throws.
     */
    fun buildInputs(
        accelBuffer: Array<MotionSample>,
        gyroBuffer: Array<MotionSample>,
        barometerBuffer: Array<PressureSample>,
        locationBuffer: Array<LocationSample>,
        eventTime: Long,
        eventSpeed: Float,
        collConfig: CollisionConfiguration
    ): Map<String, Any>? {
        // An empty buffer is replaced by one default sample, so every array input has at least one
        // element; an empty gyroBuffer yields gyro arrays of length 1.
        val accelSamples = if(accelBuffer.isNotEmpty()) accelBuffer else arrayOf(MotionSample.defaultSample())
        val gyroSamples = if(gyroBuffer.isNotEmpty()) gyroBuffer else arrayOf(MotionSample.defaultSample())
        val baroSamples = if(barometerBuffer.isNotEmpty()) barometerBuffer else arrayOf(PressureSample.defaultSample())
        val gpsSamples = if(locationBuffer.isNotEmpty()) locationBuffer else arrayOf(LocationSample.defaultSample())

        // Names and thresholds are filled in modelParameters order, so index i of both arrays
        // describes the same model.
        val modelNames = Array(collConfig.modelParameters.size) { collConfig.modelParameters[it].modelName }
        val modelThresholds = FloatArray(collConfig.modelParameters.size) { collConfig.modelParameters[it].modelThreshold }

        val inputMap = HashMap<String, Any>()
        return try {
            val signatureKey = interpreter.getSignatureKeys()[0]
            val inputNames = interpreter.getSignatureInputs(signatureKey)
            // Validation runs before any input is built, so an unsupported name returns null
            // without allocating arrays.
            if (validateInputNames(inputNames)) {
                Logger.instance.logWarning("ML_PRDCTN_MGR","buildInputs","Failed input tensor validity check!")
                return null
            }
            for (name in inputNames) {
                // Axis values, pressures and GPS fields become FloatArrays, with latitude,
                // longitude and altitude converted through toFloat; timestamps become LongArrays;
                // event time, event speed and the three configuration values are passed as single
                // values.
                val buffer = when(name) {
                    "model_names" -> modelNames
                    "model_thresholds" -> modelThresholds
                    "raw_accel_x_component" -> FloatArray(accelSamples.size) { accelSamples[it].x }
                    "raw_accel_y_component" -> FloatArray(accelSamples.size) { accelSamples[it].y }
                    "raw_accel_z_component" -> FloatArray(accelSamples.size) { accelSamples[it].z }
                    "raw_accel_times" -> LongArray(accelSamples.size) { accelSamples[it].timestamp }
                    "raw_gyro_x_component" -> FloatArray(gyroSamples.size) { gyroSamples[it].x }
                    "raw_gyro_y_component" -> FloatArray(gyroSamples.size) { gyroSamples[it].y }
                    "raw_gyro_z_component" -> FloatArray(gyroSamples.size) { gyroSamples[it].z }
                    "raw_gyro_times" -> LongArray(gyroSamples.size) { gyroSamples[it].timestamp }
                    "raw_baro_pressure" -> FloatArray(baroSamples.size) { baroSamples[it].pressure }
                    "raw_baro_times" -> LongArray(baroSamples.size) { baroSamples[it].timestamp }
                    "event_time" -> eventTime
                    "event_speed" -> eventSpeed
                    "raw_gps_accuracy" -> FloatArray(gpsSamples.size) { gpsSamples[it].horizontalAccuracy }
                    "raw_gps_speeds" -> FloatArray(gpsSamples.size) { gpsSamples[it].speed }
                    "raw_gps_lat" -> FloatArray(gpsSamples.size) { gpsSamples[it].latitude.toFloat() }
                    "raw_gps_lon" -> FloatArray(gpsSamples.size) { gpsSamples[it].longitude.toFloat() }
                    "raw_gps_altitude" -> FloatArray(gpsSamples.size) { gpsSamples[it].altitude.toFloat() }
                    "raw_gps_times" -> LongArray(gpsSamples.size) { gpsSamples[it].timestamp }
                    "min_speed_threshold" -> collConfig.minimumSpeedThresholdMPH
                    "payload_sample_percent" -> collConfig.payloadPercentSample
                    "payload_upload_threshold" -> collConfig.collUploadThreshold
                    else -> {
                        // Reachable only if this when and knownInputNames stop listing the same
                        // names, since validation has already rejected any name outside the set.
                        Logger.instance.logWarning("ML_PRDCTN_MGR", "buildInputs", "Found unknown input: $name")
                        Logger.instance.reportError(20005, "Found unknown input: $name",false)
                        // This returns from buildInputs itself, not just from the when, so no map
                        // is handed back.
                        return null
                    }
                }
                // Known names the signature does not ask for are never added, so the map matches
                // the model's inputs exactly.
                inputMap[name] = buffer
            }
            inputMap
        } catch (e: Exception) {
            // Any exception, including a model without signatures, is turned into a null result
            // after being logged and reported.
            Logger.instance.logWarning("ML_PRDCTN_MGR","buildInputs","Build Inputs Exception: ${e.message}")
            Logger.instance.reportError(20005, "Build Inputs Exception: ${e.message}",false)
            null
        }
    }

    /**
     * Returns true only when inference completed; on false the output buffers must not be trusted
     * as results.
     */
    fun runSignature(inputMap: Map<String, Any>, outputMaps: MarkerCounts): Boolean {
        var ran = false
        // Tensor details are logged before every run, so each inference leaves a record of the
        // model's shapes.
        logModelSignature()
        try {
            val signatureKeys = interpreter.getSignatureKeys()
            val signatureKey = signatureKeys[0]
            @Suppress("UNCHECKED_CAST")
            val outputMap = outputMaps.byteBuffers as Map<String, ByteBuffer>
            @Suppress("UNCHECKED_CAST")
            interpreter.runSignature(inputMap as MutableMap<String, Any>, outputMap as MutableMap<String, Any>, signatureKey)
            // Set only after runSignature returns, so any exception leaves the result false.
            ran = true
        } catch (e: Exception) {
            Logger.instance.logWarning("ML_PRDCTN_MGR","predict","Run Signature Exception: ${e.message}")
            Logger.instance.reportError(20005, "Failed to run the signature for outputs.",false)
        }
        return ran
    }

}
