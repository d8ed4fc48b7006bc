/*
 * Nothing flows until the receiver returned by sensorDataCallback is called with readings. Each
 * reading becomes one sample object, which goes to every matching listener and then to every
 * matching consumer, in registration order. Registration is kept in copy-on-write lists, so
 * listeners and consumers can be added or removed while a reading is being delivered.
 */
package eventdata

import android.hardware.Sensor
import com.selrator.collisionevent.beans.samples.LocationSample
import com.selrator.collisionevent.beans.samples.MotionSample
import com.selrator.collisionevent.beans.samples.PressureSample
import com.selrator.collisionevent.configuration.CollisionConfiguration
import com.selrator.commonevent.beans.LocationData
import com.selrator.commonevent.beans.SensorData
import com.selrator.commonevent.sensor.ICommonEventSensorReceiver
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Turns the engine's readings into the model's samples and hands each one to the registered
 * listeners (the data manager's buffers) and consumers (the trigger detector). Accelerometer,
 * gyroscope and barometer readings are told apart by their Android sensor type; the barometer's
 * pressure is carried in the third axis. Location speed is converted from m/s to mph, the unit of
 * the configuration's speed thresholds.
 */
class SensorDataProcessor(private val config: CollisionConfiguration) {

    /**
     * Each delivery iterates a snapshot, so an add or remove during a forEach takes effect from
     * the next reading and does not throw. Duplicates are kept, so a listener added twice receives
     * every sample twice.
     */
    private val accelListeners = CopyOnWriteArrayList<SensorConsumer<MotionSample>>()
    private val gyroListeners = CopyOnWriteArrayList<SensorConsumer<MotionSample>>()
    private val baroListeners = CopyOnWriteArrayList<SensorConsumer<PressureSample>>()
    private val locationListeners = CopyOnWriteArrayList<SensorConsumer<LocationSample>>()

    /**
     * Only accelerometer and location readings reach consumers; gyroscope and barometer readings
     * go to listeners alone.
     */
    private val accelConsumers = CopyOnWriteArrayList<SensorConsumer<MotionSample>>()
    private val locationConsumers = CopyOnWriteArrayList<SensorConsumer<LocationSample>>()

    /**
     * Callbacks run on whatever thread calls them, and every listener runs inline on that thread,
     * so one slow listener delays all the others.
     */
    private val receiver = object : ICommonEventSensorReceiver {
        override fun onSensorEvent(data: SensorData) {
            // A reading of any other sensor type matches no branch and is dropped without notice.
            when (data.sensorType) {
                Sensor.TYPE_ACCELEROMETER -> {
                    val sample = MotionSample(data.xAxis, data.yAxis, data.zAxis, data.sensorTime, data.timeReceived)
                    accelListeners.forEach { it.accept(sample) }
                    // Consumers run after every listener has taken the same sample object.
                    accelConsumers.forEach { it.accept(sample) }
                }
                Sensor.TYPE_GYROSCOPE -> {
                    val sample = MotionSample(data.xAxis, data.yAxis, data.zAxis, data.sensorTime, data.timeReceived)
                    gyroListeners.forEach { it.accept(sample) }
                }
                Sensor.TYPE_PRESSURE -> {
                    // Only zAxis is read; the x and y values are ignored for pressure.
                    val sample = PressureSample(data.zAxis, data.sensorTime, data.timeReceived)
                    baroListeners.forEach { it.accept(sample) }
                }
            }
        }

        override fun onLocationUpdate(data: LocationData) {
            // Example: a speed of 10 m/s becomes 10 × 2.23694 = 22.3694 mph; the other fields pass
            // through unchanged.
            val sample = LocationSample(
                data.latitude,
                data.longitude,
                data.speedMetersPerSecond * METERS_PER_SECOND_TO_MPH,
                data.accuracyMeters,
                data.verticalAccuracyMeters,
                data.altitudeMeters,
                data.courseAngle,
                data.gpsTime,
                data.timestampSinceBootNanos,
                data.timestampMs
            )
            // Listeners take the sample before consumers, as for the accelerometer.
            locationListeners.forEach { it.accept(sample) }
            locationConsumers.forEach { it.accept(sample) }
        }
    }

    /**
     * Returns the same receiver object on every call.
     */
    fun sensorDataCallback(): ICommonEventSensorReceiver = receiver

    /**
     * Each remove drops one occurrence; removing a listener that was never added does nothing.
     */
    fun addAccelListener(listener: SensorConsumer<MotionSample>) { accelListeners.add(listener) }
    fun removeAccelListener(listener: SensorConsumer<MotionSample>) { accelListeners.remove(listener) }
    fun addGyroListener(listener: SensorConsumer<MotionSample>) { gyroListeners.add(listener) }
    fun removeGyroListener(listener: SensorConsumer<MotionSample>) { gyroListeners.remove(listener) }
    fun addBaroListener(listener: SensorConsumer<PressureSample>) { baroListeners.add(listener) }
    fun removeBaroListener(listener: SensorConsumer<PressureSample>) { baroListeners.remove(listener) }
    fun addLocationListener(listener: SensorConsumer<LocationSample>) { locationListeners.add(listener) }
    fun removeLocationListener(listener: SensorConsumer<LocationSample>) { locationListeners.remove(listener) }

    fun registerAccelConsumer(consumer: SensorConsumer<MotionSample>) { accelConsumers.add(consumer) }
    fun unregisterAccelConsumer(consumer: SensorConsumer<MotionSample>) { accelConsumers.remove(consumer) }
    fun registerLocationConsumer(consumer: SensorConsumer<LocationSample>) { locationConsumers.add(consumer) }
    fun unregisterLocationConsumer(consumer: SensorConsumer<LocationSample>) { locationConsumers.remove(consumer) }

    companion object {
        /**
         * 1 m/s is 2.23694 mph, so 25 m/s gives about 55.92 mph.
         */
        private const val METERS_PER_SECOND_TO_MPH = 2.23694f
    }
}
