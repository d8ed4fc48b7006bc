/*
 * Generic over the reading type, so one listener shape serves SensorEvent, Location and activity
 * results alike.
 */
package com.selrator.sensor.listener;

import com.selrator.sensor.beans.SensorError;

/**
 * Receives the readings of one sensor source, or the error that stopped it.
 */
public interface ISensorListener<T> {
    void onSensorUpdate(T sensorData);

    void onSensorError(SensorError sensorError);
}
