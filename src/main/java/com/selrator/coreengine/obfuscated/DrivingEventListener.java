package com.selrator.coreengine.obfuscated;

import com.selrator.drivingenginekernel.beans.DrivingEvent2;
import com.selrator.drivingenginekernel.beans.TripData;

/**
 * Kernel callbacks are registered through EngineFacade.setEventListener, which ignores null.
 */
public interface DrivingEventListener {
    void onDrivingStart(DrivingEvent2 drivingEvent);
    void onEventDetected(TripData tripData);
    void onEventDetectedWithFlag(TripData tripData, boolean isTripStop);
    void onDrivingEnd(DrivingEvent2 drivingEvent);
    void onDrivingPause(DrivingEvent2 drivingEvent);
    void onLocationUpdate(GpsSensorData sensorData);
}
