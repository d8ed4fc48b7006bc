/*
 * Visitor with one visit overload per sensor data type; the compile-time type of the argument
 * selects which overload runs.
 */
package com.selrator.coreengine.obfuscated;

public interface SensorDataVisitor {
    void visit (MotionSampleWithMagnitude data);
    void visit (MotionSampleBase data);
    void visit (ThreeAxisSensorData data);
    void visit (GpsSensorData data);
}
