/*
 * Builds the single EventPayload that describes one detected collision. buildEventPayload copies
 * the event's time, position and speed fields unchanged and attaches the recorded sensor windows
 * and the trigger as given. It derives two parts: the model's name, from the file path given to
 * the constructor, and a list that pairs each configured model with its prediction. One builder
 * can serve any number of events for the same model file.
 */
package app.collision.model

import com.selrator.collisionevent.beans.payload.EventPayload
import com.selrator.collisionevent.beans.payload.LocationData
import com.selrator.collisionevent.beans.payload.ModelDetail
import com.selrator.collisionevent.beans.payload.ModelObjectInfo
import com.selrator.collisionevent.beans.payload.MotionData
import com.selrator.collisionevent.beans.payload.PressureData
import com.selrator.collisionevent.beans.payload.TriggerData
import com.selrator.collisionevent.beans.samples.ModelOutputsHelper
import com.selrator.collisionevent.configuration.CollisionConfiguration
import com.selrator.commonevent.beans.EventInfo
import java.io.File

/**
 * Assembles a collision's event payload from the detected event, the recorded sensor windows, the
 * trigger and the model's outputs. The model is named by its file (without extension); each
 * configured model is paired with its prediction, in order.
 */
class CollisionPayloadBuilder(private val modelPath: String) {

    fun buildEventPayload(
        eventInfo: EventInfo,
        accelData: MotionData,
        gyroData: MotionData,
        baroData: PressureData,
        locationData: LocationData,
        triggerData: TriggerData,
        modelOutputs: ModelOutputsHelper,
        config: CollisionConfiguration
    ): EventPayload {
        // A null prediction array is treated as empty, which gives no model details rather than
        // failing.
        val predictions = modelOutputs.modelPredictions ?: FloatArray(0)
        // Pairs are formed by position and cut to the shorter list. With three configured models
        // and two predictions, only the first two models appear; with one model and two
        // predictions, the extra prediction is dropped.
        val modelDetails = config.modelParameters
            .take(predictions.size)
            .mapIndexed { i, parameters -> ModelDetail(parameters.modelName, predictions[i]) }
            .toTypedArray()
        return EventPayload(
            startLatitude = eventInfo.startLatitude,
            startLongitude = eventInfo.startLongitude,
            endLatitude = eventInfo.endLatitude,
            endLongitude = eventInfo.endLongitude,
            startTime = eventInfo.startTime,
            endTime = eventInfo.endTime,
            confidence = eventInfo.confidence,
            sampleSpeed = eventInfo.sampleSpeed,
            speedChange = eventInfo.speedChange,
            schemaVersion = SCHEMA_VERSION,
            modelObjectInfo = ModelObjectInfo(File(modelPath).nameWithoutExtension, config),
            accelData = accelData,
            gyroData = gyroData,
            baroData = baroData,
            locationData = locationData,
            triggerData = triggerData,
            modelDetails = modelDetails,
            dataQuality = modelOutputs.dataQuality ?: FloatArray(0)
        )
    }

    companion object {
        private const val SCHEMA_VERSION = "1.0"
    }
}
