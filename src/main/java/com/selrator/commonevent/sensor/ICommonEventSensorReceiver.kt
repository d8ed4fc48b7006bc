/*
 * Sensor readings and location fixes arrive through separate callbacks with separate bean types,
 * SensorData and LocationData.
 */
package com.selrator.commonevent.sensor

import com.selrator.commonevent.beans.LocationData
import com.selrator.commonevent.beans.SensorData

/**
 * Receives the engine's sensor readings and location fixes for a common event.
 */
interface ICommonEventSensorReceiver {
    fun onSensorEvent(data: SensorData)

    fun onLocationUpdate(data: LocationData)
}
