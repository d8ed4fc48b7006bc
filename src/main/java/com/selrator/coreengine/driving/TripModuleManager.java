package com.selrator.coreengine.driving;

import android.content.Context;
import android.location.Location;

import com.selrator.coreengine.constants.CoreEngineMode;
import com.selrator.coreengine.internalbeans.TimeZoneInfo;
import com.selrator.coreengine.obfuscated.AdvancedCollisionEventManager;
import com.selrator.coreengine.obfuscated.CollisionManager;
import com.selrator.coreengine.obfuscated.CommonEventManager;
import com.selrator.coreengine.obfuscated.DiagnosticLogger;
import com.selrator.coreengine.obfuscated.Constants;
import com.selrator.coreengine.obfuscated.DebugLog;
import com.selrator.coreengine.obfuscated.GpsSensorData;
import com.selrator.coreengine.obfuscated.KernelManager;
import com.selrator.coreengine.obfuscated.LocationSample2;
import com.selrator.coreengine.obfuscated.MemsDataManager;
import com.selrator.coreengine.obfuscated.RemoteConfig;
import com.selrator.coreengine.obfuscated.TripRecord;
import com.selrator.coreengine.remoteconfig.beans.Event;
import com.selrator.drivingenginekernel.beans.KernelDrivingEvent;
import com.selrator.drivingenginekernel.beans.TripData;

import java.util.ArrayList;
import java.util.List;

/**
 * <strong>Internal implementation class for handling each individual trip's recorded data and detected events.</strong>
 */

public class TripModuleManager implements DrivingEngineBridge {

    /**
     * Null after release(). getConfig and startAllModules use it without a null check, so they
     * require an unreleased manager.
     */
    private KernelManager tripDataRecorder;
    /**
     * Last value returned by processRequest. It is "" until the first request and is kept once the
     * recorder is released.
     */
    private String tripResult;
    private AdvancedCollisionEventManager amdCollisionModule;
    private CollisionManager collisionModule;
    private MemsDataManager tripState;
    /**
     * Every bridge callback is forwarded here without a null check, so callbacks must not arrive
     * after release().
     */
    private TripRecorder drivingEngine;
    private CommonEventManager monitorService;
    private final Context context;
    /**
     * A fresh list is created for each trip in startAllModules and is null before the first trip.
     */
    private List<CommonEventManager> monitorServices;

    /**
     * @return the AMD collision module, or null if it has not been started.
     */
    public AdvancedCollisionEventManager getAmdCollisionModule() {
        return amdCollisionModule;
    }

    /**
     * @return the collision module, or null if it has not been started.
     */
    public CollisionManager getCollisionModule() {
        return collisionModule;
    }

    /**
     * @return the most recently started monitor service.
     */
    public CommonEventManager getMonitorService() {
        return monitorService;
    }

    /**
     * Creates the module manager and initializes it.
     */
    public TripModuleManager(Context context, TripRecorder drivingEngine) {
        // Construction registers this instance with the driving engine through initialize().
        this.context = context;
        this.drivingEngine = drivingEngine;
        tripResult = "";
        this.initialize(context);
    }

    /**
     * Creates the kernel manager and registers this manager with the driving engine.
     */
    public void initialize(Context context) {
        // The kernel manager receives this instance as its bridge, so kernel callbacks come back
        // through the forwarding methods below.
        tripDataRecorder = new KernelManager(context, this);
        CoreEngineManager.getInstance().getDrivingEngine().setDeModuleManager(this);
    }

    /**
     * Release.
     */
    public void release() {
        // After release the forwarding callbacks and getConfig dereference null fields, so the
        // manager cannot be reused.
        collisionModule = null;
        monitorService = null;
        if (tripDataRecorder != null) {
            tripDataRecorder.destroy();
        }
        tripDataRecorder = null;
        drivingEngine = null;
    }

