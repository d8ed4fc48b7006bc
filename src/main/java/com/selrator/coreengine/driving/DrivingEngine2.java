/*
 * Runs the engine that watches for drives and records trips, keeping an objection bitmask that
 * decides whether a detected drive may start recording. startEngine2 registers receivers, creates
 * the monitor list, starts the engine-level monitors and the trip initiator, and then checks
 * objections. When the initiator reports a drive through tripInitiatorListener, startTripRecording
 * binds the foreground service and starts the per-trip monitors. setRange then stops the trip, or
 * defers the stop while a collision event runs. getState derives IDLE, RECORDING or SHUTDOWN from
 * engineStarted and the bound service, and most steps check it before acting.
 */
package com.selrator.coreengine.driving;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.text.TextUtils;

import com.selrator.coreengine.beans.CoreEngineError;
import com.selrator.coreengine.constants.CoreEngineMode;
import com.selrator.coreengine.driving.monitors.ProcessRecreateMonitor;
import com.selrator.coreengine.internalbeans.TimeZoneInfo;
import com.selrator.coreengine.obfuscated.AdvancedCollisionEventManager;
import com.selrator.coreengine.obfuscated.AirplaneModeMonitor;
import com.selrator.coreengine.obfuscated.BatteryChecker;
import com.selrator.coreengine.obfuscated.BatteryLevelMonitor;
import com.selrator.coreengine.obfuscated.CollisionManager;
import com.selrator.coreengine.obfuscated.ExecutorProvider;
import com.selrator.coreengine.obfuscated.CryptoManager;
import com.selrator.coreengine.obfuscated.DataReceiverHub;
import com.selrator.coreengine.obfuscated.DataStore;
import com.selrator.coreengine.obfuscated.DateTimeChangeMonitor;
import com.selrator.coreengine.obfuscated.DebugLog;
import com.selrator.coreengine.obfuscated.DeviceIdleReceiver;
import com.selrator.coreengine.obfuscated.DiagnosticLogger;
import com.selrator.coreengine.obfuscated.EnvironmentConfig;
import com.selrator.coreengine.obfuscated.EngineStartupChecks;
import com.selrator.coreengine.obfuscated.ErrorManager;
import com.selrator.coreengine.obfuscated.EngineStatus;
import com.selrator.coreengine.obfuscated.EventInfoConverter;
import com.selrator.coreengine.obfuscated.FileNames;
import com.selrator.coreengine.obfuscated.GpsDelayMonitor;
import com.selrator.coreengine.obfuscated.GpsStateMonitor;
import com.selrator.coreengine.obfuscated.LocationSample2;
import com.selrator.coreengine.obfuscated.LogUploader;
import com.selrator.coreengine.obfuscated.MaxGapMonitor;
import com.selrator.coreengine.obfuscated.MockTripConfig;
import com.selrator.coreengine.obfuscated.NetworkChangeReceiver;
import com.selrator.coreengine.obfuscated.PreferenceHelper;
import com.selrator.coreengine.obfuscated.ProdLogFileCreator;
import com.selrator.coreengine.obfuscated.RemoteConfig;
import com.selrator.coreengine.obfuscated.SensorProviderManager;
import com.selrator.coreengine.obfuscated.TripAutoStopMonitor;
import com.selrator.coreengine.obfuscated.TripAutoStopWithMotionMonitor;
import com.selrator.coreengine.obfuscated.TripDataSource;
import com.selrator.coreengine.obfuscated.TripInitiator;
import com.selrator.coreengine.obfuscated.Constants;
import com.selrator.coreengine.obfuscated.EngineComponent;
import com.selrator.coreengine.remoteconfig.beans.eventconfig.AutomotiveTripStopConfig;
import com.selrator.coreengine.tripinitiator.geofence.GeofenceStatusUtils;
import com.selrator.sensor.listener.ISensorProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class DrivingEngine2 implements TripDataSource {

    /**
     * Holds the application context taken in the constructor, so the engine does not keep the
     * caller's Activity alive.
     */
    private final Context context;
    // Receiver registered by the sdk to listen to network change
    private BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver();
    /**
     * Set by registerIdleReceiver during startEngine2 and unregistered in onDestroy2.
     */
    private BroadcastReceiver idleModeReceiver;
    private CoreEngineManager.ICoreEngineEventListener eventListener;
    /**
     * True between a completed startEngine2 and onDestroy2; getState and isIdle both read it to
     * tell a stopped engine from an idle one.
     */
    private boolean engineStarted;
    /**
     * Gate for startEngine2: only the caller whose compareAndSet flips it from false to true runs
     * the start, and the finally block clears it.
     */
    private final AtomicBoolean startInProgress = new AtomicBoolean();
    /**
     * Bitmask of objections; 0 means nothing blocks recording. checkObjections sets bits 1, 64, 2
     * and 4 for the conditions its log lines name, and pushObjectionErrors reports bits 2, 1 and
     * 64 as errors.
     */
    private int objectionFlags;

    private ISensorProvider sensorProvider;
    private ICoreEngineDataExchange dataExchange;
    /**
     * Location where the current trip started, set in startTripRecording and cleared to null when
     * a stop begins in setRange.
     */
    private LocationSample2 lastProcessedLocation = null;
    /**
     * One-shot receiver for ADD_OBJECTION_ACTION during a trip; handleStopBroadcast unregisters it
     * after the first broadcast.
     */
    private BroadcastReceiver stopReceiver = null;
    /**
     * Non-null, with its trip receiver set, is what makes getState report RECORDING.
     */
    private CoreEngineForegroundService foregroundService = null;
    private ServiceConnection serviceConnection = null;
    /**
     * Time-zone offsets seen during a trip; startTripRecording resets it to a single entry and
     * setTimeZone appends to it.
     */
    private List<TimeZoneInfo> timeZoneInfos = new ArrayList<>();
    /**
     * Guards setRange against running twice at once; see the comment inside setRange for when it
     * is cleared.
     */
    private boolean tripStopping = false;
    private TripModuleManager deModuleManager;
    /**
     * Created in startEngine2; startMonitoringService adds to it and both stop methods remove from
     * it, so they rely on a start having run first.
     */
    private List<EngineComponent> monitors;
    /**
     * Set to null once it has reported a drive, and after stopTripInitiator(true), so the next
     * startTripInitiator2 builds a fresh one.
     */
    private TripInitiator tripInitiator;


    /**
     * Flags are added with doFurther false, so every condition is collected before the single
     * re-evaluation at the end. For example, location mode 0 with a low battery leaves
     * objectionFlags at 3, and that one call publishes both battery and location errors.
     */
    private void checkObjections() {
        if (DebugLog.getLocationMode(context) == 0) {
            addObjectionFlags(1, false);
            DiagnosticLogger.logDebugToFile(true, "DE", "checkObjectionAndStart", "Adding GPS_DISABLED_OBJECTION.");
        }

        if (DebugLog.getLocationMode(context) == 2) {
            addObjectionFlags(64, false);
            DiagnosticLogger.logDebugToFile(true, "DE", "checkObjectionAndStart", "Adding BATTERY_SAVER_MODE_OBJECTION.");
        }

        if(!BatteryChecker.isCurrentBatterySafe(context)){
            addObjectionFlags(2, false);
            DiagnosticLogger.logDebugToFile(true, "DE", "checkObjectionAndStart", "Adding BATTERY_UNSAFE_OBJECTION.");
        }

        if (DebugLog.isAirplaneModeOn(context)) {
            addObjectionFlags(4, false);
            DiagnosticLogger.logDebugToFile(true, "DE", "checkObjectionAndStart", "Adding SYSTEM_AEROPLANE_MODE_ON_OBJECTION.");
        }
        onObjectionChanged2();
    }

    /**
     * Adds the given objection flag and re-evaluates the objections
     *
     * @param objection
     */
    @Override
    public void setCount(int objection){
        // The OR leaves existing bits in place. Passing 0 adds nothing, but it still re-runs
        // onObjectionChanged2, which setRange relies on to restart the initiator after a stop.
        addObjectionFlags(objection, true);
    }

    /**It should be called to set the Host SDK string
     */
    public void setHostSdk(String hostSdk) {
        // A null or empty host SDK is stored as an empty string, so the preference always holds a
        // String.
        if (TextUtils.isEmpty(hostSdk)) {
            PreferenceHelper.putToPreference(context, "hostSDK", "");
        } else {
            PreferenceHelper.putToPreference(context, "hostSDK", hostSdk);
        }
    }

    /**
     * Stops the current trip for the given termination type and objection. Types 0 and 14 may be
     * deferred while a collision event is running, and a stop outside recording only resets the
     * initiator and re-applies the objection.
     */
    @Override
    public void setRange(int terminationType, int objection) {

        if (tripStopping) {
            DiagnosticLogger.logDebugToFile(true, "DE", "stopTrip", "It has been called, do nothing");
            return;
        }

        // Set before any work so a second stop request arriving while this one runs is ignored. It
        // is cleared when the stop is deferred or no trip is recording, and otherwise when a new
        // trip starts recording in startTripRecording.
        tripStopping = true;

        try {

            // Every per-trip monitor stops before the collision checks, so a stop that is deferred
            // below leaves them stopped, except the motion auto-stop monitor, which is restarted
            // for type 14.
            stopAllMonitors();
            lastProcessedLocation = null;

            // Checks the first collision module; a running event cancels this stop and leaves
            // tripStopping false, so the next stop request is processed.
            if (terminationType == 0
                    || terminationType == 14) {
                if (deModuleManager != null) {
                    CollisionManager collisionManager = deModuleManager.getCollisionModule();
                    if (collisionManager != null) {
                        if (collisionManager.isRunning()) {
                            DebugLog.handleUserFriendlyLog("Skipping stop trip, collision event in progress, terminationType = " + terminationType, context);
                            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix +"DE",  "stopTrip",
                                    "Collision event is in progress, Type, Objection: " + terminationType +", " +objection );
                            if (terminationType == 14) {
                                DiagnosticLogger.logDebugTagged("DE", "stopTrip", "Collision event is in progress, restarting TripAutoStopWithMotionMonitor");
                                // A new instance is needed because stopAllMonitors has just
                                // stopped and removed the previous one; this lets the auto-stop
                                // try again once the collision finishes.
                                startMonitoringService(new TripAutoStopWithMotionMonitor(context, this));
                            }
                            tripStopping = false;
                            return;
                        }
                    } else {
                        DiagnosticLogger.logDebugToFile(true, "DE", "stopTrip", "collisionManager is null");
                    }
                } else {
                    DiagnosticLogger.logDebugToFile(true, "DE", "stopTrip", "mDeModuleManager is null");
                }
            }

            // Same deferral as above, for the advanced collision module, which reports activity
            // through isInProgress instead of isRunning.
            if (terminationType == 0
                    || terminationType == 14) {
                if (deModuleManager != null) {
                    AdvancedCollisionEventManager collisionAdvancedManager = deModuleManager.getAmdCollisionModule();
                    if (collisionAdvancedManager != null) {
                        if (collisionAdvancedManager.isInProgress()) {
                            DebugLog.handleUserFriendlyLog("Skipping stop trip, collision event in progress, terminationType = " + terminationType, context);
                            DiagnosticLogger.logDebugToFile(true, "DE",  "stopTrip",
                                    "Collision event is in progress, stop trip with termination type = " + terminationType + " is ignored");
                            if (terminationType == 14) {
                                DiagnosticLogger.logDebugToFile(true, "DE",  "stopTrip",
                                        "Collision event is in progress, restarting TripAutoStopWithMotionMonitor");
                                startMonitoringService(new TripAutoStopWithMotionMonitor(context, this));
                            }
                            tripStopping = false;
                            return;
                        }
                    } else {
                        DiagnosticLogger.logDebugToFile(true, "DE",  "stopTrip", "collisionEventModuleManager is null");
                    }
                } else {
                    DiagnosticLogger.logDebugToFile(true, "DE",  "stopTrip", "mDeModuleManager is null");
                }
            }

            // RECORDING depends on foregroundService, so this must be read before the service
            // fields are cleared below.
            if (getState() == CoreEngineMode.RECORDING) {
                DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "stopTrip", "Type, Objection: " + terminationType + ", " + objection);
                DataStore.setTripStopReason(context, String.valueOf(terminationType));
                if (context != null) {
                    if (null != serviceConnection) {
                        DiagnosticLogger.logDebugTagged("DE", "stopTrip", "calling unbindService");
                        // Clearing both service fields after unbinding means getState no longer
                        // reports RECORDING once the broadcast goes out.
                        context.unbindService(serviceConnection);
                        foregroundService = null;
                        serviceConnection = null;
                    }
                    DiagnosticLogger.logDebugTagged("DE", "stopTrip", "Broadcast ACTION_STOP_TRIP");
                    // The stop reaches the recorder as a broadcast carrying the termination type
                    // and objection as extras, and tripStopping stays true until
                    // startTripRecording begins the next trip.
                    context.sendBroadcast(new Intent(EventInfoConverter.STOP_TRIP_ACTION)
                            .putExtra("terminationType", terminationType)
                            .putExtra("OBJECTION", objection));
                }

            } else {
                DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "stopTrip", "Not in ENGINE_MODE_DRIVING; Type, Objection: " + terminationType + ", " + objection);
                tripStopping = false;
                // Passing true also nulls tripInitiator, so the setCount call below, through
                // onObjectionChanged2, creates and starts a fresh initiator when the engine is
                // IDLE.
                stopTripInitiator(true);
                stopForegroundService();
                MockTripConfig.getInstance().setStarted(false);
                setCount(objection);
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "DE", "stopTrip", "Exception: " + e.getLocalizedMessage());
        }

    }

    /**
     * Only stops the per-trip monitors and logs the IDs; it does not unbind the service, broadcast
     * a stop or touch tripStopping, unlike setRange.
     */
    public void stopTripWithTermination(int terminationType, int terminationId, ICoreEngineDataExchange dataExchangeReceiver) {
        try {
            DiagnosticLogger.logDebugToFile(true, "DE", "stopMonitors", "stopTrip called");
            stopAllMonitors();
            DiagnosticLogger.logDebugToFile(true, "DE", "stopMonitors", "Trip in progress,trip Recording stopped" + " with termination ID:" + terminationId + ",Termination Type: " + terminationType);

        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "DE", "stopMonitors(int terminationId, int terminationType, int objection)", "Exception: " + e.getLocalizedMessage());
        }

    }

    /**
     * Bits are ORed in, so adding a flag that is already set changes nothing; doFurther chooses
     * whether to re-evaluate at once or leave that to the caller.
     */
    private void addObjectionFlags(int count, boolean doFurther) {
        objectionFlags |= count;
        if (doFurther) {
            onObjectionChanged2();
        }
    }

    @Override
    public void setState(int count) {
        // Only a flag whose bits are all set is cleared. With objectionFlags 3, setState(2) gives
        // 3 ^ 2 = 1, while setState(6) does nothing because 3 & 6 is 2, not 6.
        if (hasFlag(count)) {
            DiagnosticLogger.logDebugTagged("DE", "removeObjection", "Objection - " + count);
            objectionFlags ^= count;
            onObjectionChanged2();
        }
    }

    @Override
    public boolean hasFlag(int count) {
        // True only when every bit of count is set, so hasFlag(0) is always true.
        return (objectionFlags & count) == count;
    }

    // Receives the objection broadcast while a trip is being recorded
    private class TripStopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleStopBroadcast(intent);
        }
    }

    /**
     * Applies the OBJECTION extra when the action matches. A missing extra reads as 0. The
     * receiver is unregistered whatever the intent held, so each trip handles at most one such
     * broadcast.
     */
    private void handleStopBroadcast(Intent intent) {
        if (intent != null) {
            if (intent.getAction() != null && intent.getAction().equals(EventInfoConverter.ADD_OBJECTION_ACTION)) {
                if (intent.getExtras() != null) {
                    int objection = intent.getExtras().getInt("OBJECTION");
                    DiagnosticLogger.logDebugTagged("DE", "stopBroadcastReceiver", " OBJECTION --" + objection);

                    setCount(objection);
                } else {
                    DiagnosticLogger.logDebugTagged("DE", "stopBroadcastReceiver", "getExtras null");
                }
            } else {
                DiagnosticLogger.logDebugTagged("DE", "stopBroadcastReceiver", "action null");
            }
        } else {
            DiagnosticLogger.logDebugTagged("DE", "stopBroadcastReceiver", "intent null");
        }

        if (stopReceiver != null) {
            context.unregisterReceiver(stopReceiver);
            stopReceiver = null;
        }
    }

    /**
     * Recording needs the engine started, no objections and a bound service. Otherwise a started
     * engine republishes its objection errors, and a stopped one only logs.
     */
    private void startTripRecording(Location location, long time) {

        // check for IDLE state before starting trip recording
        if (isIdle() && foregroundService != null) {
            lastProcessedLocation = new LocationSample2(context, location, null);
            timeZoneInfos.clear();
            // The time-zone list restarts with one entry at the trip's start time and current
            // offset; later changes are appended through setTimeZone.
            timeZoneInfos.add(new TimeZoneInfo(time, DebugLog.getTimeZoneOffset()));
            foregroundService.startTripRecording(location, time);
            stopReceiver = new TripStopReceiver();
            DebugLog.safeRegisterReceiver(context, stopReceiver, new IntentFilter(EventInfoConverter.ADD_OBJECTION_ACTION), true);

            // These six monitors are the per-trip set that stopAllMonitors stops; each is added to
            // monitors only if its start did not throw.
            startMonitoringService(new GpsDelayMonitor(context, this));

            startMonitoringService(new DateTimeChangeMonitor(context, this));

            startMonitoringService(new TripAutoStopMonitor(context, this));

            startMonitoringService(new TripAutoStopWithMotionMonitor(context, this));

            startMonitoringService(new MaxGapMonitor(context, this));

            startMonitoringService(new ProcessRecreateMonitor(context, this));


            // Cleared only after recording has begun, which re-enables setRange for this trip.
            tripStopping = false;
        } else if (engineStarted) {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "startTripRecording", "should not start - Engine already running but objectionFlags=" + objectionFlags);
            pushObjectionErrors();
        } else {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "startTripRecording", "should not start - Engine not started and objectionFlags=" + objectionFlags);
        }
    }

    /**
     * Called when the initiator detects a drive. It keeps the service and connection it was given
     * and drops the initiator, then checks locale and storage before recording.
     */
    private final TripInitiator.DriveDetectedListener tripInitiatorListener = new TripInitiator.DriveDetectedListener() {
        @Override
        public void onDriveDetected(Location location, long time, CoreEngineForegroundService coreEngineForegroundService, ServiceConnection serviceConnection) {

            DiagnosticLogger.logDebugToFile(true, "DE", "TripInitiator::onComplete()", "Trip initiation completed, starting service.!!");
            foregroundService = coreEngineForegroundService;
            DrivingEngine2.this.serviceConnection = serviceConnection;
            // Dropping the reference makes any later startTripInitiator2 build a new initiator
            // instead of reusing the one that just finished.
            tripInitiator = null;


            if (!EngineStatus.isCurrentLocaleAllowed()) {
                String message = "Current locale : " + DataStore.getDeviceLocale(context) + " is not supported, cannot start trip";
                DiagnosticLogger.logWithLevel(true, "DE", "TripInitiator::onComplete()", message);
                DebugLog.handleUserFriendlyLog(message, context);
                stopForegroundService();
                // An unsupported locale unbinds and stops the service and also shuts the whole
                // engine down, not just this trip.
                CoreEngineManager.getInstance().shutdownEngine();
                return;
            }
            if (!DebugLog.hasLowStorage()) {
                DiagnosticLogger.logDebugToFile(true, "DE", "TripInitiator::onComplete", "Starting Trip Recording. \n");
                startTripRecording(location, time);
            } else {
                DiagnosticLogger.logDebugToFile(true, "DE", "TripInitiator::onComplete", "Cannot start Trip Recording as Device Storage is low. \n");
                DebugLog.handleUserFriendlyLog("Cannot start trip, as device storage is low. \n", context);
                // With low storage the trip is dropped and the service stopped, but the engine
                // stays running.
                EngineStartupChecks.checkLowStorage();
                stopForegroundService();
            }
        }
    };

    /**
     * Only writes the error to the user-facing and debug logs; the additional-info line is left
     * out when that map is empty.
     */
    private void categoriseError(CoreEngineError error) {
        if (error == null) {
            DebugLog.handleUserFriendlyLog("Received unknown error from sdk\n", context);
            DiagnosticLogger.logDebugTagged("DE", "categoriseEvent", "Received unknown error from sdk\n");
        } else {
            DebugLog.handleUserFriendlyLog(" Error code received : " + error.getErrorCode() + "\n{LocalizedDescription="

                    + error.getLocalizedDescription() + "}\n" + (error.getAdditionalInfo().isEmpty() ? "" : error.getAdditionalInfo() + "\n"), context);
            DiagnosticLogger.logDebugTagged("DE", "categoriseEvent", error.getErrorCode() + "");
        }
    }

    @Override
    public LocationSample2 getLastLocation() {
        return lastProcessedLocation;
    }

    /**
     * Passes each published error to the host listener, then logs it through categoriseError even
     * when no listener is set.
     */
    private final ErrorManager.ErrorListener errorListener = new ErrorManager.ErrorListener() {

        @Override
        public void onError(CoreEngineError error) {
            String errorMsg;
            // Calling the getter, rather than reading the field, also broadcasts
            // EVENT_LISTENER_MISSING when no listener is set.
            if (getCoreEngineEventListener() != null) {
                if (error != null) {
                    eventListener.onError(error);
                } else {
                    errorMsg = "error == null" + " for " + "onError()";
                    DiagnosticLogger.logDebugToFile(true, "DE", "onErrorOccurred", errorMsg);
                }
            } else {
                errorMsg = "mEventListener == null" + " for " + "onError(): " + error;
                DiagnosticLogger.logDebugToFile(true, "DE", "onErrorOccurred", errorMsg);
            }
            categoriseError(error);
        }
    };

    /**
     * Starts the geofence helper on the given location, or on null when called from the start and
     * objection paths, but only when the engine is IDLE and the default sensor provider is in use.
     */
    private void startGeofenceMonitor(LocationSample2 location) {
        try {
            // If the developer has set its own sensor provider, we do not support Geofence. User will
            // have to start the engine for detection
            if (PreferenceHelper.getFromPreference(context, "EXTERNAL_SENSOR_PROVIDER_SET", false)) {
                DiagnosticLogger.logDebugToFile(true, "DE", "startGeofenceMonitor", "Not supported for external sensor providers");
                DebugLog.handleUserFriendlyLog("Geofence not supported for external sensor providers", context);
                return;
            }

            if (getState() == CoreEngineMode.IDLE) {

                // Creates and starts an initiator if none exists; startTripInitiator2 applies the
                // same IDLE check, so here it normally leaves tripInitiator set.
                if (tripInitiator == null) {
                    startTripInitiator2();
                }
                tripInitiator.startGeofenceHelper(location);
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "DE", "startGeofenceMonitor", "Exception: " + e.getLocalizedMessage());
        }
    }

    // sets the given sensor provider and starts the engine if the user has started it
    void startEngineWithSensorProvider(ISensorProvider aSensorProvider) {
        DiagnosticLogger.logDebug("DE", "startEngine with SensorProvider");
        // Registers the provider with DataReceiverHub. startEngine2 replaces it with the default
        // provider unless the EXTERNAL_SENSOR_PROVIDER_SET preference is true.
        setSensorProvider(aSensorProvider);
        // must be checked because start engine may have not been called as of yet
        if (DataStore.isEngineStartedByUser(context)) {
            startEngine2();
        }
    }

    public DrivingEngine2(Context context) {
        DiagnosticLogger.logDebugTagged("DE", "DrivingEngine", "DrivingEngine constructor is called!");
        this.context = context.getApplicationContext();
        try {
            // The listener is registered at construction, and startEngine2 adds it again;
            // onDestroy2 removes it.
            ErrorManager.getInstance().addListener(errorListener);
            // Sets the shared base path for engine files from the application path before any trip
            // or log work runs.
            FileNames.basePath = DataStore.getApplicationPath(this.context);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "DE", "DrivingEngine()", "Exception: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void setTimeZone(TimeZoneInfo timeZone) {
        // Appends without any check; the list is cleared when the initiator starts and when a trip
        // starts.
        timeZoneInfos.add(timeZone);
    }

    /**
     * Called with the trip's end location so that the geofence is placed where the trip ended; it
     * goes through the same IDLE and sensor-provider checks.
     */
    public void addGeofenceOnTripStop(LocationSample2 tripEndLocation) {
        DiagnosticLogger.logDebugToFile(true, "DE", "addGeofenceOnTripStop", "GFH, adding geofence on lastProcessed location " + tripEndLocation.toString());
        startGeofenceMonitor(tripEndLocation);
    }

    /**
     * The monitor is started before it is added, so a start that throws leaves it out of the list
     * and out of reach of the stop methods.
     */
    private synchronized void startMonitoringService(EngineComponent monitor) {
        try {
            monitor.start();
            monitors.add(monitor);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "DE", "startMonitorService()", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Matches by exact runtime class, so a subclass does not match, and only the first matching
     * instance is stopped and removed per call.
     */
    private synchronized void stopMonitoringService(Class<? extends EngineComponent> monitor) {
        try {
            EngineComponent remMon = null;
            for (EngineComponent mon : monitors) {
                if (mon.getClass() == monitor) {
                    remMon = mon;
                    break;
                }
            }
            if (remMon != null) {
                remMon.stop();
                monitors.remove(remMon);
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "DE", "stopMonitoringService", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Keeps the provider and registers it with DataReceiverHub; the caller decides whether it is
     * the default or an external one.
     */
    private void setSensorProvider(ISensorProvider sensorProvider) {
        DiagnosticLogger.logDebug(Constants.statePrefix + "DE", "setSensorProvider");
        this.sensorProvider = sensorProvider;
        DataReceiverHub.getInstance(context).registerProvider(this.sensorProvider);
        DebugLog.handleUserFriendlyLog("Sensor Provider instance is accepted. ", context);
    }

    public void setAdId(String adId) {
        if (TextUtils.isEmpty(adId)) {
            PreferenceHelper.putToPreference(context, "adId", "");
        } else {
            // Stores the decrypted form of the given value, while the log line below records the
            // argument as passed.
            PreferenceHelper.putToPreference(context, "adId", CryptoManager.INSTANCE.decrypt(adId, 6));
        }

        DebugLog.handleUserFriendlyLog("AdId has been set successfully\n",
                context);
        DiagnosticLogger.logDebugToFile(true, "DE", "setAdId", "Successfully; adId=" + adId);
    }

    void setEventListener(CoreEngineManager.ICoreEngineEventListener eventListener) {
        this.eventListener = eventListener;
    }

    void setDeModuleManager(TripModuleManager deModuleManager) {
        this.deModuleManager = deModuleManager;
    }

    /**
     * The initiator is always asked to stop, but the reference is cleared only when
     * restartGeofence is true; with false the same instance stays for reuse.
     */
    private void stopTripInitiator(boolean restartGeofence) {
        DiagnosticLogger.logDebugToFile(true, "DE", "stopTripInitiator", "shouldStopActivityRecognition: " + restartGeofence);
        if (tripInitiator != null) {
            tripInitiator.stopTripInitiator(restartGeofence);
            if (restartGeofence) {
                tripInitiator = null;
            }
        }
    }

    /**
     * Runs after any change to objectionFlags. It restarts the initiator and geofence when IDLE,
     * hands the initiator the current flags, and republishes errors while any flag remains set.
     */
    private void onObjectionChanged2() {
        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "onObjectionChanged", String.valueOf(objectionFlags));

        try {
            startTripInitiator2();
            startGeofenceMonitor(null);

            if (objectionFlags != 0) {
                DiagnosticLogger.logDebugToFile(true, "DE", "onObjectionChanged", "Objection Flags : " + objectionFlags);
                pushObjectionErrors();
            }

        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "DE", "onObjectionChanged()", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Publishes an error for each reportable flag, in this order: battery (10001), location
     * (10002), then battery saver (70011). Airplane mode (4) and the bit logged as engine disabled
     * (32) are only logged. For example, objectionFlags 65 publishes 10002 and then 70011.
     */
    private void pushObjectionErrors() {
        AutomotiveTripStopConfig config = RemoteConfig.getConfigOrNew("automotiveTripStop", AutomotiveTripStopConfig.class);
        String debugInfo;

        if (hasFlag(2)) {
            CoreEngineError error = new CoreEngineError(10001, "If battery level of the phone is low, trip recording will not be executed.");
            // The required battery level depends on whether a charger is connected, and both
            // levels come from the remote trip-stop config, or a new default config if none is
            // stored.
            error.addAdditionalInfo("BatteryLevelRequired", BatteryChecker.isChargerConnected(context) ?
                    config.getMinBatteryLevelWhileCharging() : config.getMinBatteryLevelWhileUnPlugged());
            error.addAdditionalInfo("CurrentBatteryLevel", BatteryChecker.getBatteryLevel(context));
            if (error.getErrorCode() != 0 && !error.getAdditionalInfo().isEmpty()) {
                StringBuilder additionalInfo = new StringBuilder();
                for (Map.Entry<String, Object> entry : error.getAdditionalInfo().entrySet()) {
                    additionalInfo.append(entry.getKey()).append(" : ").append(entry.getValue()).append(" ");
                }
                debugInfo = "Error Code is :" + error.getErrorCode() + "Additional Info :" + additionalInfo;
            } else {
                debugInfo = "One of Error Code or Additional Info is empty";
            }
            DiagnosticLogger.logDebugToFile(true, "DE", "pushObjectionErrors", debugInfo);
            ErrorManager.getInstance().publishError(error);
        }

        if (hasFlag(1)) {
            CoreEngineError error = new CoreEngineError(10002, "Location service of the phone is disabled");
            if (error.getErrorCode() != 0 && !error.getAdditionalInfo().isEmpty()) {
                StringBuilder additionalInfo = new StringBuilder();
                for (Map.Entry<String, Object> entry : error.getAdditionalInfo().entrySet()) {
                    additionalInfo.append(entry.getKey()).append(" : ").append(entry.getValue()).append(" ");
                }
                debugInfo = "Error Code is :" + error.getErrorCode() + "Additional Info :" + additionalInfo;
            } else {
                debugInfo = "One of Error Code or Additional Info is empty ";
            }
            DiagnosticLogger.logDebugToFile(true, "DE", "pushObjectionErrors", debugInfo);
            ErrorManager.getInstance().publishError(error);
        }

        if (hasFlag(64)) {
            CoreEngineError error = new CoreEngineError(70011, "Trip detection/capturing will not work when the the Location Services of the device is set to 'BATTERY SAVER mode. It blocks the GPS data.");
            ErrorManager.getInstance().publishError(error);
        }

        if (hasFlag(4)) {
            DiagnosticLogger.logDebugToFile(true, "DE", "pushObjectionErrors", "Constants.TripObjectionFlags.SYSTEM_AEROPLANE_MODE_ON_OBJECTION, doing nothing");
        }

        if (hasFlag(32)) {
            DiagnosticLogger.logDebugToFile(true, "DE", "pushObjectionErrors", "Constants.TripObjectionFlags.ENGINE_DISABLED, doing nothing");
        }
    }

    /**
     * Idle here means the engine is running and objectionFlags is exactly 0; any single bit blocks
     * recording.
     */
    private boolean isIdle() {
        return engineStarted && (objectionFlags == 0);
    }

    private void registerIdleReceiver() {

        DeviceIdleReceiver deviceIdleReceiver = new DeviceIdleReceiver();
        idleModeReceiver = deviceIdleReceiver;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
        context.registerReceiver(idleModeReceiver, intentFilter);
    }

    /**
     * Only acts when IDLE. An initiator whose init mode is not 0 is treated as already running and
     * is not restarted, but in either case it receives the current objection flags and the
     * time-zone list is cleared.
     */
    private void startTripInitiator2() {
        try {
            if (getState() == CoreEngineMode.IDLE) {
                if (tripInitiator == null) {
                    tripInitiator = new TripInitiator(context);
                }

                if (tripInitiator.getTripInitMode() == 0) {
                    DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "startTripInitiator", "Trip Initiator Started");
                    tripInitiator.startTripInitiator(tripInitiatorListener);
                } else {
                    DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "startTripInitiator",
                            "Trip initiator is already in progress. Trip init mode: " + tripInitiator.getTripInitMode());
                }

                tripInitiator.addObjection(objectionFlags);
                timeZoneInfos.clear();
            } else {
                DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "startTripInitiator",
                        "Cannot start TripInitiator : EngineMode " + CoreEngineManager.getInstance().getEngineMode());
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, Constants.statePrefix + "DE", "startTripInitiator()", "Exception: " + e.getLocalizedMessage());
        }
    }

    // Synchronized For concurrency
    private synchronized void stopAllMonitoringServices() {
        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "stopAllMonitoringServices", "");
        try {

            if (monitors != null) {
                for (EngineComponent mon : monitors) {
                    mon.stop();
                }
                monitors.clear();
            }

        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, Constants.statePrefix + "DE", "stopAllMonitoringServices", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Order matters: the initiator is stopped first, then setRange(2, 0) ends any trip, then every
     * monitor is stopped. With no trip recording, setRange also calls setCount(0), and after
     * onDestroy2 has cleared engineStarted that cannot restart the initiator.
     */
    private void stopAllProcess() {
        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "stopAllProcess", "");
        stopTripInitiator(CoreEngineManager.getInstance().getEngineMode() == CoreEngineMode.SHUTDOWN);
        setRange(2, 0);
        stopAllMonitoringServices();
    }

    @Override
    public final CoreEngineMode getState() {
        if (foregroundService != null && foregroundService.tripReceiver != null) {
            DiagnosticLogger.logDebugTagged("DE", "getEngineMode", "Engine mode Recording");
            return CoreEngineMode.RECORDING;
        } else if (engineStarted) {
            DiagnosticLogger.logDebugTagged("DE", "getEngineMode", "Engine mode Idle");
            return CoreEngineMode.IDLE;
        } else {
            DiagnosticLogger.logDebugTagged("DE", "getEngineMode", "Engine mode Shutdown");
            return CoreEngineMode.SHUTDOWN;
        }
    }


    /**
     * Clears the service reference, unbinds if still bound, and asks the system to stop the
     * service even when neither field was set.
     */
    private void stopForegroundService() {
        DiagnosticLogger.logDebugTagged("DE", "stopForegroundService", "Starting");
        try {
            if (null != foregroundService) {
                foregroundService = null;
            }
            if (null != serviceConnection) {
                context.unbindService(serviceConnection);
                serviceConnection = null;
            }
            context.stopService(new Intent(context, CoreEngineForegroundService.class));
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "DE", "stopForegroundService", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns the host listener or null. When none is set, it also sends EVENT_LISTENER_MISSING to
     * each receiver in the package manager's results, naming each one's class so the broadcast
     * reaches that receiver directly.
     */
    public CoreEngineManager.ICoreEngineEventListener getCoreEngineEventListener() {
        try {
            if (eventListener != null) {
                return eventListener;
            } else if (context != null) {
                // notify the receivers that no event listener is set
                Intent intent = new Intent("com.selrator.coreEngine.EVENT_LISTENER_MISSING");

                List<ResolveInfo> resolveInfoList = context.getPackageManager()
                        .queryBroadcastReceivers(intent, 0);

                for (ResolveInfo resolveInfo : resolveInfoList) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    intent.setClassName(activityInfo.packageName, activityInfo.name);
                    context.sendBroadcast(intent);
                }
            } else {
                DiagnosticLogger.logDebugTagged("DE", "getCoreEngineEventListener", "mContext is null ");
            }
        } catch (Exception ex) {
            DiagnosticLogger.logTaggedWithData("DE", "getCoreEngineEventListener", ex.getLocalizedMessage());
        }
        return null;
    }

    ICoreEngineDataExchange getDataExchange() {
        return dataExchange;
    }

    /**
     * Returns the live list, not a copy, so callers see later clears and appends.
     */
    public List<TimeZoneInfo> getTimeZoneInfos() {
        return timeZoneInfos;
    }

    void setDataExchange(ICoreEngineDataExchange dataExchange) {
        DiagnosticLogger.logDebugToFile(true, "DE", "setDataExchangeReceiver", "listener set by user");
        this.dataExchange = dataExchange;
    }

    /**
     * Clearing engineStarted and objectionFlags first makes the following steps see a stopped
     * engine, so stopAllProcess cannot restart the initiator. Then every receiver and the error
     * listener are removed.
     */
    public final void onDestroy2() {
        try {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "onDestroy", "");

            engineStarted = false;
            objectionFlags = 0;
            stopAllProcess();

            if (null != idleModeReceiver) {
                context.unregisterReceiver(idleModeReceiver);
            }

            ErrorManager.getInstance().removeListener(errorListener);

            if (connectivityReceiver != null) {
                context.unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }

            sensorProvider = null;

            if (stopReceiver != null) {
                context.unregisterReceiver(stopReceiver);
                stopReceiver = null;
            }

        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "DE", "onDestroy()", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Queues log preparation and upload on the file executor and returns true once the task is
     * queued; the upload's outcome reaches the host only through eventListener.onLogUploadResult.
     */
    public boolean requestLogs() {
        DiagnosticLogger.logDebugToFile(true, "DE", "requestLogs", "");

        // Log preparation and upload run on the file process executor
        Executor executor = ExecutorProvider.getFileProcessExecutor();
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String logFileName = FileNames.getCoreEngineLogPath();
                    // Production builds upload a freshly created production log file; other builds
                    // use a prepared log when prepareLogForUpload returns a non-empty name, and
                    // otherwise the default engine log path.
                    if (!EnvironmentConfig.isNonProduction()) {
                        logFileName = new ProdLogFileCreator().createProdLogFile(context);
                        if (logFileName == null) {
                            eventListener.onLogUploadResult(false, 0,
                                    "Log Upload failed- No file present");
                        }
                    } else {
                        // use the prepared log file if there is one
                        String tempFileName = DebugLog.prepareLogForUpload();
                        if (!TextUtils.isEmpty(tempFileName)) {
                            logFileName = tempFileName;
                        }
                    }

                    DiagnosticLogger.logDebugToFile(true, "DE", "requestLogs", "Try to upload log file " + logFileName);
                    LogUploader logUploadCallable = new LogUploader();
                    logUploadCallable.uploadLogFile(context, logFileName, 3, eventListener);
                }
            });
            return true;
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "DE", "requestLogs", "Exception: " + e.getLocalizedMessage());
            // Reached when queuing the task throws; the host is told of the failure and false is
            // returned.
            eventListener.onLogUploadResult(false, 0,
                    "Log Upload failed- Exception - " + e.getLocalizedMessage());
            return false;
        }
    }

    // One start at a time: the SDK's start and the remote configuration's answer both start the
    // engine, and two starts that both found it stopped registered its receivers and initiator twice.
    // A start that comes while another runs is left to that one; no lock is held while it runs, as
    // its error listener's registration and the listener's shutdown take their locks the other way.
    public void startEngine2() {
        // A start that finds another already running returns at once without waiting for it.
        if (!startInProgress.compareAndSet(false, true)) {
            return;
        }
        try {
            // Restarting a running engine only repairs the geofence: when an initiator exists, its
            // mode is not 2, its geofence is inactive and no trip is recording.
            if (engineStarted) {
                if (tripInitiator != null && 2 != tripInitiator.getTripInitMode() && !tripInitiator.isGeofenceActive()) {
                    DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "startEngine",
                            "Engine has already started, but geofence has not yet started, calling startGeofenceMonitor");
                    if (getState() != CoreEngineMode.RECORDING) {
                        startGeofenceMonitor(null);
                    }
                } else {
                    DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "startEngine", tripInitiator != null ? " getTripInitMode =" + tripInitiator.getTripInitMode() + " hasGeofenceHelperStarted = " + tripInitiator.isGeofenceActive() : " mTripInitiator is null ");
                }
                return;
            }

            context.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            // The list is created before any startMonitoringService call below.
            monitors = new ArrayList();

            // Use the SDK's default sensorProvider unless an external one has been set

            Boolean externalProviderSet = PreferenceHelper.getFromPreference(context, "EXTERNAL_SENSOR_PROVIDER_SET", false);
            if (externalProviderSet) {
                DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "startEngine", "External sensorProvider already set");
            } else {
                DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "startEngine", "Setting CoreEngine default sensorProvider");
                setSensorProvider(SensorProviderManager.getInstance(context));
            }

            // Must be set before startTripInitiator2 and startGeofenceMonitor, since both act only
            // when getState reports IDLE, which needs engineStarted.
            engineStarted = true;
            DataStore.setEngineStartedByUser(context, engineStarted);

            ErrorManager.getInstance().addListener(errorListener);

            startTripInitiator2();
            startGeofenceMonitor(null);

            registerIdleReceiver();

            startMonitoringService(new BatteryLevelMonitor(context, this));
            startMonitoringService(new AirplaneModeMonitor(context, this));
            startMonitoringService(new GpsStateMonitor(context, this));

            ProcessRecreateMonitor.sendRecreateBroadcast(context);
            // Runs after the battery, airplane and GPS monitors are started, so the initial
            // objections are computed once, with a single re-evaluation and error push.
            checkObjections();

            if (GeofenceStatusUtils.isEngineStartedOnGeofenceExit(context)) {
                // The geofence-exit marker is cleared before drive detection starts, so a single
                // exit triggers detection once.
                GeofenceStatusUtils.setEngineStartedOnGeofenceExit(false, context);
                if (tripInitiator != null) {
                    DiagnosticLogger.logDebugToFile(true, "DE", "startEngine", "starting drive detection, as engine started by geofence exit transition");
                    tripInitiator.startDriveDetectionOnGeofenceExit();
                } else {
                    DiagnosticLogger.logWithLevel(true, "DE", "startEngine", "Cannot start drive detection on geofence exit as mTripInitiator is null");
                }
            }
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "startEngine()", "Done");
            DebugLog.handleUserFriendlyLog("Engine Started Successfully\n\n", context);

            TripRecorder tripRecorder = new TripRecorder(context);
            tripRecorder.checkForInterruptedTrip(true);

            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "startEngine", "Driving Engine started!");
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "DE", "startEngine()", "Exception: " + e.getLocalizedMessage());
        } finally {
            // Released in finally so that a start ending in an exception still lets the next start
            // run.
            startInProgress.set(false);
        }
    }

    /**
     * Discards any current initiator and starts a new one in simulation mode with the current
     * objection flags; a detected drive then flows through tripInitiatorListener like a real one.
     */
    public void startSimulation() {
        DiagnosticLogger.logDebugTagged("DE", "startSimulation", "startSimulation is called");

        stopTripInitiator(true);
        tripInitiator = new TripInitiator(context);
        tripInitiator.addObjection(objectionFlags);
        tripInitiator.startSimulation(tripInitiatorListener);
    }


    /**
     * Does nothing while the engine is stopped; otherwise it stops through setRange with
     * termination type 12, which is never deferred for a collision event.
     */
    public final void stopRecording() {
        if (engineStarted) {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "DE", "stopRecording", "stopRecording has been called");
            setRange(12, 0);
        }
    }

    /**
     * Stops only the six per-trip monitors started in startTripRecording, leaving the engine-level
     * battery, airplane-mode and GPS-state monitors running.
     */
    private void stopAllMonitors() {
        stopMonitoringService(GpsDelayMonitor.class);
        stopMonitoringService(DateTimeChangeMonitor.class);
        stopMonitoringService(TripAutoStopWithMotionMonitor.class);
        stopMonitoringService(TripAutoStopMonitor.class);
        stopMonitoringService(MaxGapMonitor.class);
        stopMonitoringService(ProcessRecreateMonitor.class);
    }
}
