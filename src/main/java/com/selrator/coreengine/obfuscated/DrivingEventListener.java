/*
 * Callbacks for the driving lifecycle (start, pause and end), for detected events with or without
 * a trip-stop flag, and for GPS location updates.
 */
package com.selrator.coreengine.obfuscated;

import com.selrator.drivingenginekernel.beans.KernelDrivingEvent;
import com.selrator.drivingenginekernel.beans.TripData;

public interface DrivingEventListener {
    void onDrivingStart(KernelDrivingEvent drivingEvent);
    void onEventDetected(TripData tripData);
    void onEventDetectedWithFlag(TripData tripData, boolean isTripStop);
    void onDrivingEnd(KernelDrivingEvent drivingEvent);
    void onDrivingPause(KernelDrivingEvent drivingEvent);
    void onLocationUpdate(GpsSensorData sensorData);
}
