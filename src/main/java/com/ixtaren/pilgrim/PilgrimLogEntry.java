package com.ixtaren.pilgrim;

import com.ixtaren.api.FoursquareLocation;

/**
 * One entry of the SDK's stop-detection log (LogEntryImpl): the motion state and trigger, the
 * location it was written at and free notes.
 */
public interface PilgrimLogEntry {
    void setMotionStatus(String trigger, double speed, String motion, String confidenceStatistics);

    String getTrigger();

    String getMotion();

    void setLocationInfo(FoursquareLocation location);

    FoursquareLocation getLocation();

    void addNote(String note);

    void setBatteryLevel(int batteryLevel);

    void setDidPingServer(boolean didPingServer);
}
