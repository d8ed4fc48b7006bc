/*
 * Records one trip at a time for the driving engine and passes its lifecycle to the core engine
 * listener. startTrip first recovers any trip whose id is still persisted, then creates a
 * TripManager, persists the new id and starts the trip modules. Engine callbacks then arrive under
 * a shared lock. Kernel events are buffered in pendingEvents, and each state update merges them
 * with phone, collision and monitor events into the TripManager; it reports either the start or
 * throttled progress. GPS batches are written through the manager. When the drive ends,
 * onDrivingEvent finishes the trip, uploads or deletes it, stamps trip-end data into collision and
 * crash files, notifies the listener, and clears the manager and the trip id.
 */
package com.selrator.coreengine.driving;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.selrator.coreengine.beans.CoreEngineTripInfo;
import com.selrator.coreengine.internalbeans.TimeZoneInfo;
import com.selrator.coreengine.obfuscated.BaseTracker;
import com.selrator.coreengine.obfuscated.BatteryChecker;
import com.selrator.coreengine.obfuscated.CollisionDataUploader;
import com.selrator.coreengine.obfuscated.CollisionManager;
import com.selrator.coreengine.obfuscated.CommonEventManager;
import com.selrator.coreengine.obfuscated.Constants;
import com.selrator.coreengine.obfuscated.CrashUploader;
import com.selrator.coreengine.obfuscated.CryptoManager;
import com.selrator.coreengine.obfuscated.DataRounder;
import com.selrator.coreengine.obfuscated.DataStore;
import com.selrator.coreengine.obfuscated.DiagnosticLogger;
import com.selrator.coreengine.obfuscated.DebugLog;
import com.selrator.coreengine.obfuscated.LocationSample2;
import com.selrator.coreengine.obfuscated.GpsSensorData;
import com.selrator.coreengine.obfuscated.PhoneCallTracker;
import com.selrator.coreengine.obfuscated.PhoneEventProcessor;
import com.selrator.coreengine.obfuscated.PhoneMovementProcessor;
import com.selrator.coreengine.obfuscated.PhoneUsageProcessor;
import com.selrator.coreengine.obfuscated.PreferenceHelper;
import com.selrator.coreengine.obfuscated.RemoteConfig;
import com.selrator.coreengine.obfuscated.RemoteConfigManager;
import com.selrator.coreengine.obfuscated.RemoteConfigStore;
import com.selrator.coreengine.obfuscated.TimedEventInfo;
import com.selrator.coreengine.obfuscated.TripDataSource;
import com.selrator.coreengine.obfuscated.TripLogWriter;
import com.selrator.coreengine.obfuscated.TripManager;
import com.selrator.coreengine.obfuscated.TripProcessor;
import com.selrator.coreengine.obfuscated.TripRecord;
import com.selrator.coreengine.obfuscated.TripSummary2;
import com.selrator.coreengine.obfuscated.TripUploadInfo;
import com.selrator.coreengine.obfuscated.TripUploader;
import com.selrator.coreengine.remoteconfig.beans.Event;
import com.selrator.coreengine.remoteconfig.beans.eventconfig.AutomotiveTripSummaryConfig;
import com.selrator.drivingenginekernel.beans.KernelDrivingEvent;
import com.selrator.drivingenginekernel.beans.TripData;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DrivingEngine Wrapper
 *
 *
 * Receives the trip callbacks of the driving engine, records the trip
 * and forwards the trip events to the core engine event listener.
 */
@SuppressWarnings("ALL")
public class TripRecorder implements DrivingEngineBridge {

    private static final String TAG = "T_CNTRL";
    /**
     * Method-name labels passed to DiagnosticLogger so each log line shows which step of the trip
     * flow produced it.
     */
    private static final String METHOD_GET_TRIP_INFO_OBJ = "getTripInfoObj";
    private static final String METHOD_START_TRIP_RECORDING = "onTripRecordingStarted";
    private static final String METHOD_STOP_TRIP_RECORDING = "onTripRecordingStopped";
    private static final String METHOD_CREATE_TRIP_MANAGER = "createTripManager";
    private static final String METHOD_START_OSEVENT_PROCESSORS = "startOSEventProcessors";
    private static final String METHOD_STOP_OSEVENT_PROCESSOR = "stopOSEventProcessors";
    private static final String METHOD_RECEIVE_TRIP_INFO_SAVED_CALLBACK = "onReceiveTripInfoSavedCallback";
    private static final String METHOD_APPEND_TRIP_END_TO_COLLISION_FILES = "appendTripEndDetailsToCollisionV2File";
    private static final String METHOD_APPEND_TRIP_END_TO_ADVANCED_COLLISION_FILES = "appendTripEndDetailsToAdvancedCrashFile";
    private static final String METHOD_START_NEW_TRIP = "startNewTrip";
    private static final String METHOD_HANDLE_INTERRUPTED_TRIP = "handleInterruptedTrip";
    private static final String METHOD_INTERRUPTED_TRIP_CHECK = "checkForInterruptedTrip";
    private static final String METHOD_RECEIVE_TRIP_RECORDING_STARTED_CALLBACK = "onReceiveTripRecordingStartedCallback";
    private static final String METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK = "onReceiveTripRecordingStoppedCallback";

    /**
     * Phone event processors keyed by type (0 lock/unlock, 2 usage, 3 movement, 5 call). Shown
     * code only puts into and reads from this map. A key is replaced only when that processor type
     * is created again for a later trip.
     */
    private final Map<Integer, BaseTracker> eventProcessors = new HashMap<>();
    private PhoneCallTracker osEventHandler;
    private CoreEngineManager.ICoreEngineEventListener eventListener;
    private ICoreEngineDataExchange dataExchange;

