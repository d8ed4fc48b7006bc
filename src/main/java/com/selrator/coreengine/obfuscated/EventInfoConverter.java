/*
 * Turns kernel driving events into engine event records, one new record per kernel event, copying
 * sensor readings, trip id, GPS strength, sensor type, speeds, miles driven, times, locations,
 * duration, type and confidence field by field. convertEventInfoList calls convertEventInfo for
 * each list element in order and returns the results as the first half of an android.util.Pair. It
 * also exposes two action-name constants built on a package-name prefix from DebugLog.
 */
package com.selrator.coreengine.obfuscated;

import android.util.Pair;

import com.selrator.coreengine.beans.CoreEngineEventInfo;
import com.selrator.drivingenginekernel.beans.KernelDrivingEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventInfoConverter {
    public static final String STOP_TRIP_ACTION = DebugLog.getPackageName2() + ".driving.ACTION_STOP_TRIP";
    public static final String ADD_OBJECTION_ACTION = DebugLog.getPackageName2()+".driving.ACTION_ADD_OBJECTION";

    public static CoreEngineEventInfo convertEventInfo(KernelDrivingEvent e) {
        CoreEngineEventInfo event = new CoreEngineEventInfo();
        event.setSensorStartReading(e.getSensorStartReading());
        event.setSensorEndReading(e.getSensorEndReading());

        event.setTripID(e.getTripId());
        // The id comes from DebugLog.generateUniqueId on every call, not from the kernel event, so
        // converting the same kernel event twice gives two records with different event ids.
        event.setEventId(DebugLog.generateUniqueId());

        event.setGpsStrength(e.getGpsStrength());
        event.setSensorType(e.getSensorType());

        event.setSampleSpeed(e.getSampleSpeed());
        event.setSpeedChange(e.getSpeedChange());
        event.setMilesDriven(e.getMilesDriven());

        event.setEventStartTime(e.getStartTime());
        event.setEventEndTime(e.getEndTime());

        // The kernel's start and end times are strings in this pattern, ending in a zone offset;
        // they are kept as the original strings and also parsed to epoch milliseconds and stored
        // as Date objects.
        final String newFormat = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
        long sTime = DebugLog.parseTimeMillis(e.getStartTime(), newFormat);
        long eTime = DebugLog.parseTimeMillis(e.getEndTime(), newFormat);
        event.setStartDateTime(new Date(sTime));
        event.setEndDateTime(new Date(eTime));

        event.setEventStartLocation(e.getStartLocation());
        event.setEventEndLocation(e.getEndLocation());
        event.setEventDuration(e.getDuration());

        event.setEventType(e.getEventType());
        event.setEventConfidence(e.getConfidence());
        return event;
    }

    /**
     * Converts the kernel's events into {@link CoreEngineEventInfo} objects.  The second list of
     * the returned pair is always empty.
     */
    public static Pair<List<CoreEngineEventInfo>, List<TimedEventInfo>> convertEventInfoList(List<KernelDrivingEvent> eList) {
        List<CoreEngineEventInfo> event = new ArrayList<>();
        List<TimedEventInfo> deviceEvent = new ArrayList<>();

        // A null or empty input logs a debug line and still returns a pair of two empty lists,
        // never null.
        if (eList!=null && eList.size() > 0) {
            for (KernelDrivingEvent e : eList) {
                event.add(convertEventInfo(e));
            }
        } else {
            DiagnosticLogger.logDebugTagged("UTK", "convertToDEMEventInfoList", "eventInfoList is null");
        }
        return new Pair<>(event, deviceEvent);
    }
}
