package com.selrator.coreengine.obfuscated;

/**
 * Bean class to hold a single sensor reading
 *
 */
public class SensorReading {

    private long sensorTime;
    private int  sensorType;
    private float[] axisValues;
    private float value;
    private long timestamp;

    /**
     * Method to instantiate SensorReading object
     *
     * @param sensorType The sensor type, one of the DEKSensorType values.
     * @param axisValue  The values reported by the sensor.
     * @param sensorTime Sensor time of the reading; must be positive.
     * @param timestamp  Wall-clock time of the reading in milliseconds
     * @throws IllegalArgumentException if axisValue is null, sensorTime is zero or negative,
     *                                  or sensorType is not supported.
     */
    public SensorReading(int sensorType, float[] axisValue, long sensorTime, long timestamp) {
        if (axisValue == null){
            throw new IllegalArgumentException("axisValues cannot be null");
        }
        // sensorTime must be strictly positive. 1 is accepted, 0 is rejected.
        if (sensorTime == 0 || sensorTime < 0) {
            throw new IllegalArgumentException("sensorTime cannot be zero or negative");
        }
        //Check if the valid SensorType value has been provided
        if (sensorType != 1 &&
                sensorType != 4 &&
                sensorType != 3 &&
                sensorType != 5 &&
                sensorType != 2 &&
                sensorType != 6 &&
                sensorType != 6) {
            // Only types 1 to 6 are accepted.
            throw new IllegalArgumentException("sensorType must be any of the DEKSensorType");
        }

        // Sensor type 6 also keeps its first axis value on its own
        if (sensorType == 6) {
            // Type 6 needs at least one axis value. For other types value stays 0.
            this.value = axisValue[0];
        }

        this.sensorTime = sensorTime;
        this.sensorType = sensorType;
        // The array is stored as passed and not copied, so later changes by the caller show
        // through getAxisValues.
        this.axisValues = axisValue;
        this.timestamp = timestamp;
    }

    private SensorReading() {
    }

    /**
     * Gets the values collected by the sensor.
     *
     * @return float array
     */
    public float[] getAxisValues() {
        return axisValues;
    }

    /**
     * Gets the first axis value stored for sensor type 6.
     *
     * @return float value
     */
    public float getValue() {
        return value;
    }

    /**
     * Gets the sensor time of the reading.
     *
     * @return long value
     */
    public long getSensorTime() {
        return sensorTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Reads three axis values, so the array must hold at least three elements.
        return getSensorTime() + "," + getAxisValues()[0] + "," + getAxisValues()[1] + ","
                + getAxisValues()[2] + "," + DebugLog.formatTimeW3C(getTimestamp(),"yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
    }
}
