/*
 * The unregister calls take no receiver, so they name a sensor, not a receiver. The interval is an
 * Int, so a nanosecond interval can be at most 2,147,483,647 ns, about 2.1 s.
 */
package com.selrator.commonevent.sensor

/**
 * How a common event asks the engine for sensor streams: one receiver per sensor with the
 * capture interval it wants (ns); unregistering stops that stream.
 */
interface ICommonEventSensorDataRequestor {
    fun registerForAccelerometerData(sensorReceiver: ICommonEventSensorReceiver, requestedCaptureInterval: Int)

    fun unregisterFromAccelerometerData()

    fun registerForGyroscopeData(sensorReceiver: ICommonEventSensorReceiver, requestedCaptureInterval: Int)

    fun unregisterFromGyroscopeData()

    fun registerForBarometerData(sensorReceiver: ICommonEventSensorReceiver, requestedCaptureInterval: Int)

    fun unregisterFromBarometerData()

    fun registerForLocationData(sensorReceiver: ICommonEventSensorReceiver, requestedCaptureInterval: Int)

    fun unregisterFromLocationData()
}
