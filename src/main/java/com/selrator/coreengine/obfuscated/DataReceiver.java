/*
 * Fans incoming sensor samples out to registered listeners, one list per stream. Each of the three
 * motion streams has its own SampleRateGate, which can drop a sample based on its sensor time
 * before any listener sees it. The location stream has no gate. Instead, each fix is first passed
 * to GpsPointProcessor.populatePoint together with the previous fix's latitude, longitude and
 * accuracy, and the receiver then remembers this fix for the next one. Delivery iterates each list
 * while holding that list's lock, and location registration and removal take the same lock.
 */
package com.selrator.coreengine.obfuscated;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataReceiver {
    /**
     * Receives the receiver's own debug messages, tagged "D_REC"; the constructor calls it
     * immediately, so it must not be null.
     */
    private final KernelCallbacks logger;
    /**
     * Rate gate for the magnitude stream; while it is null, dispatchMotionMagnitude delivers
     * nothing.
     */
    private SampleRateGate uFilter;
    private SampleRateGate wFilter;
    private SampleRateGate xFilter;
    private final List<Listener<GpsSensorData>> locationListeners = new ArrayList<>();
    private final List<Listener<MotionSampleWithMagnitude>> uListeners = new ArrayList<>();
    private final List<Listener<MotionSampleBase>> wListeners = new ArrayList<>();
    private final List<Listener<ThreeAxisSensorData>> xListeners = new ArrayList<>();
    /**
     * Coordinates and accuracy of the last delivered fix, passed to populatePoint with the next
     * one; they are 0 before the first fix and after the last location listener is removed.
     */
    private double lastLatitude = 0.0d;
    private double lastLongitude = 0.0d;
    private float lastAccuracy = 0.0f;

    public interface Listener<T> {
        void onData(T data);
    }

    public void dispatchMotionMagnitude(MotionSampleWithMagnitude event) {
        SampleRateGate locationFilter;
        // The size check runs outside the lock as a cheap early exit. A sample is dropped when
        // there are no listeners, the event is null, no gate is set, or the gate rejects its
        // sensor time.
        if (this.uListeners.size() == 0 || event == null || (locationFilter = this.uFilter) == null || locationFilter.shouldSkipSample(event.getSensorTime())) {
            return;
        }
        // Listeners run on the dispatching thread while the lock is held, so a slow listener
        // delays the others.
        synchronized (this.uListeners) {
            Iterator<Listener<MotionSampleWithMagnitude>> it = this.uListeners.iterator();
            while (it.hasNext()) {
                it.next().onData(event);
            }
        }
    }

    public void dispatchMotionSample(MotionSampleBase event) {
        SampleRateGate locationFilter;
        if (this.wListeners.size() == 0 || event == null || (locationFilter = this.wFilter) == null || locationFilter.shouldSkipSample(event.getSensorTime())) {
            return;
        }
        synchronized (this.wListeners) {
            Iterator<Listener<MotionSampleBase>> it = this.wListeners.iterator();
            while (it.hasNext()) {
                it.next().onData(event);
            }
        }
    }

    public void dispatchThreeAxisData(ThreeAxisSensorData event) {
        SampleRateGate locationFilter;
        if (this.xListeners.size() == 0 || event == null || (locationFilter = this.xFilter) == null || locationFilter.shouldSkipSample(event.getSensorTime())) {
            return;
        }
        synchronized (this.xListeners) {
            Iterator<Listener<ThreeAxisSensorData>> it = this.xListeners.iterator();
            while (it.hasNext()) {
                it.next().onData(event);
            }
        }
    }

    public void addLocationListener(Listener<GpsSensorData> locationListener) {
        if (locationListener == null) {
            return;
        }
        synchronized (this.locationListeners) {
            this.locationListeners.add(locationListener);
            KernelCallbacks logSink = this.logger;
            StringBuilder debugLogMessage = new StringBuilder();
            debugLogMessage.append("Location : Listener size: ");
            debugLogMessage.append(this.locationListeners.size());
            logSink.logTagged(true, "D_REC", "registerForLocationUpdates", debugLogMessage.toString());
        }
    }

    /**
     * The early size check means the previous-fix fields only advance while at least one location
     * listener is registered.
     */
    public void dispatchLocation(GpsSensorData event) {
        if (this.locationListeners.size() == 0 || event == null) {
            return;
        }
        // Must run before the fields are overwritten below, because populatePoint needs the
        // previous fix, not this one.
        GpsPointProcessor.populatePoint(event, this.lastLatitude, this.lastLongitude, this.lastAccuracy);
        this.lastLatitude = event.getLatitude();
        this.lastLongitude = event.getLongitude();
        this.lastAccuracy = event.getAccuracy();
        synchronized (this.locationListeners) {
            Iterator<Listener<GpsSensorData>> it = this.locationListeners.iterator();
            while (it.hasNext()) {
                it.next().onData(event);
            }
        }
    }

    public DataReceiver(KernelCallbacks logger) {
        this.logger = logger;
        logger.logTagged(true, "D_REC", "constructor", "Creating new DataReceiver instance.");
    }

    public void removeLocationListener(Listener<GpsSensorData> locationListener) {
        if (this.locationListeners.size() == 0 || locationListener == null) {
            return;
        }
        synchronized (this.locationListeners) {
            this.locationListeners.remove(locationListener);
            KernelCallbacks logSink = this.logger;
            StringBuilder debugLogMessage = new StringBuilder();
            debugLogMessage.append("Location : Listener size: ");
            debugLogMessage.append(this.locationListeners.size());
            logSink.logTagged(true, "D_REC", "unRegisterFromLocationUpdates", debugLogMessage.toString());
        }
        // Clearing the previous fix when the last listener leaves means the first fix of a later
        // registration is processed against zeros rather than a stale position.
        if (this.locationListeners.size() == 0) {
            this.lastLatitude = 0.0d;
            this.lastLongitude = 0.0d;
            this.lastAccuracy = 0.0f;
        }
    }
}
