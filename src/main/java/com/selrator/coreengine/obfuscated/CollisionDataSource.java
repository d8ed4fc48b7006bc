/*
 * Declares one dispatch method per frame kind (accelerometer, barometer, gyroscope and location),
 * so an implementer receives each sensor stream through its own typed entry point.
 */
package com.selrator.coreengine.obfuscated;

/**
 * The collision engine's frame collector: incoming sensor and location frames are pushed through
 * it into the detector (see ForwardingEventListener).
 */
public interface CollisionDataSource {

    void dispatchAccelerometer(MotionSampleWithMagnitude event);

    void dispatchBarometer(PressureReading event);

    void dispatchGyroscope(ThreeAxisSensorData event);

    void dispatchLocation(GpsSensorData event);
}