    private DrivingEngine2 kernelBridge;
    private Context context;
    private TripManager tripManager;

    /**
     * Trip duration, in the units of TripData.getDuration, at which the last progress callback was
     * sent. It is reset to 0 by startNewTrip so throttling restarts for each trip.
     */
    private double durationSum = 0;
    /**
     * Id of the active trip. It holds "" between trips because onDrivingEvent resets it after
     * stopping.
     */
    private String tripId = "";
    /**
     * Start point and time captured by startTrip and handed to the module manager in startNewTrip
     * and saveTripStart.
     */
    private long tripStartTime;
    private Location lastLocation;

    /**
     * Serialises the engine callbacks, startNewTrip and GPS writes so they never touch tripManager
     * or durationSum concurrently. Re-entry from the same thread is allowed, as with any Java
     * monitor.
     */
    private Object lock = new Object();

    private TripModuleManager tripEventManager;

    /**
     * Builds a fresh TripManager for the given id, not the active one, so it can describe an
     * interrupted trip after recording has moved on. Returns null when context or id is missing.
     */
    private CoreEngineTripInfo buildTripInfo(String tripId) {
        DiagnosticLogger.logDebugToFile(true, TAG, METHOD_GET_TRIP_INFO_OBJ, "Get the DEMTripInfo object!!!");

        if (null != context && null != tripId) {
            TripManager tripManager = new TripManager(context, tripId, DataStore.getApplicationPath(context));

            // Loads the stored trip data, or creates it if none exists. The string start and end
            // times are then parsed into Date fields.
            CoreEngineTripInfo coreEngineTripInfo = tripManager.fetchOrCreateTripData();
            // Times are expected in ISO form with a zone offset, matching the pattern passed to
            // parseTimeMillis.
            coreEngineTripInfo.setTripStartDateTime(
                    new Date(DebugLog.parseTimeMillis(coreEngineTripInfo.getStartTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ")));
            coreEngineTripInfo.setTripEndDateTime(
                    new Date(DebugLog.parseTimeMillis(coreEngineTripInfo.getEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ")));

            return coreEngineTripInfo;
        }
        DiagnosticLogger.logDebugToFile(true, TAG, METHOD_GET_TRIP_INFO_OBJ, "Unable to get DEMTripInfo object : " + context + ", " + tripId);
        return null;
    }


    // ====== TripRecording API ======

    public String startTrip(Location location, long timestamp, String tripId) {
        // These must be set before startNewTrip, which reads them for getTripResult and
        // saveTripStart.
        lastLocation = location;
        tripStartTime = timestamp;
        DiagnosticLogger.logDebugToFile(true, TAG, METHOD_START_TRIP_RECORDING,
                "TripId=" + this.tripId);

        // check if there is an interrupted trip, to recover it
        checkForInterruptedTrip(false);

        // Interrupted-trip recovery has to run first. startNewTrip overwrites the persisted trip
        // id, which is how the previous unfinished trip is found.
        startNewTrip();

        return this.tripId;
    }

    /**
     * Returns data exchange handler
     */
    @Override
    public ICoreEngineDataExchange getDataExchange2() {
        return dataExchange;
    }

    /**
     * Pushes one snapshot of everything gathered since the last call into the active TripManager.
     * Callers must have a non-null tripManager.
     */
    private TripUploadInfo buildDemTripInfo(TripData tripData, List<LocationSample2> coordinates) {
        TripUploadInfo tripInfo;
        // Kernel events are copied and the buffer emptied, so each buffered event goes into
        // exactly one update. For example, three events queued by onKernelTripData are written
        // once here, and the next call starts with an empty buffer.
        List<KernelDrivingEvent> kernelEvents = new ArrayList<>(pendingEvents);
        pendingEvents.clear();
        // Collision and monitor getters may return null when their module is absent; those nulls
        // are passed through to updateTripData unchanged.
        tripInfo = this.tripManager.updateTripData(
                tripData,
                collectPhoneEvents(),
                coordinates,
                kernelEvents,
                getTripSensorData(),
                getTripEvents(),
                getSensorEvents(),
                getLocationEvents(),
                CoreEngineManager.getInstance().getDrivingEngine().getTimeZoneInfos()
        );
        return tripInfo;
    }

    /**
     * Returns time zone information
     */
    @Override
    public List<TimeZoneInfo> getTimeZones() {
        return CoreEngineManager.getInstance().getDrivingEngine().getTimeZoneInfos();
    }

    /**
     * Returns trip settings and configuration
     */
    @Override
    public TripRecord getConfig() {
        return this.tripEventManager.getConfig();
    }

    /**
     * Creates the phone event processors that are enabled in the remote configuration
     *
     * @param tripId
     */
    private Map<Integer, BaseTracker> createEventProcessors(String tripId, TripDataSource dataSource) {
        //get the values from the config
        Event phoneLockRC = RemoteConfig.getEventByName("phoneLock");
        Event phoneUnlockRC = RemoteConfig.getEventByName("phoneUnlock");
        Event phoneUsageRC = RemoteConfig.getEventByName("phoneUsage");
        Event phoneMovementRC = RemoteConfig.getEventByName("phoneMovement");

        // A missing remote event entry counts as disabled, so no processor is created for it.
        boolean isPhoneLockEnabled = phoneLockRC != null && phoneLockRC.getEnabled();
        boolean isPhoneUnlockEnabled = phoneUnlockRC != null && phoneUnlockRC.getEnabled();
        boolean isPhoneUsageEnabled = phoneUsageRC != null && phoneUsageRC.getEnabled();
        boolean isPhoneMovementEnabled = phoneMovementRC != null && phoneMovementRC.getEnabled();

        // Create Phone Event Processor
        if (isPhoneLockEnabled || isPhoneUnlockEnabled) {
            // Lock and unlock share one processor under key 0, created if either event is enabled.
            eventProcessors.put(0, new PhoneEventProcessor(dataSource, tripId, context));
        }

        // Create Phone Usage & Movement processor
        if (isPhoneUsageEnabled) {
            eventProcessors.put(2, new PhoneUsageProcessor(dataSource, tripId, context));
        }

        // Phone movement needs both the remote flag and a gravity sensor on the device. Without
        // the sensor, key 3 is not created even if the flag is on.
        boolean isSupported = DataStore.isGravitySensorAvailable(context);
        if (isSupported && isPhoneMovementEnabled) {
            eventProcessors.put(3, new PhoneMovementProcessor(dataSource, tripId, context));
        }

        // Returns the shared field itself, so callers see processors left from earlier trips as
        // well as the ones just created.
        return eventProcessors;
    }

    /**
     * Adds trip end time and rounded end location to each file tagged by the collision module. It
     * writes through the field tripManager, so it must run before onDrivingEvent clears that
     * manager.
     */
    private void appendTripEndToCollisionFiles(CoreEngineTripInfo demTripInfo) {
        List<String> collisionFileNames = null;
        CollisionManager collisionModule = tripEventManager.getCollisionModule();
        if (collisionModule != null) {
            collisionFileNames = collisionModule.getTags();
        }
        // With no collision module, or no tags from it, nothing is written and a message is
        // logged.
        if (collisionFileNames != null) {
            for (String filePath : collisionFileNames) {
                try {
                    File collisionTagFile = new File(filePath);
                    String tripEndTimestamp = demTripInfo.getEndTime();
                    String tripEndLocation = DataRounder.roundCoordinates(demTripInfo.getEndLocation());
                    // Files are stored encrypted. An empty result means there is nothing to amend,
                    // and the file is left as it is.
                    String existingFileText = TripManager.readDecryptedFile(collisionTagFile.getAbsolutePath(), CryptoManager.INSTANCE);
                    if (!TextUtils.isEmpty(existingFileText)) {
                        JSONObject eventObject = new JSONObject(existingFileText);
                        // Files without an eventSummary object are skipped silently. Only that
                        // nested object is amended, with the key tripEnd_TS.
                        if (eventObject.has("eventSummary")) {
                            JSONObject eventObjectEvent = eventObject.getJSONObject("eventSummary");
                            eventObjectEvent.put("tripEnd_TS", tripEndTimestamp);
                            eventObjectEvent.put("tripEndLocation", tripEndLocation);
                            tripManager.writeTripDataToFile(eventObject.toString(), collisionTagFile.getAbsolutePath());
                            DiagnosticLogger.logDebugTagged(
                                    TAG, METHOD_APPEND_TRIP_END_TO_COLLISION_FILES,
                                    "Added trip end details to the collision HFD file " +
                                            "tripEndTime: " + tripEndTimestamp +
                                            "tripEndLocation: " + tripEndLocation);
                        }
                    }
                } catch (JSONException e) {
                    DiagnosticLogger.logWithLevel(true, TAG, METHOD_APPEND_TRIP_END_TO_COLLISION_FILES,
                            "JSONException" + e.getLocalizedMessage());
                    // deleting corrupt file
                    File collisionTagFile = new File(filePath);
                    // A file whose text is not valid JSON is marked with deleteOnExit. It stays on
                    // disk until the JVM exits, and the loop carries on to the next path.
                    if (collisionTagFile.exists()) {
                        collisionTagFile.deleteOnExit();
                        DiagnosticLogger.logDebugToFile(true, TAG, METHOD_APPEND_TRIP_END_TO_COLLISION_FILES,
                                "Collision File deleted - Filepath - " + filePath);
                    }
                }
            }
        } else {
            DiagnosticLogger.logDebugToFile(true, TAG, METHOD_APPEND_TRIP_END_TO_COLLISION_FILES,
                    "Could not append trip end details as there are no collision files");
        }
    }

    /**
     * Creates the processors enabled by remote config and starts every processor in the map. The
     * engine bridge serves as their data source.
     */
    private void startOSEventProcessors(String tripId) {
        DiagnosticLogger.logDebugTagged(TAG, METHOD_START_OSEVENT_PROCESSORS, "tripID :" + tripId);

        Map<Integer, BaseTracker> eventProcessors = createEventProcessors(tripId, kernelBridge);
        for (BaseTracker eventProcessor : eventProcessors.values()) {
            eventProcessor.start();
        }
    }

    /**
     * Final update for a completed drive. The snapshot is taken before the processors stop, so
     * phone events captured up to the end are included.
     */
    private void finishTripRecording(TripData tripData, List<LocationSample2> gpsCoordinates) {
        if (osEventHandler != null) {
            osEventHandler.onCallEvent(getConfig());
        }
        buildDemTripInfo(tripData, gpsCoordinates);

        // Monitor events were just copied into the trip, so they are cleared here to keep them out
        // of later snapshots.
        if (this.tripEventManager.getMonitorService() != null)
            this.tripEventManager.getMonitorService().clearEvents();

        stopOSEventProcessors();
    }

    /**
     * Stops every processor still in the map, including ones created for earlier trips.
     */
    private void stopOSEventProcessors() {
        DiagnosticLogger.logDebugTagged(TAG, METHOD_STOP_OSEVENT_PROCESSOR,
                "Stopping OS event Processors");
        for (BaseTracker eventProcessor : eventProcessors.values()) {
            eventProcessor.stop();
        }
    }

    @Override
    public CoreEngineManager.ICoreEngineEventListener getEventListener() {
        return eventListener;
    }

    /**
     * Initialize the {@link TripRecorder}
     *
     * @param context Specify the context for your application.
     */
    public void initialize(Context context) {
        // Wires this recorder to the driving engine. The data exchange and listener are read once
        // here and reused for every trip.
        this.context = context;

        kernelBridge = CoreEngineManager.getInstance().getDrivingEngine();
        dataExchange = kernelBridge.getDataExchange();
        eventListener = kernelBridge.getCoreEngineEventListener();

        // The module manager gets this recorder as its bridge; later trip modules and config are
        // reached through it.
        tripEventManager = new TripModuleManager(context, this);
    }

    /**
     * Adds trip end text time, epoch milliseconds and rounded location to every crash file. It
     * uses the key tripEndTs, unlike the collision files. Per-file JSON errors mark that file for
     * deletion. Any other exception ends the whole pass and is only logged.
     */
    private void appendTripEndToCrashFiles(CoreEngineTripInfo demTripInfo) {
        try {
            List<String> collisionFileNames = null;
            File[] files =
                    CrashUploader.INSTANCE.getCrashFiles();
            // Paths are collected first so each iteration can rebuild its File from a plain path,
            // as the catch block does.
            collisionFileNames = new ArrayList<>();
            if (files != null) {
                for (File file : files) {
                    collisionFileNames.add(file.getAbsolutePath());
                }
                for (String filePath : collisionFileNames) {
                    try {
                        File collisionTagFile = new File(filePath);
                        String tripEndTimestamp = demTripInfo.getEndTime();
                        String tripEndLocation = DataRounder.roundCoordinates(demTripInfo.getEndLocation());
                        // Needs a non-null trip end date. If it is null, the exception reaches the
                        // outer catch and the remaining files are not processed.
                        long tripEndTimestampEpoch = demTripInfo.getTripEndDateTime().getTime();
                        String existingFileText = TripManager.readDecryptedFile(collisionTagFile.getAbsolutePath(), CryptoManager.INSTANCE);
                        if (!TextUtils.isEmpty(existingFileText)) {
                            JSONObject eventObject = new JSONObject(existingFileText);
                            if (eventObject.has("eventSummary")) {
                                JSONObject eventObjectEvent = eventObject.getJSONObject("eventSummary");
                                eventObjectEvent.put("tripEndTs", tripEndTimestamp);
                                eventObjectEvent.put("tripEndEpoch", tripEndTimestampEpoch);
                                eventObjectEvent.put("tripEndLocation", tripEndLocation);
                                tripManager.writeTripDataToFile(eventObject.toString(), collisionTagFile.getAbsolutePath());
                                DiagnosticLogger.logDebugTagged(
                                        TAG, METHOD_APPEND_TRIP_END_TO_ADVANCED_COLLISION_FILES,
                                        "Added trip end details to the collision HFD file " +
                                                "tripEndTime: " + tripEndTimestamp + " " +
                                                "tripEndEpoch: " + tripEndTimestampEpoch + " " +
                                                "tripEndLocation: " + tripEndLocation);
                            }
                        }
                    } catch (JSONException e) {
                        DiagnosticLogger.logWithLevel(true, TAG, METHOD_APPEND_TRIP_END_TO_ADVANCED_COLLISION_FILES,
                                "JSONException" + e.getLocalizedMessage());
                        // deleting corrupt file
                        File collisionTagFile = new File(filePath);
                        if (collisionTagFile.exists()) {
                            collisionTagFile.deleteOnExit();
                            DiagnosticLogger.logDebugToFile(true, TAG, METHOD_APPEND_TRIP_END_TO_ADVANCED_COLLISION_FILES,
                                    "Collision File deleted - Filepath - " + filePath);
                        }
                    }
                }
            } else {
                DiagnosticLogger.logDebugToFile(true, TAG, METHOD_APPEND_TRIP_END_TO_ADVANCED_COLLISION_FILES,
                        "Could not append trip end details as there are no collision files");
            }
        } catch (Exception ex) {
            DiagnosticLogger.logWithLevel(true, TAG, METHOD_APPEND_TRIP_END_TO_ADVANCED_COLLISION_FILES,
                    "Exception :" + ex.getLocalizedMessage());
        }


    }

    /**
     * Kernel driving events buffered by onKernelTripData until the next buildDemTripInfo takes
     * them.
     */
    private List<KernelDrivingEvent> pendingEvents = new ArrayList<>();

    // ====== DEM callbacks ======

    /**
     * Receive tripAutoStopped callbacks from DEM
     */
    @Override
    public void onDrivingEvent(GpsSensorData lastSample) {
        // Drive-completed handler. It runs the full stop sequence under the lock so no progress
        // update or GPS write can touch tripManager while it is being finished and cleared.
        synchronized (lock) {
            try {
                // Remote config is fetched first so the decisions below read current values.
                RemoteConfigManager.INSTANCE.fetchConfig(context);
                String metaData;
                if (eventListener != null) {
                    metaData = DebugLog.stripUnderscores(eventListener.onRequestMetaData());
                } else {
                    DiagnosticLogger.logDebugToFile(true, TAG, METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK,
                            "mEventListener == null for onRequestMetaData");
                    metaData = null;
                }
                if (metaData != null && tripManager != null) {
                    // Metadata is capped at 4096 characters. A 5000-character string keeps only
                    // its first 4096, and a 100-character string is kept whole.
                    metaData = metaData.substring(0, Integer.valueOf(Math.min(metaData.length(), 4096)));
                    DiagnosticLogger.logDebugTagged(
                            TAG, METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK,
                            "Setting the metaData: " + metaData);
                    tripManager.setMetadataInManager(metaData);
                }

            } catch (Exception e) {
                DiagnosticLogger.logTaggedWithData(
                        TAG, METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK,
                        "Exception in setting the metaData. Exception :" + e.getLocalizedMessage()
                );
            }
            // Starts as an empty object, so the logging and validity check below still run when
            // there is no manager or finishTrip throws.
            CoreEngineTripInfo tripInfo = new CoreEngineTripInfo();
            try {
                if (tripManager != null)
                    tripInfo = tripManager.finishTrip(true, false);
                else
                    DiagnosticLogger.logDebugToFile(true, TAG, METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK,
                            "TripManager instance is null");
            } catch (Exception e) {
                DiagnosticLogger.logTaggedWithData(
                        TAG, METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK,
                        "Exception while finishing the trip. Exception :" + e.getLocalizedMessage()
                );
            }
            DiagnosticLogger.logDebugToFile(true, TAG, METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK,
                    "(" + tripInfo.getStartBatteryLevel() + ", " + tripInfo.getEndBatteryLevel() + ")  " + tripInfo.getTripID());

            // The lifetime count of recorded trips goes up for every stop, valid or not.
            int tripCount = PreferenceHelper.getFromPreference(context, "TOTAL_RECORDED_TRIP_COUNT", 0);
            tripCount = tripCount + 1;
            DiagnosticLogger.logDebugToFile(true, TAG, METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK,
                    "currentRecordedTripCount=" + tripCount);
            PreferenceHelper.putToPreference(context, "TOTAL_RECORDED_TRIP_COUNT", tripCount);

            boolean isValidTrip = TripManager.isValidTrip(tripInfo);
            // Clearing the persisted id marks the trip as finished, so checkForInterruptedTrip
            // will not recover it at the next start.
            DataStore.setTripId(context, "");

            try {
                // Trip logs are uploaded from a copy of the info, separate from the
                // upload-or-delete choice below.
                TripLogWriter logWriter = new TripLogWriter(context, DebugLog.copyTripInfo(tripInfo));
                logWriter.uploadTripLogsAsync(true);

                /*
                 * Upload the valid trips only.
                 *  If 'dataExchange'  is enabled then trip will not be uploaded
                 */
                if (isValidTrip) {
                    RemoteConfig.getEventByName("automotiveTripSummary");
                    // With data exchange enabled, the trip data is handed over elsewhere, so a
                    // valid trip is deleted instead of uploaded. With it disabled, a valid trip is
                    // uploaded only if a network is available. Otherwise this path only logs.
                    if (RemoteConfigStore.INSTANCE.getConfigurations().getDataExchange() == false) {
                        if (DebugLog.isNetworkAvailable(context)) {
                            DebugLog.handleUserFriendlyLog("Uploading valid Trip\n", context);
                            DiagnosticLogger.logDebugToFile(true, TAG, METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK,
                                    "Uploading valid Trip");
                            TripUploader.uploadTrip(context, tripManager, true);
                        } else {
                            DiagnosticLogger.logDebugToFile(true, TAG, METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK,
                                    "No active network, can not upload trip");
                            DebugLog.handleUserFriendlyLog("No active network, can not upload trip. \n", context);
                        }
                    } else {
                        if (tripManager != null) {
                            tripManager.deleteTrip(tripInfo.getTripID(), false);
                        }
                        DiagnosticLogger.logDebugToFile(true, TAG, METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK,
                                "Deleting the trip, since Data Exchange is enabled");
                        DebugLog.handleUserFriendlyLog("DataExchange is enabled !! Deleting trip. \n", context);
                    }
                    DiagnosticLogger.logDebugToFile(true, TAG, METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK,
                            "Trip stopped, its a valid trip");
                } else {
                    DebugLog.handleUserFriendlyLog("Invalid Trip\n", context);
                    /*
                    In case of invalid trips, the trip files are deleted.
                     */
                    if (tripManager != null) {
                        DiagnosticLogger.logDebugToFile(true, TAG, METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK,
                                "Deleting Invalid trip -" + tripManager.getTripId());
                        // Invalid trips are deleted from storage, and a separate invalid-trip
                        // counter is incremented.
                        tripManager.deleteTrip(tripManager.getTripId(), true);
                    }
                    int count = PreferenceHelper.getFromPreference(context, "INVALID_TRIP_COUNT", 0);
                    count = count + 1;
                    DiagnosticLogger.logDebugToFile(true, TAG, METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK,
                            "Its an invalid trip and the invalid trips count is= " + count);
                    PreferenceHelper.putToPreference(context, "INVALID_TRIP_COUNT", count);
                }

                // trip end details are added to the collision files only when collision payload upload is enabled
                Event rcCollision = RemoteConfig.getEventByName("crashDetection");

                // Trip-end stamping and collision upload run only when the crashDetection event
                // exists and has payload upload set. The files are amended before upload so the
                // uploaded copies carry the trip end.
                if (rcCollision != null && rcCollision.getPayloadUpload()) {
                    // Append the trip_end details to tagged file
                    appendTripEndToCollisionFiles(tripInfo);
                    CollisionDataUploader collisionDataUploader = new CollisionDataUploader();
                    collisionDataUploader.uploadAllCollisionFiles(this.context, tripId);
                } else {
                    DiagnosticLogger.logTaggedWithData(TAG, METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK,
                            "Collision detection payload upload is disabled");
                }

                // Crash files are stamped and uploaded on every stop, whatever the collision flag
                // says.
                appendTripEndToCrashFiles(tripInfo);
                CrashUploader.INSTANCE.uploadAllCrashFiles(context);

                //notifying the event listener
                if (null != eventListener) {
                    DebugLog.handleUserFriendlyLog(
                            "onReceiveTripRecordingStoppedCallback called\n", context);
                    // The listener gets a copy of the trip info, not the object used by the rest
                    // of this method.
                    eventListener.onRecordingStopped(DebugLog.copyTripInfo(tripInfo));
                } else {
                    DiagnosticLogger.logDebugToFile(true, TAG, METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK,
                            "coreEngineEventListener is null");
                }
                // stop the trip here

                if (tripManager != null) {
                    // From here on no trip is active. tripManager and tripId are cleared, which
                    // lets createTripManager build a new manager for the next trip.
                    tripManager.clearTripInfo();
                    tripManager = null;
                }
                tripId = "";
                // Termination type and id come from the finished trip info. The engine then places
                // a geofence at the last sample.
                kernelBridge.stopTripWithTermination(tripInfo.getTerminationType(), tripInfo.getTerminationId(), this.dataExchange);
                kernelBridge.addGeofenceOnTripStop((LocationSample2) lastSample);
                BatteryChecker.resetBatteryCharging(context);
                // Starts asynchronous processing of any trips left unprocessed, using the same
                // data exchange.
                recoverTripData();
            } catch (Exception e) {
                DiagnosticLogger.logWithLevel(true, TAG, METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK,
                        "Exception: " + e.getLocalizedMessage());
            } finally {
                DiagnosticLogger.logDebugTagged(TAG, METHOD_RECEIVE_TRIP_RECORDING_STOPPED_CALLBACK, "initializing remote configurations");
                // Boots remote configuration even when the stop sequence throws, so the next trip
                // starts with config loaded.
                RemoteConfigManager.INSTANCE.bootRemoteConfigurations(context);
            }
        }
    }

    @Override
    public void onKernelTripData(KernelDrivingEvent drivingEvent) {
        // Buffered without the lock; the events wait here until the next buildDemTripInfo collects
        // them.
        pendingEvents.add(drivingEvent);
    }

    /**
     * Receive tripAutoStarted callbacks from DEM
     *
     * @param tripData
     * @param coordinates
     */
    @Override
    public void onTripStateUpdate(TripData tripData, List<LocationSample2> coordinates) {
        synchronized (lock) {
            // Phone event processors start before the first snapshot, so their events are
            // collected from the start of the trip.
            startOSEventProcessors(tripData.getTripId());
            DiagnosticLogger.logDebugTagged(
                    TAG, METHOD_RECEIVE_TRIP_RECORDING_STARTED_CALLBACK, "SDK's version code = 202401181");
            DiagnosticLogger.logDebugToFile(true, TAG, METHOD_RECEIVE_TRIP_RECORDING_STARTED_CALLBACK,
                    "KVer: " + tripData.getKernelVersion());
            DebugLog.handleUserFriendlyLog("Collision configuration set in RemoteConfig: " + "\n" +
                    RemoteConfig.getEventByName("crashDetection"), context);
            DebugLog.handleUserFriendlyLog("CollisionAMD configuration set in RemoteConfig: " + "\n" +
                    RemoteConfig.getEventByName("crashDetectionAMD"), context);


            // The opening snapshot and the start callback happen only when a listener is set.
            // Without one, no trip data is pushed here.
            if (eventListener != null) {

                try {
                    DebugLog.handleUserFriendlyLog("onTripRecordingStarted called \n" +
                                    " TripID:" + tripData.getTripId() + " \n" +
                                    "Start time:" + tripData.getStartTime() + " \n" +
                                    "Start locations:" + tripData.getStartLocation() + "\n\n"
                            , context);
                    // This snapshot also drains pendingEvents and the phone processors into the
                    // TripManager.
                    eventListener.onRecordingStarted(buildDemTripInfo(tripData, coordinates));
                    if (this.tripEventManager.getMonitorService() != null)
                        this.tripEventManager.getMonitorService().clearEvents();
                } catch (Exception e) {
                    DiagnosticLogger.logWithLevel(true, TAG, METHOD_RECEIVE_TRIP_RECORDING_STARTED_CALLBACK,
                            "Exception : " + e.getLocalizedMessage());
                }
            }
        }
    }

    @Override
    public void onTripStateUpdateFlagged(TripData tripData, List<LocationSample2> gpsCoordinates,
                                         boolean isDriveCompleted) {
        synchronized (lock) {
            DiagnosticLogger.logDebug(
                    TAG, "onReceiveTripInfoSavedCallback called isDriveCompleted = " + isDriveCompleted +
                            ", at distance = " + ((null != tripData) ? tripData.getDistanceCovered() : "null") +
                            ", at duration = " + ((null != tripData) ? tripData.getDuration() : "null"));
            try {
                // A completed drive gets the final update and stops the processors. It does not
                // notify the listener here; that happens in onDrivingEvent.
                if (isDriveCompleted) {
                    finishTripRecording(tripData, gpsCoordinates);
                } else {
                    TripUploadInfo demTripInfo = buildDemTripInfo(tripData, gpsCoordinates);
                    if (this.tripEventManager.getMonitorService() != null)
                        this.tripEventManager.getMonitorService().clearEvents();
                    if (null != demTripInfo) {
                        DebugLog.handleUserFriendlyLog("==================== Trip info saved at distance = " + tripData.getDistanceCovered() +
                                "========================\n", context);
                        double duration = tripData.getDuration();
                        AutomotiveTripSummaryConfig automotiveTripSummaryConfig = RemoteConfig.getConfigOrNew(
                                "automotiveTripSummary", AutomotiveTripSummaryConfig.class);
                        DiagnosticLogger.logDebugTagged(
                                TAG, METHOD_RECEIVE_TRIP_INFO_SAVED_CALLBACK,
                                "duration=" + duration + "; durationSum=" + durationSum
                        );
                        // Progress callbacks are throttled by the configured save interval. With
                        // an interval of 60 and durationSum 0, a duration of 45 sends nothing. At
                        // 61 the callback fires and durationSum becomes 61, so the next one waits
                        // until 121.
                        if (duration - durationSum >= automotiveTripSummaryConfig.getSaveIntervalSeconds()) {
                            durationSum = duration;
                            if (null != eventListener) {
                                DiagnosticLogger.logDebugToFile(true, TAG, METHOD_RECEIVE_TRIP_INFO_SAVED_CALLBACK,
                                        "sending trip info saved callback");
                                eventListener.onRecordingProgress(DebugLog.copyTripInfo(demTripInfo));
                            } else {
                                DiagnosticLogger.logDebugToFile(true, TAG, METHOD_RECEIVE_TRIP_INFO_SAVED_CALLBACK,
                                        "coreEngineEventListener is null. Can't send trip info saved callback");
                            }
                        }
                    } else {
                        DiagnosticLogger.logDebugTagged(TAG, METHOD_RECEIVE_TRIP_INFO_SAVED_CALLBACK, "demTripInfo is null");
                    }
                }
            } catch (Exception e) {
                DiagnosticLogger.logWithLevel(true, TAG, METHOD_RECEIVE_TRIP_INFO_SAVED_CALLBACK,
                        "Exception : " + e.getLocalizedMessage());
            }

        }

    }

    private void createTripManager(String tripID) {
        String message = "";
        try {
            // Keeps an existing manager rather than replacing it. A new one is created only after
            // onDrivingEvent has nulled the old one. Exceptions are logged and tripManager may
            // stay null.
            if (tripManager == null) {
                tripManager = new TripManager(context, tripID, DataStore.getApplicationPath(context));
                tripManager.fetchOrCreateTripData();
                // The manager is given the data exchange so it can hand trip data over when that
                // mode is on.
                tripManager.setDataExchangeListener(dataExchange);
                message = "Starting a new trip";
            } else {
                message = "Starting a new trip - failed, mTripManager is null!!";
            }
            DiagnosticLogger.logDebugToFile(true, TAG, METHOD_CREATE_TRIP_MANAGER, message);
        } catch (Exception ex) {
            DiagnosticLogger.logWithLevel(true, TAG, METHOD_CREATE_TRIP_MANAGER,
                    "Exception: " + ex.getLocalizedMessage());
        }
    }

    // ---------- private interfaces ------------

    private void handleInterruptedTrip(String tripID, boolean isCrashed) {
        TripProcessor tripRecoveryManager = new TripProcessor(context);
        // Processes the stored trip data for the given id. The listener is told only if processing
        // succeeds.
        boolean isProcessingSuccess = tripRecoveryManager.processUnprocessedTrip(tripID, dataExchange, true, isCrashed);
        if ((isProcessingSuccess) && (null != eventListener)) {
            DiagnosticLogger.logDebugToFile(true, TAG, METHOD_HANDLE_INTERRUPTED_TRIP,
                    "tripID : " + tripID + ", mEventListener: " + eventListener);
            eventListener.onInterruptedTripFound(
                    buildTripInfo(tripID)
            );
        } else {
            DiagnosticLogger.logDebugToFile(true, TAG, METHOD_HANDLE_INTERRUPTED_TRIP,
                    "callback not send " + "isProcessingSuccess = " + isProcessingSuccess);
        }


        // Both stored ids are cleared whatever the outcome, so the same interrupted trip is not
        // handled again.
        DataStore.setLatestUnprocessedTrip(context, "");
        DataStore.setTripId(context, "");
    }

    public void checkForInterruptedTrip(boolean isCrashed) {
        // A non-empty persisted id means the previous trip never reached the stop sequence that
        // clears it.
        String interruptedTrip = DataStore.getTripId(context);
        if (!TextUtils.isEmpty(interruptedTrip)) {
            handleInterruptedTrip(interruptedTrip, isCrashed);
        } else {
            DiagnosticLogger.logDebugTagged(TAG, METHOD_INTERRUPTED_TRIP_CHECK,
                    "No interrupted trip found");
        }
    }

    @Override
    public boolean onDrivingEvents(List<GpsSensorData> events) {
        synchronized (lock) {
            // Requires an active trip. tripManager is non-null only from createTripManager until
            // onDrivingEvent clears it.
            return tripManager.writeProcessedGpsData(events);
        }
    }

    // ----- Driving related calls -------

    /**
     * Creates a new instance of {@link TripRecorder}
     */
    public TripRecorder(Context context) {
        initialize(context);
    }

    private List<TimedEventInfo> getTripEvents() {
        // Null when the collision module is absent; the same holds for the three getters below.
        List<TimedEventInfo> extendedEvents = null;
        CollisionManager collisionModule = this.tripEventManager.getCollisionModule();
        if (collisionModule != null) {
            extendedEvents = collisionModule.getCollisionSummaries();
        }
        return extendedEvents;
    }

    private List<TripSummary2> getTripSensorData() {
        List<TripSummary2> events = null;
        CollisionManager collisionModule = this.tripEventManager.getCollisionModule();
        if (collisionModule != null) {
            events = collisionModule.getCollisionEvents();
        }
        return events;
    }

    private List<TimedEventInfo> getLocationEvents() {
        List<TimedEventInfo> extendedEvents = null;
        CommonEventManager monitorService = this.tripEventManager.getMonitorService();
        if (monitorService != null) {
            extendedEvents = monitorService.getExtendedEvents();
        }
        return extendedEvents;
    }

    private List<TripSummary2> getSensorEvents() {
        List<TripSummary2> events = null;
        CommonEventManager monitorService = this.tripEventManager.getMonitorService();
        if (monitorService != null) {
            events = monitorService.getEvents();
        }
        return events;
    }

    // processors are keyed by type: 0 phone lock/unlock, 2 usage, 3 movement, 5 call
    private List<TripSummary2> collectPhoneEvents() {
        // Gathers events from each processor key present and merges them into a new list. A key
        // missing from the map is skipped.
        List<TripSummary2> phoneEvents = new ArrayList<>();

        if (eventProcessors.containsKey(0)) {
            PhoneEventProcessor eventProcessor =
                    (PhoneEventProcessor) eventProcessors.get(0);

            if (eventProcessor != null) {
                DiagnosticLogger.logDebugTagged(TAG, "getPhoneEvents",
                        "phoneEventProcessor not null");
                List<TripSummary2> phoneInfoList = eventProcessor
                        .getTrips();
                // After copying, the returned list is cleared. This empties the processor's buffer
                // only when getTrips returns its own list rather than a copy.
                if (!DebugLog.isListEmpty(phoneInfoList)) {
                    phoneEvents.addAll(phoneInfoList);
                    phoneInfoList.clear();
                }
            } else {
                DiagnosticLogger.logDebugTagged(TAG, "getPhoneEvents",
                        "phoneEventProcessor null");
            }
        }

        if (eventProcessors.containsKey(2)) {
            PhoneUsageProcessor usageProcessor =
                    (PhoneUsageProcessor) eventProcessors.get(2);
            if (usageProcessor != null) {
                List<TripSummary2> phoneInfoList = usageProcessor.getTrips();
                if (!DebugLog.isListEmpty(phoneInfoList)) {
                    phoneEvents.addAll(phoneInfoList);
                    phoneInfoList.clear();
                }
            }
        }

        if (eventProcessors.containsKey(3)) {
            PhoneMovementProcessor movementProcessor =
                    (PhoneMovementProcessor) eventProcessors.get(3);

            if (movementProcessor != null) {
                List<TripSummary2> phoneInfoList = movementProcessor.getTrips();
                if (!DebugLog.isListEmpty(phoneInfoList)) {
                    phoneEvents.addAll(phoneInfoList);
                    phoneInfoList.clear();
                }
            }
        }

        // Key 5 is read if present, though createEventProcessors puts only keys 0, 2 and 3.
        if (eventProcessors.containsKey(5)) {
            PhoneCallTracker callProcessor =
                    (PhoneCallTracker) eventProcessors.get(5);
            if (callProcessor != null) {
                List<TripSummary2> phoneInfoList = callProcessor.getTrips();
                if (!DebugLog.isListEmpty(phoneInfoList)) {
                    phoneEvents.addAll(phoneInfoList);
                    phoneInfoList.clear();
                }
            }
        }

        return phoneEvents;
    }

    private void resetTripManager() {
        // Prepares the three per-trip data files. It must follow createTripManager, since it
        // dereferences tripManager.
        tripManager.initGpsTrailsFile();

        tripManager.initRawDataFile();

        tripManager.initFilteredGpsFile();
    }

    private void recoverTripData() {
        TripProcessor tripProcessor = new TripProcessor(context);
        // Runs asynchronously, so the stop callback returns without waiting for this processing.
        tripProcessor.processAllUnprocessedTripsAsync(dataExchange);
    }

    private void saveTripStart() {
        // Hands the final trip id and the start point captured by startTrip to every trip module.
        tripEventManager.startAllModules(tripId, lastLocation, tripStartTime);
    }

    /**
     * Start new trip
     */
    private void startNewTrip() {
        synchronized (lock) {
            // Restarts progress throttling so the first save interval counts from the new trip's
            // start.
            durationSum = 0;
            tripId = DebugLog.generateRandomId();
            DiagnosticLogger.logDebugToFile(true, TAG, METHOD_START_NEW_TRIP, "Created new trip id=" + tripId);
            // The random id is only a proposal; the module manager may return a different id, and
            // every later step uses the returned one.
            tripId = tripEventManager.getTripResult(lastLocation, tripStartTime, tripId);
            createTripManager(tripId);
            // Persisting the id marks the trip as in progress; if the app dies before
            // onDrivingEvent clears it, the next startTrip recovers it.
            DataStore.setTripId(context, tripId);
            // The stored notification timestamp is reset to 0 for each new trip.
            PreferenceHelper.putToPreference(context, "notificationTs", 0L);
            DiagnosticLogger.logDebugToFile(true, TAG, METHOD_START_NEW_TRIP, "tripId=" + tripId);
            resetTripManager();
            tripManager.updateTripInfoWithResearchTrail();
            saveTripStart();
            BatteryChecker.resetBatteryCharging(context);
        }
    }

    /**
     * Releases the trip modules
     */
    public void shutdown() {
        // Releases the modules held by the module manager; it does not touch tripManager or the
        // event processors.
        tripEventManager.release();
    }

    /**
     * Stops recording the ongoing trip with the given termination type
     */
    public void stopRecording(int terminationType) {
        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + TAG, METHOD_STOP_TRIP_RECORDING,
                "tripID=" + tripId + "; terminationType=" + terminationType);
        // Delegates stopping to the module manager with the given termination type. This method
        // does not clear any trip state itself.
        tripEventManager.onTripRecordingStopped(terminationType);
    }
}
