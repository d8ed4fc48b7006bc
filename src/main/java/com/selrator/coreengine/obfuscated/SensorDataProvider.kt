/*
 * Connects a sensor hub to common-event consumers. Callers register ICommonEventSensorReceiver
 * objects and capture intervals through dataRequestor, then start() subscribes four listeners on
 * DataReceiverHub. Each incoming sample is converted to LocationData or SensorData, passed to
 * every receiver in its list, then forwarded to MemsDataManager. Registration should come before
 * start(), because the intervals are read only there. stop() detaches the same listener instances
 * and calls onTripStop on MemsDataManager.
 */
package com.selrator.coreengine.obfuscated

import android.content.Context
import com.selrator.commonevent.beans.LocationData
import com.selrator.commonevent.beans.SensorData
import com.selrator.commonevent.sensor.ICommonEventSensorDataRequestor
import com.selrator.commonevent.sensor.ICommonEventSensorReceiver

internal class SensorDataProvider(
    context: Context,
    private val memsDataManager: MemsDataManager
) {

    private val tag = "CEMS_Provider"
    private val sensorController = DataReceiverHub.getInstance(context)
    /**
     * There is one list per data kind. Registering appends without checking for duplicates, so a
     * receiver added twice is notified twice. Unregistering clears the whole list.
     */
    private val accelerometerReceivers = mutableListOf<ICommonEventSensorReceiver>()
    private val gyroscopeReceivers = mutableListOf<ICommonEventSensorReceiver>()
    private val barometerReceivers = mutableListOf<ICommonEventSensorReceiver>()
    private val locationReceivers = mutableListOf<ICommonEventSensorReceiver>()
    private var locationInterval: Int = 0
    /**
     * Each register call overwrites the interval for its kind, so the last caller's requested
     * interval applies to every receiver of that kind.
     */
    private var accelerometerInterval: Int = 0
    private var barometerInterval: Int = 0
    private var gyroscopeInterval: Int = 0


    fun start() {
        // An interval of 0 means none was requested; fall back to 40000
        barometerInterval = if (barometerInterval == 0) {
            40000
        } else {
            barometerInterval
        }
        accelerometerInterval = if (accelerometerInterval == 0) {
            40000
        } else {
            accelerometerInterval
        }
        gyroscopeInterval = if (gyroscopeInterval == 0) {
            40000
        } else {
            gyroscopeInterval
        }
        // Location is bound without an interval. The other three listeners get the intervals
        // resolved above; for example, if no gyroscope receiver registered, 40000 is passed.
        sensorController.addActivityListenerBinding(locationFlow)
        sensorController.addMotionListenerWithInterval(accelerometerFlow, accelerometerInterval)
        sensorController.addSpeedListenerWithInterval(gyroscopeFlow, gyroscopeInterval)
        sensorController.addTripListenerWithInterval(barometerFlow, barometerInterval)
        // MemsDataManager starts only after all four listeners are attached. stop() mirrors this
        // by calling onTripStop after detaching them.
        memsDataManager.start2()
    }

    fun stop() {
        sensorController.removeMotionListener(accelerometerFlow)
        sensorController.removeSpeedListener(gyroscopeFlow)
        sensorController.removeTripListener(barometerFlow)
        sensorController.removeActivityListenerBinding(locationFlow)
        memsDataManager.onTripStop()
    }

    private fun onLocationEvent(locationSample: LocationSample2?) {
        // A sample with no location is dropped. timeReceived must be non-null, or the !! throws
        // inside the listener callback.
        locationSample?.location?.let { location ->

            val data = LocationData(
                verticalAccuracyMeters = location.verticalAccuracyMeters,
                latitude = location.latitude,
                longitude = location.longitude,
                speedMetersPerSecond = location.speed,
                accuracyMeters = location.accuracy,
                altitudeMeters = location.altitude,
                courseAngle = location.bearing,
                timestampSinceBootNanos = location.elapsedRealtimeNanos,
                timestampMs = locationSample.timeReceived!!,
                gpsTime = location.time
            )

            // Receivers are notified before MemsDataManager gets the same LocationData instance.
            locationReceivers.forEach { receiver ->
                receiver.onLocationUpdate(data)
            }
            memsDataManager.addLocationData(data)
        }
    }

    private fun onAccelerometerEvent(sample: MotionSampleWithMagnitude?) {
        // Null samples are ignored. The last SensorData argument differs per handler: 1 here, 6
        // for barometer and 4 for gyroscope.
        sample?.let { s ->
            val data = SensorData(
                s.getAxisX(),
                s.getAxisY(),
                s.getAxisZ(),
                s.getSensorTime(),
                s.getSystemTimeStamp(),
                1
            )

            accelerometerReceivers.forEach { receiver ->
                receiver.onSensorEvent(data)
            }

            memsDataManager.addAccelerometerData(data)
        }
    }

    private fun onBarometerEvent(sample: PressureReading?) {
        // Pressure goes in the z slot with x and y fixed at 0.0f, so consumers must read the third
        // value.
        sample?.let { s ->
            val data = SensorData(
                0.0f,
                0.0f,
                s.pressure,
                s.sensorTime,
                s.receivedTime,
                6
            )

            barometerReceivers.forEach { receiver ->
                receiver.onSensorEvent(data)
            }

            memsDataManager.addBarometerData(data)
        }
    }

    private fun onGyroscopeEvent(sample: ThreeAxisSensorData?) {
        sample?.let { s ->
            val data = SensorData(
                s.getAxisX(),
                s.getAxisY(),
                s.getAxisZ(),
                s.getSensorTime(),
                s.getSystemTimeStamp(),
                4
            )

            gyroscopeReceivers.forEach { receiver ->
                receiver.onSensorEvent(data)
            }

            memsDataManager.addGyroscopeData(data)
        }
    }


    /**
     * These are held as fields so that stop() passes the same instances that start() registered.
     */
    private val accelerometerFlow =
        SensorListenerManager.SensorUpdateListener<MotionSampleWithMagnitude?> { accelerometerEvent ->
            onAccelerometerEvent(accelerometerEvent)
        }

    private val gyroscopeFlow =
        SensorListenerManager.SensorUpdateListener<ThreeAxisSensorData?> { gyroscopeEvent ->
            onGyroscopeEvent(gyroscopeEvent)
        }

    private val barometerFlow =
        SensorListenerManager.SensorUpdateListener<PressureReading?> { barometerReading ->
            onBarometerEvent(barometerReading)
        }

    /**
     * The listener receives a LocationSample2 whose location may be null.
     */
    private val locationFlow =
        LocationDispatcher.LocationUpdateListener { locationUpdatePair ->
            onLocationEvent(locationUpdatePair)
        }

    /**
     * Registering only stores state, and nothing reaches the hub until start(). Receivers added
     * after start() still get samples, because the handlers read the lists on each event. A new
     * interval only takes effect at the next start().
     */
    val dataRequestor: ICommonEventSensorDataRequestor =
        object : ICommonEventSensorDataRequestor {
            override fun registerForAccelerometerData(
                sensorReceiver: ICommonEventSensorReceiver,
                requestedCaptureInterval: Int
            ) {
                accelerometerInterval = requestedCaptureInterval
                accelerometerReceivers.add(sensorReceiver)
            }

            override fun unregisterFromAccelerometerData() {
                // This removes every accelerometer receiver at once. The interval keeps its last
                // value, and the hub listener stays attached until stop().
                accelerometerReceivers.clear()
            }

            override fun registerForGyroscopeData(
                sensorReceiver: ICommonEventSensorReceiver,
                requestedCaptureInterval: Int
            ) {
                gyroscopeInterval = requestedCaptureInterval
                gyroscopeReceivers.add(sensorReceiver)
            }

            override fun unregisterFromGyroscopeData() {
                gyroscopeReceivers.clear()
            }

            override fun registerForBarometerData(
                sensorReceiver: ICommonEventSensorReceiver,
                requestedCaptureInterval: Int
            ) {
                barometerInterval = requestedCaptureInterval
                barometerReceivers.add(sensorReceiver)
            }

            override fun unregisterFromBarometerData() {
                barometerReceivers.clear()
            }

            override fun registerForLocationData(
                sensorReceiver: ICommonEventSensorReceiver,
                requestedCaptureInterval: Int
            ) {
                locationInterval = requestedCaptureInterval
                locationReceivers.add(sensorReceiver)
            }

            override fun unregisterFromLocationData() {
                locationReceivers.clear()
            }
        }
}
