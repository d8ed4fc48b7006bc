package com.selrator.coreengine.driving;

import com.selrator.coreengine.internalbeans.TimeZoneInfo;
import com.selrator.coreengine.obfuscated.GpsSensorData;
import com.selrator.coreengine.obfuscated.LocationSample2;
import com.selrator.coreengine.obfuscated.TripRecord;
import com.selrator.drivingenginekernel.beans.KernelDrivingEvent;
import com.selrator.drivingenginekernel.beans.TripData;

import java.util.List;

/**
 * Callbacks through which the trip modules pass their data on and query the engine.
 */
public interface DrivingEngineBridge {
    /**
     * Passes on a single event.
     *
     * @param e The event.
     */
    void onDrivingEvent(GpsSensorData e);
    /**
     * Passes on kernel data.
     *
     * @param e The event.
     */
    void onKernelTripData(KernelDrivingEvent e);
    /**
     * Passes on a trip state update with its location samples.
     *
     * @param e The event.
     */
    void onTripStateUpdate(TripData e, List<LocationSample2> ps);
    /**
     * Passes on a trip state update with its location samples and a flag.
     *
     * @param e       The event.
     * @param flagged .
     */
    void onTripStateUpdateFlagged(TripData e, List<LocationSample2> ps, boolean flagged);
    /**
     * Passes on a list of events.
     *
     * @param events .
     */
    boolean onDrivingEvents(List<GpsSensorData> events);
    /**
     * Gets the Trip Config for the DrivingEngine sensors
     */
    TripRecord getConfig();
    /**
     * @return list of time zones.
     */
    List<TimeZoneInfo> getTimeZones();
    /**
     * @return CoreEngineDataExchange
     */
    ICoreEngineDataExchange getDataExchange2();
    /**
     * TripModuleManager forwards every method, this one included, to its TripRecorder. The event
     * listener and data exchange therefore come from the recorder. KernelManager receives the
     * implementation in its constructor and calls back through it.
     */
    CoreEngineManager.ICoreEngineEventListener getEventListener();
}
