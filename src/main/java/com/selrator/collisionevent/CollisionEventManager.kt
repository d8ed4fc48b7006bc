/*
 * Runs collision detection: it picks a TensorFlow Lite model, builds a sensor-to-model pipeline
 * around it and feeds that pipeline with accelerometer, gyroscope, barometer and location samples.
 * Callers may inject an interpreter, supply model file URIs through setFiles and a JSON
 * configuration through loadConfiguration, then call start and stop. start resolves the
 * configuration and the interpreter first, then builds SensorDataProcessor, DataManager and
 * CollisionEventDetector, which share one configuration. It registers sensor callbacks last. stop
 * tears the same pieces down in reverse.
 */
package com.selrator.collisionevent

import android.content.Context
import com.selrator.collisionevent.configuration.CollisionConfiguration
import com.selrator.commonevent.ICommonEvent
import com.selrator.commonevent.ICommonEventListener
import com.selrator.commonevent.sensor.ICommonEventSensorDataRequestor
import app.detector.CollisionEventDetector
import app.detector.ModelRunner
import eventdata.DataManager
import eventdata.SensorDataProcessor
import kotlinx.serialization.json.JsonElement
import logging.Logger
import app.collision.model.CollisionPayloadBuilder
import app.collision.model.InterpreterFactory
import app.collision.model.ModelFileUtils
import org.tensorflow.lite.Interpreter
import java.net.URI
import kotlin.math.roundToInt