    /**
     * Starts the monitor service.
     *
     * @param service The monitor service to be started
     * @param tripId  id of the drive in progress
     */
    private synchronized void startMonitorService(CommonEventManager service, String tripId) {
        // Synchronized with stopAllMonitoringServices, so the list is never changed while it is
        // being iterated. If setting the listener throws, the exception is logged and the service
        // stays in the list.
        try {
            monitorService = service;
            monitorServices.add(monitorService);
            monitorService.setDataExchangeListener(CoreEngineManager.getInstance().getDrivingEngine().getDataExchange());
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "DEMM", "startMonitorService()", "Exception: " + e.getLocalizedMessage());
        }

    }

    /**
     * Forwards the event to the trip recorder.
     *
     * @param e The event.
     */
    @Override
    public void onDrivingEvent(GpsSensorData e) {
        drivingEngine.onDrivingEvent(e);
    }

    /**
     * Forwards the kernel data to the trip recorder.
     *
     * @param e The event.
     */
    @Override
    public void onKernelTripData(KernelDrivingEvent e) {
        drivingEngine.onKernelTripData(e);
    }

    /**
     * Forwards the trip state update to the trip recorder.
     *
     * @param e The event.
     */
    @Override
    public void onTripStateUpdate(TripData e, List<LocationSample2> ps) {
        drivingEngine.onTripStateUpdate(e, ps);
    }

    /**
     * Forwards the trip state update with a flag to the trip recorder.
     *
     * @param e       The event.
     * @param flagged .
     */
    @Override
    public void onTripStateUpdateFlagged(TripData e, List<LocationSample2> ps, boolean flagged) {
        drivingEngine.onTripStateUpdateFlagged(e, ps, flagged);
    }

    /**
     * Forwards the events to the trip recorder.
     *
     * @param events .
     */
    @Override
    public boolean onDrivingEvents(List<GpsSensorData> events) {
        return drivingEngine.onDrivingEvents(events);
    }

    @Override
    public ICoreEngineDataExchange getDataExchange2() {
        return drivingEngine.getDataExchange2();
    }

    @Override
    public CoreEngineManager.ICoreEngineEventListener getEventListener() {
        return drivingEngine.getEventListener();
    }

    /**
     * Gets the Trip DataProvider result
     *
     * @param location        unused
     * @param kernelStateDate unused
     * @param tripId          id of the drive in progress
     */
    public String getTripResult(Location location, long kernelStateDate, String tripId) {
        // location and kernelStateDate are ignored. If the recorder has been released, the
        // previous result is returned.
        if (tripDataRecorder != null) {
            tripResult = tripDataRecorder.processRequest(tripId);
        }
        return tripResult;
    }

    /**
     * Gets the Trip Config for the DrivingEngine sensors
     */
    @Override
    public TripRecord getConfig() {
        return tripDataRecorder.getKernel().getTripData();
    }

    /**
     * Indicates that the trip recording has stopped
     */
    public void onTripRecordingStopped(int mode) {
        // Crash detection is checked again at stop time. If it was disabled after the trip
        // started, the collision module is left running.
        Event event = RemoteConfig.getEventByName("crashDetection");
        if (collisionModule != null && event != null && event.getEnabled()) {
            collisionModule.stop();
        } else {
            DiagnosticLogger.logWithLevel(true, "DEMM", "onTripRecordingStopped", "Collision: " + "collision detection is disabled");
        }
        // Monitors are stopped before the sensor mode is changed.
        stopAllMonitoringServices();
        if (tripDataRecorder != null) {
            tripDataRecorder.setSensorMode(mode);
        }
    }

    /**
     * Stops all the monitoring services
     */
    private synchronized void stopAllMonitoringServices() {
        // An exception from one service skips the remaining services and leaves the list
        // uncleared.
        try {
            if (monitorServices != null) {
                for (CommonEventManager service : monitorServices) {
                    service.onStop();
                }
                monitorServices.clear();
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, Constants.statePrefix + "DEMM", "stopAllMonitoringServices", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * @return list of time zones.
     */
    @Override
    public List<TimeZoneInfo> getTimeZones() {
        return CoreEngineManager.getInstance().getDrivingEngine().getTimeZoneInfos();
    }

    /**
     * Starts Collision Detection module only if the engine is in Recording state
     *
     * @param tripId id of the drive in progress.
     */
    private void startCollisionModule(String tripId) {
        // Outside RECORDING mode nothing is started or logged. The collision module is created
        // once and reused, and start() is called again for each trip with the new id.
        if (CoreEngineManager.getInstance().getEngineMode() == CoreEngineMode.RECORDING) {
            Event collision = RemoteConfig.getEventByName("crashDetection");
            if (collision != null && collision.getEnabled()) {
                if (collisionModule == null) {
                    collisionModule = new CollisionManager(context, this);
                }
                collisionModule.start(tripId);
            } else {
                DiagnosticLogger.logDebugToFile(true, "DEMM", "startCollisionModule", "Collision: " + "collision detection is disabled\n");
                DebugLog.handleUserFriendlyLog("Collision: " + "collision detection is disabled\n", this.context);
            }
        }
    }

    /**
     * Starts all the monitoring modules and add their instances to an arraylist to be able to stop them later
     */
    public void startAllModules(String tripId, Location location, Long kernelFormDate) {
        // Order matters: register the sensors, start collision detection, create the shared MEMS
        // state, then start the AMD module, which receives that state.
        monitorServices = new ArrayList<>();
        tripDataRecorder.registerWithSensors(location);
        startCollisionModule(tripId);
        tripState = new MemsDataManager();
        try {
            Event config = RemoteConfig.getEventByName("crashDetectionAMD");
            if (config != null && config.getEnabled()) {
                // Unlike collisionModule, a new AMD module is created for each trip and tracked as
                // a monitor service, so stopAllMonitoringServices reaches it.
                amdCollisionModule = new AdvancedCollisionEventManager(context, tripId, TripModuleManager.this, tripState);
                startMonitorService(amdCollisionModule, tripId);
            } else {
                DiagnosticLogger.logDebugToFile(true, "DEMM", "startAllModules", "Collision_AMD disabled");
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "DEMM", "startAllModules - Collision_AMD disabled", "Exception: " + e.getLocalizedMessage());
        }
    }
}
