/*
 * Fans sensor and location samples out to registered listeners, with one listener list per sample
 * type. Each sensor type gets a SampleRateGate when its first listener registers, and loses it
 * when its last listener is removed. Its dispatch method forwards a sample only while that gate
 * exists and does not skip the sample's sensor time. Location samples pass through with no gate.
 * Each list is guarded by its own lock during registration and dispatch.
 */
package com.selrator.coreengine.obfuscated;

import java.util.ArrayList;
import java.util.List;

public class DataProcessor {

    private final Logger logger;

    public interface UpdateListener<T> {
        void onUpdate(T update);
    }

    /**
     * Each list also acts as the lock for its own registration and dispatch, so a dispatch in
     * progress blocks registrations of that type until every listener has been called.
     */
    private final List<UpdateListener<MotionSampleWithMagnitude>> accelerometerListeners = new ArrayList<>();
    private final List<UpdateListener<ThreeAxisSensorData>> gyroscopeListeners = new ArrayList<>();
    private final List<UpdateListener<PressureReading>> barometerListeners = new ArrayList<>();
    private final List<UpdateListener<GpsSensorData>> locationListeners = new ArrayList<>();
    private final List<UpdateListener<MotionSampleBase>> sensorListeners = new ArrayList<>();
    /**
     * Each gate exists only while its list has listeners, and its presence is what enables
     * dispatch for that type.
     */
    private SampleRateGate accelerometerThrottle;
    private SampleRateGate gyroscopeThrottle;
    private SampleRateGate barometerThrottle;

    public void registerForAccelerometerUpdates(UpdateListener<MotionSampleWithMagnitude> a) {
        synchronized (accelerometerListeners) {
            accelerometerListeners.add(a);
            // The gate is created only when the list goes from empty to one listener, so later
            // listeners share it. After all listeners are removed, the next registration starts a
            // fresh gate, built with 2E07.
            if (accelerometerListeners.size() == 1) {
                accelerometerThrottle = new SampleRateGate(2E07);
            }
        }
        if (logger != null) {
            logger.logWithLevel(true, "DR", "registerForAccelerometerUpdates", "Listener size : " + accelerometerListeners.size());
        }
    }

    public void registerForBarometerUpdates(UpdateListener<PressureReading> g) {
        synchronized (barometerListeners) {
            barometerListeners.add(g);
            if (barometerListeners.size() == 1) {
                barometerThrottle = new SampleRateGate(2E07);
            }
        }
        if (logger != null) {
            logger.logWithLevel(true, "DR", "registerForBarometerUpdates", "Listener size : " + barometerListeners.size());
        }
    }

    public void registerForGyroscopeUpdates(UpdateListener<ThreeAxisSensorData> g) {
        synchronized (gyroscopeListeners) {
            gyroscopeListeners.add(g);
            if (gyroscopeListeners.size() == 1) {
                gyroscopeThrottle = new SampleRateGate(2E07);
            }
        }
        if (logger != null) {
            logger.logWithLevel(true, "DR", "registerForGyroscopeUpdates", "Listener size : " + gyroscopeListeners.size());
        }
    }

    /**
     * No gate is created for location, so location samples are never rate-limited.
     */
    public void registerForLocationUpdates(UpdateListener<GpsSensorData> l) {
        synchronized (locationListeners) {
            locationListeners.add(l);
        }
        if (logger != null) {
            logger.logWithLevel(true, "DR", "registerForLocationUpdates", "Listener size : " + locationListeners.size());
        }
    }

    public void unregisterFromLocationUpdates(UpdateListener<GpsSensorData> l) {
        synchronized (locationListeners) {
            locationListeners.remove(l);
        }
        if (logger != null) {
            logger.logWithLevel(true, "DR", "unRegisterFromLocationUpdates", "Listener size : " + locationListeners.size());
        }
    }

    public void unregisterFromAccelerometerUpdates(UpdateListener<MotionSampleWithMagnitude> a) {
        synchronized (accelerometerListeners) {
            accelerometerListeners.remove(a);
        }
        // Dropping the gate when the list empties stops dispatch of this type even if samples keep
        // arriving.
        if (accelerometerListeners.size() == 0) {
            accelerometerThrottle = null;
        }
        if (logger != null) {
            logger.logWithLevel(true, "DR", "unregisterFromAccelerometerUpdates", "Listener size :" + accelerometerListeners.size());
        }
    }

    public void unregisterFromBarometerUpdates(UpdateListener<PressureReading> g) {
        synchronized (barometerListeners) {
            barometerListeners.remove(g);
        }
        if (barometerListeners.size() == 0) {
            barometerThrottle = null;
        }
        if (logger != null) {
            logger.logWithLevel(true, "DR", "unregisterFromBarometerUpdates", "Listener size :" + barometerListeners.size());
        }
    }

    public void unregisterFromGyroscopeUpdates(UpdateListener<ThreeAxisSensorData> g) {
        synchronized (gyroscopeListeners) {
            gyroscopeListeners.remove(g);
        }
        if (gyroscopeListeners.size() == 0) {
            gyroscopeThrottle = null;
        }
        if (logger != null) {
            logger.logWithLevel(true, "DR", "unregisterFromGyroscopeUpdates", "Listener size :" + gyroscopeListeners.size());
        }
    }

    /**
     * The gate is checked once per sample, so every listener of this type receives the same
     * samples in registration order. A skipped sample reaches none of them.
     */
    public void dispatchAccelerometer(MotionSampleWithMagnitude a) {
        synchronized (accelerometerListeners) {
            if (accelerometerThrottle != null && a != null) {
                if (!accelerometerThrottle.shouldSkipSample(a.getSensorTime())) {
                    for (UpdateListener<MotionSampleWithMagnitude> listener : accelerometerListeners) {
                        listener.onUpdate(a);
                    }
                }
            }
        }
    }

    public void dispatchBarometer(PressureReading b) {
        synchronized (barometerListeners) {
            if (barometerThrottle != null && b != null) {
                if (!barometerThrottle.shouldSkipSample(b.getSensorTime())) {
                    for (UpdateListener<PressureReading> listener : barometerListeners) {
                        listener.onUpdate(b);
                    }
                }
            }
        }
    }

    public void dispatchGyroscope(ThreeAxisSensorData g) {
        synchronized (gyroscopeListeners) {
            if (gyroscopeThrottle != null && g != null) {
                if (!gyroscopeThrottle.shouldSkipSample(g.getSensorTime())) {
                    for (UpdateListener<ThreeAxisSensorData> listener : gyroscopeListeners) {
                        listener.onUpdate(g);
                    }
                }
            }
        }
    }

    /**
     * Unlike the sensor dispatch methods, this one neither checks for null nor applies a gate, so
     * each listener receives every sample as it arrives, null included.
     */
    public void dispatchLocation(GpsSensorData l) {
        synchronized (locationListeners) {
            for (UpdateListener<GpsSensorData> listener : locationListeners) {
                listener.onUpdate(l);
            }
        }
    }

    /**
     * The logger may be null; every log call in this class checks for that first.
     */
    public DataProcessor(Logger logger) {
        this.logger = logger;
        if (this.logger != null) {
            this.logger.logWithLevel(true, "DR", "Constructor", "Creating new DataProcessor instance.");
        }
    }
}
