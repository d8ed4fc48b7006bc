/*
 * Detects phone movement during a trip from gravity sensor samples and records each movement as a
 * trip summary. startProcessing reads the angle threshold from the "phoneMovement" config and
 * registers sensorListener. The first sample sets the reference gravity vector, and later
 * throttled samples go to checkAngleChange. When a sample's angle from the reference exceeds the
 * threshold, startOrUpdateEvent opens or extends an event using the latest location from
 * onLocationUpdate and restarts a one-shot timer. If no crossing follows within the configured
 * window, the timer calls pushEvent, which fills in the summary, stores it with addTrip and may
 * pass it to the core engine listener. stopProcessing flushes a pending event and clears state.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;

import com.selrator.coreengine.beans.CoreEngineEventInfo;
import com.selrator.coreengine.driving.CoreEngineManager;
import com.selrator.coreengine.remoteconfig.beans.Event;
import com.selrator.coreengine.remoteconfig.beans.eventconfig.PhoneMovementEventConfig;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class listens to the phone gravitometer data and detects the phone movements and surfaces the events.
 */
public class PhoneMovementProcessor extends BaseTracker {

    private final Context context;
    private LocationSample2 eventStartState = null;
    private LocationSample2 latestState;
    private TimerTask windowTask;
    private Timer timer;
    private TripSummary2 currentEvent;
    private long eventLastTime = 0;
    private long eventStartTime = 0;
    private float distanceMeters = 0.0f;
    double gravityX;
    double gravityY;
    double gravityZ;
    private double angleThreshold = 0;
    private Boolean gravityReceived = false;
    /**
     * This is a gate in sensor-time units: a sample is checked only when its sensor time is past
     * this value.
     */
    private long lastSensorTime;
    /**
     * pushEvent does nothing unless this is true. It is set in startProcessing and cleared in
     * stopProcessing after the final flush.
     */
    private boolean processing = false;

    /**
     * This is a update listener used to receive the gravity data from the sensor.
     */
    private final SensorListenerManager.SensorUpdateListener<MotionSampleBase> sensorListener = new SensorListenerManager.SensorUpdateListener<MotionSampleBase>() {
        @Override
        public void onSensorUpdate(MotionSampleBase activitySensorData) {
            // The first sample after a start, or after stopProcessing resets the flag, only
            // becomes the reference vector and is not checked.
            if(!gravityReceived){
                gravityReceived = true;
                DiagnosticLogger.logDebugToFile(true, "PME_PROC", "sensorListener", "PhoneMovementEvent Gravitometer data received ");
                DebugLog.handleUserFriendlyLog("DistractedDrivingTag: PhoneMovementEvent Gravitometer data received \n", context);
                gravityX = activitySensorData.getAxisX();
                gravityY = activitySensorData.getAxisY();
                gravityZ = activitySensorData.getAxisZ();
                // This spaces out checked samples. A sample at time T lets the next check happen
                // only for a sample later than T + 950000000.
                lastSensorTime = activitySensorData.getSensorTime() + 950000000L;
            } else {
                if (activitySensorData.getSensorTime() > lastSensorTime) {
                    lastSensorTime = activitySensorData.getSensorTime() + 950000000L;
                    // The reference changes only when a crossing happens. A slow drift across
                    // several samples therefore adds up until it passes the threshold.
                    checkAngleChange(activitySensorData);
                }
            }
        }
    };