class CollisionEventManager(
    private val context: Context,
    private val dataRequestor: ICommonEventSensorDataRequestor,
    private var listenerCommon: ICommonEventListener
) : ICommonEvent {
    init {
        // This init block runs before the property initializers below it, so it may only touch
        // constructor parameters such as listenerCommon.
        Logger.instance.setListener(listenerCommon)
    }
    private var configuration: CollisionConfiguration? = null
    private var featureExtractor: SensorDataProcessor? = null
    private var interpreterWrapper: ModelRunner? = null
    private var detector: CollisionEventDetector? = null
    private var eventProcessor: DataManager? = null
    private var modelFile: CollisionPayloadBuilder? = null
    private var modelPath: String = ""
    private var interpreter: Interpreter? = null
    private var files: Array<URI> = emptyArray()

    override fun getFiles(): Array<URI> = files

    override fun setFiles(files: Array<URI>) {
        this.files = files
    }

    companion object {
        private const val TAG = "CollisionEventManager"
    }

    constructor(
        context: Context,
        dataRequestor: ICommonEventSensorDataRequestor,
        listenerCommon: ICommonEventListener,
        interpreter: Interpreter? = null
    ) : this(context, dataRequestor, listenerCommon) {
        // The secondary constructor body runs after the primary constructor and every property
        // initializer, so this assignment is not overwritten by the null default. A non-null
        // interpreter here makes initTFLiteComponents skip model file selection.
        this.interpreter = interpreter
    }

    private fun prepareForStart(): Boolean {
        // A configuration missing at start is not fatal: defaults are used. The same happens when
        // loadConfiguration failed to parse its input.
        if (configuration == null) {
            Logger.instance.reportError(
                20002,
                "Configuration not set before start, using default",
                true
            )
            configuration = CollisionConfiguration()
        }
        if (!initTFLiteComponents()) {
            Logger.instance.reportError(
                20006,
                "Error using the provided model file and the default.",
                false
            )
            return false
        }
        // Runs only after initTFLiteComponents succeeded, because the pipeline dereferences
        // interpreterWrapper and modelFile with !!.
        initDetectionPipeline()
        return true
    }

    private fun loadModelFile(uri: URI?): Boolean {
        // Returns false both when no file can be resolved from the URI and when building the
        // interpreter throws. modelPath is updated only after the interpreter was created.
        val modelFile = ModelFileUtils.instance.getFileFromUri(uri) ?: return false

        return try {
            interpreter = InterpreterFactory.instance.createInterpreter(modelFile)
            modelPath = modelFile.canonicalPath
            true
        } catch (e: Exception) {
            Logger.instance.log(
                TAG, "initTFLiteComponents",
                "Failed Tensorflow Model file initialization. URI: $uri. Exception: ${e.localizedMessage}",
            )
            Logger.instance.reportError(
                20004,
                "Failed to load provided model file. URI: $uri. Exception: ${e.localizedMessage}",
                false
            )
            false
        }
    }

    private fun initDetectionPipeline() {
        // The order is required: DataManager and CollisionEventDetector both take the feature
        // extractor, and the detector also takes the event processor.
        featureExtractor = SensorDataProcessor(configuration!!)
        eventProcessor = DataManager(
            interpreterWrapper!!, featureExtractor!!, modelFile!!, listenerCommon, configuration!!
        )
        detector = CollisionEventDetector(featureExtractor!!, eventProcessor!!, configuration!!)
    }

    private fun initTFLiteComponents(): Boolean {
        if (interpreter == null) {
            // Two candidates are computed: one chosen from the supplied files and one local
            // default. Loading fails only when neither yields a usable interpreter.
            val chosenUri = ModelFileUtils.instance.selectModelUri(files)
            val localModelUri = ModelFileUtils.instance.getLocalModelFileUri(context)

            if (chosenUri == null && localModelUri == null
            ) {
                Logger.instance.log(
                    TAG, "initTFLiteComponents",
                    "No valid Tensorflow Lite model files found!"
                )
                return false
            }

            // Try loading the chosen URI, fallback to default if fails
            if (!loadModelFile(chosenUri)) {
                if (!loadModelFile(localModelUri)) {
                    Logger.instance.log(
                        TAG, "initTFLiteComponents",
                        "Failed to load any valid model file."
                    )
                    return false
                }
                // If fallback used, override configuration
                configuration = CollisionConfiguration()
            }
        }

        // Assign Tensorflow handlers
        modelFile = CollisionPayloadBuilder(modelPath)
        // Reached both after a file was loaded and when an interpreter was injected. In the
        // injected case, modelPath keeps whatever value it already held.
        interpreterWrapper = ModelRunner(interpreter!!)
        return true
    }

    private fun registerSensors() {
        // Each period (seconds) is multiplied by 1,000,000 before registration, so a configured
        // 0.02 is requested as 20,000 microseconds.
        val accelSamplePeriod = (configuration!!.accelSamplePeriod * 1000000).roundToInt()
        val gyroSamplePeriod = (configuration!!.gyroSamplePeriod * 1000000).roundToInt()
        val baroSamplePeriod = (configuration!!.baroSamplePeriod * 1000000).roundToInt()
        val locationSamplePeriod = (configuration!!.locationSamplePeriod * 1000000).roundToInt()

        // Sensors are registered only once a feature extractor exists. Each of the four
        // registrations uses a callback obtained from the same extractor.
        featureExtractor?.let {
            dataRequestor.registerForAccelerometerData(
                it.sensorDataCallback(),
                accelSamplePeriod
            )
            dataRequestor.registerForGyroscopeData(
                it.sensorDataCallback(),
                gyroSamplePeriod
            )
            dataRequestor.registerForBarometerData(
                it.sensorDataCallback(),
                baroSamplePeriod
            )
            dataRequestor.registerForLocationData(
                it.sensorDataCallback(),
                locationSamplePeriod
            )
        }
    }

    private fun unregisterSensors() {
        // All four sensors are unregistered unconditionally, whether or not start registered them.
        dataRequestor.unregisterFromAccelerometerData()
        dataRequestor.unregisterFromGyroscopeData()
        dataRequestor.unregisterFromBarometerData()
        dataRequestor.unregisterFromLocationData()
    }

    override fun inProgress(): Boolean {
        // Reports false until start has built a detector.
        return detector?.hasCorroboratedTriggers() ?: false
    }

    override fun loadConfiguration(jsonElement: JsonElement) {
        try {
            // On a parse failure the previous configuration, possibly null, stays in place.
            configuration = CollisionConfiguration.fromJsonElement(jsonElement)
        } catch (e: Exception) {
            Logger.instance.log(
                TAG, "loadConfiguration",
                "Failed to parse configuration. Exception: ${e.message}"
            )
        }
    }

    override fun start() {
        Logger.instance.log(
            TAG, "start",
            if (prepareForStart()) {
                // On success, sensors are registered before the event processor starts listening
                // and the detector starts detection. The log message is chosen from the result of
                // prepareForStart.
                registerSensors()
                eventProcessor!!.startListening()
                detector!!.startDetection()
                "collision detection started"
            } else {
                "collision detection failed to start"
            }
        )
    }

    override fun stop() {
        // The null-safe calls let stop run even if start never built the pipeline.
        detector?.stopDetection()
        eventProcessor?.stopListening()
        unregisterSensors()
        Logger.instance.log(
            TAG, "stop", "collision detection stopped"
        )
    }
}