    /**
     * This method is called to surface the phone movement event
     */
    void pushEvent(TripSummary2 trip) {
        try {
            if(processing) {
                // Cancelling here means that a direct call, such as from stopProcessing, stops the
                // pending timer so the event is not pushed a second time.
                cancelWindowTimer();

                // eventStartState is cleared after each push, so a second call for the same
                // summary, such as from stopProcessing after the timer fired, returns here.
                if (trip == null || eventStartState == null) {
                    return;
                }

                DiagnosticLogger.logDebugToFile(true, "PME_PROC", "pushEvent", "A customer phone movement event was detected ");
                DebugLog.handleUserFriendlyLog("DistractedDrivingTag: A customer phone movement event was detected \n", context);

                trip.setTripId(tag);
                trip.setNotes(DebugLog.generateUniqueId());
                trip.setSampleCount(1);
                trip.setEndTime(eventLastTime);
                trip.setPolyline(eventStartState.getLocation().getLatitude() + "," + eventStartState.getLocation().getLongitude());
                trip.setTopSpeed(DebugLog.roundToInt(eventStartState.getLocation().getAccuracy()));
                trip.setStartAddress("");
                trip.setEndAddress("");
                trip.setAverageSpeed(0);
                trip.setTopSpeed(DebugLog.metersToMiles(distanceMeters));
                // The distance field receives the event's duration in milliseconds. For example, a
                // start at 10000 and a last crossing at 13500 store 3500.
                trip.setDistance((double) (eventLastTime - eventStartTime));

                addTrip(trip);
                CoreEngineEventInfo eventInfo = DebugLog.toEventInfo(trip);

                // Point count 103 is the value startOrUpdateEvent gives every summary. The event
                // is stored by addTrip in any case, but it reaches the listener only when one is
                // set and the "phoneMovement" event is customer-enabled.
                if (CoreEngineManager.getInstance().getCoreEngineEventListener() != null && trip.getPointCount() == 103) {
                    final Event phoneMovementEvent = RemoteConfig.getEventByName("phoneMovement");
                    if (phoneMovementEvent != null && phoneMovementEvent.getCustomerEnabled()) {
                        CoreEngineManager.getInstance().getCoreEngineEventListener().onEvent(eventInfo);
                    } else {
                        DiagnosticLogger.logDebugTagged("PME_PROC", "pushEvent", "PhoneMovementEvent customer is not enabled and was not surfaced.");
                    }
                }

                DiagnosticLogger.logDebugTagged("PME_PROC", "pushEvent",
                        "addEvents called with Event Type" + trip.getPointCount() + "  StartTime= " + trip.getStartTime() + " EndTime= " + trip.getEndTime());

                eventStartState = null;
            }
        }
        catch (Exception e){
            DiagnosticLogger.logDebugToFile(true,"PME_PROC","pushEvent", "Exception: "+ e.getLocalizedMessage());
        }
    }

    /**
     * Phone movement processing needs no location filtering.
     *
     * @return false
     */
    @Override
    public boolean isFilteringRequired() {
        return false;
    }

    @Override
    protected void onLocationUpdate(LocationSample2 locationSample) {
        // Until a location arrives, latestState is null. A crossing then throws inside
        // startOrUpdateEvent, checkAngleChange's catch logs it, and no event starts.
        latestState = locationSample;
    }

    /**
     * This method detects the angle change for threshold crossing
     * @param activitySensorData normalized sensor data
     */
    private void checkAngleChange(MotionSampleBase activitySensorData){

        try {
            double r1x = activitySensorData.getAxisX();
            double r1y = activitySensorData.getAxisY();
            double r1z = activitySensorData.getAxisZ();

            // The angle is acos(dot / (|r0| |r1|)). For example, a reference of (0, 0, 9.8) and a
            // sample of (0, 9.8, 0) give a dot product of 0, so the angle is π/2, about 1.571 rad.
            // A zero-length vector gives NaN, which never exceeds the threshold.
            double r1Dotr0 = r1x * gravityX + r1y * gravityY + r1z * gravityZ;
            double modR0 = Math.sqrt((gravityX * gravityX) + (gravityY * gravityY) + (gravityZ * gravityZ));
            double modR1 = Math.sqrt((r1x * r1x) + (r1y * r1y) + (r1z * r1z));

            if (Math.acos(r1Dotr0 / (modR1 * modR0)) > angleThreshold) {
                // Updating the event and moving the reference to this sample happen together under
                // the instance lock.
                synchronized (this) {
                    startOrUpdateEvent();
                    gravityX = r1x;
                    gravityY = r1y;
                    gravityZ = r1z;
                }
            }
        } catch(Exception e){
            DiagnosticLogger.logDebugToFile(true, "PME_PROC", "computeAngleChange", "  Exception -  " + e.getLocalizedMessage());
        }
    }

    /**
     * Creates the processor for the given source, tag and context.
     */
    public PhoneMovementProcessor(TripDataSource source, String tag, Context context) {
        super(source, tag, context);
        this.context = context;
    }

    /**
     * Cancels the timer.
     */
    private void cancelWindowTimer() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Creates or updates the phone movement trip summary
     */
    private void startOrUpdateEvent(){
        // A null timer means no event is open. When no config exists the timer is never created,
        // so every crossing starts a new summary.
        if (timer == null) {

            DiagnosticLogger.logDebugToFile(true, "PME_PROC", "setMovementEventStartData", "A customer phone movement event was initiated ");
            DebugLog.handleUserFriendlyLog("DistractedDrivingTag: A customer phone movement event was initiated \n", context);

            if (currentEvent != null) {
                currentEvent = null;
            }

            currentEvent = new TripSummary2();

            currentEvent.setPointCount(103);
            currentEvent.setStartTime(System.currentTimeMillis());
            // A null speed becomes the text "null", which the update branch checks before parsing.
            currentEvent.setEndPoint(String.valueOf(latestState.getSpeed()));

            eventStartTime = System.currentTimeMillis();
            currentEvent.setSummaryText(latestState.getLocation().getLatitude() + "," + latestState.getLocation().getLongitude());

            eventStartState = latestState;
            eventLastTime = System.currentTimeMillis();
            distanceMeters = 0.0f;
        }
        else {
            // The end point keeps the highest speed seen. A stored "12.0" becomes "15.0" for a
            // speed of 15, and stays "12.0" for a speed of 9.
            if (latestState.getSpeed() != null && ("null".equals(currentEvent.getEndPoint()) || latestState.getSpeed() > Float.parseFloat(currentEvent.getEndPoint()))) {
                currentEvent.setEndPoint(String.valueOf(latestState.getSpeed()));
            }
            // The distance adds up between the locations of successive crossings, and each step
            // measures from the previous crossing's location.
            distanceMeters += latestState.getLocation().distanceTo(eventStartState.getLocation());
            eventStartState = latestState;
            eventLastTime = System.currentTimeMillis();
        }
        // Each crossing restarts the window, so the event ends one window after its last crossing.
        scheduleWindowTimer();
    }

    /**
     * Creates a task to be scheduled to flag the phone movement event.
     */
    private void createWindowTask() {
        windowTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, not the sensor callback thread.
                pushEvent(currentEvent);
            }
        };
    }

    /**
     * Schedules the timer task
     */
    private void scheduleWindowTimer() {
        cancelWindowTimer();

        final PhoneMovementEventConfig config =
                RemoteConfig.getEventConfigByName("phoneMovement",
                        PhoneMovementEventConfig.class);


        if (timer == null && config != null){
            // The window in seconds becomes milliseconds, so 2.5 gives 2500.
            long ms = (long) (config.getTimeWindowSeconds() * 1000f);
            timer = new Timer();

            createWindowTask();
            timer.schedule(windowTask, ms);
        }
    }

    /**
     * This method starts phone movement processor
     */
    @Override
    void startProcessing() {
        DiagnosticLogger.logDebugToFile(true, "PME_PROC", "startProcessing", " Start of startProcessing ");
        final PhoneMovementEventConfig config =
                RemoteConfig.getEventConfigByName("phoneMovement",
                        PhoneMovementEventConfig.class);

        if (config != null) {
            // Without a config the threshold keeps its current value, which is 0 on the first
            // start, so any non-zero angle counts as a crossing.
            angleThreshold = config.getAngleChangeRadians();
        } else {
            DiagnosticLogger.logWithLevel(true, "PME_PROC",
                    "startProcessing", "Invalid config for phone movement event.");
        }

        // The first sensor sample takes the gravityReceived branch and overwrites this value.
        lastSensorTime = System.currentTimeMillis();
        processing = true;

        DataReceiverHub.getInstance(context).addActivityListenerWithInterval(
                sensorListener, DebugLog.getMaxStorageBytes(context));

        DiagnosticLogger.logDebugToFile(true, "PME_PROC", "startProcessing", "PhoneMovementEvent Gravitometer data requested ");
        DebugLog.handleUserFriendlyLog("DistractedDrivingTag: PhoneMovementEvent Gravitometer data requested \n", context);
    }

    /**
     * This method stops the phone movement processor
     */
    @Override
    public void stopProcessing() {
        // Resetting the flag makes the next start take a fresh reference vector.
        gravityReceived = false;
        DataReceiverHub.getInstance(context).removeActivityListener(sensorListener);
        if(currentEvent != null) {
            // The flush must come before processing is cleared, because pushEvent does nothing
            // when processing is false.
            pushEvent(currentEvent);
        }
        processing = false;
        currentEvent = null;
        clearTrips();
    }
}
