/*
 * Turns screen unlocks during a recording trip into phone usage events. startProcessing registers
 * a receiver for the user-present broadcast, and each unlock while the engine is in RECORDING mode
 * calls trackPhoneUsageEvent. That method either starts a new event or extends the open one, and
 * it re-arms a one-shot timer each time. When no unlock arrives within the configured time window,
 * the timer thread calls pushEvent, which completes the event, stores it with addTrip, may forward
 * it to the customer event listener and resets the tracking state. stopProcessing pushes any open
 * event, unregisters the receiver and clears stored trips. The open event and its timing and
 * distance totals are static, so every instance shares them.
 */
package com.selrator.coreengine.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrator.coreengine.beans.CoreEngineEventInfo;
import com.selrator.coreengine.constants.CoreEngineMode;
import com.selrator.coreengine.driving.CoreEngineManager;
import com.selrator.coreengine.remoteconfig.beans.Event;
import com.selrator.coreengine.remoteconfig.beans.eventconfig.PhoneUsageEventConfig;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneUsageProcessor extends BaseTracker {

    /**
     * The event being built, or null when none is open.
     */
    private static TripSummary2 currentEvent;

    /**
     * Metres summed between the locations seen at consecutive unlocks of the open event; it is
     * reset to zero when an event starts or is pushed.
     */
    private static float accumulatedDistance;
    /**
     * Wall-clock millis of the first unlock of the open event; pushEvent stores the difference
     * between lastEventTime and this value.
     */
    private static long eventStartTime;
    /**
     * Wall-clock millis of the most recent unlock; pushEvent uses it as the event's end time.
     */
    private static long lastEventTime;
    private final Context appContext;
    private TimerTask timeoutTask;
    /**
     * Most recent sample from onLocationUpdate, read at each unlock; it may be null before the
     * first fix.
     */
    private LocationSample2 latestLocation;
    /**
     * Non-null while a timeout is armed; together with a null previousLocation, a null timer means
     * the next unlock starts a new event.
     */
    private Timer idleTimer;
    /**
     * Location recorded at the last unlock of the open event. pushEvent requires it and uses its
     * coordinates, so an event without any location is not pushed.
     */
    private LocationSample2 previousLocation = null;
    /**
     * True between a successful receiver registration and stopProcessing; pushEvent does nothing
     * while this is false.
     */
    private boolean registered = false;
    private final BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    // Unlocks outside RECORDING mode are ignored.
                    if (CoreEngineManager.getInstance().getEngineMode() == CoreEngineMode.RECORDING) {
                        trackPhoneUsageEvent();
                    }
                }
            } else {
                DiagnosticLogger.logDebugToFile(true, "PUE_PROC", "onReceive", "intent is null");
            }
        }
    };

    public PhoneUsageProcessor(TripDataSource dataSource, String tripId, Context context) {
        super(dataSource, tripId, context);
        appContext = context;
    }

    private void cancelTimer() {
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
    }

    /**
     * Synchronized on this, so only one thread at a time replaces the timer; startTimer itself
     * takes no lock.
     */
    private void restartTimer() {
        synchronized (this) {
            startTimer();
        }
    }

    private void createTimerTask() {
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                // The static currentEvent is read when the task runs, so the task pushes whichever
                // event is open at that moment.
                pushEvent(currentEvent);
            }
        };
    }

    /**
     * Any armed timer is cancelled first, so each unlock pushes the timeout out to a full window
     * after the latest unlock. Without a phoneUsage event config no timer is armed, and the open
     * event is then pushed only by stopProcessing.
     */
    private void startTimer() {
        cancelTimer();
        Event eventConfig = RemoteConfig.getEventByName("phoneUsage");
        PhoneUsageEventConfig config = null;
        if (eventConfig != null && eventConfig.getEventConfig() != null) {
            try {
                config = JsonUtils.fromJson(PhoneUsageEventConfig.class, eventConfig.getEventConfig().toString());

            } catch (Exception e) {
                // A config that fails to parse falls back to the default PhoneUsageEventConfig, so
                // the timeout is still armed.
                DiagnosticLogger.logTaggedWithData("PUE_PROC", "startTimer", "Unable to parse PhoneUsageEvent config! Using default.");
                config = new PhoneUsageEventConfig();
            }
            // idleTimer is always null here after cancelTimer, so in practice this only guards
            // against a null config.
            if (idleTimer == null && config != null) {
                // Seconds are converted to milliseconds and truncated: a window of 2.5 s gives a
                // 2500 ms timeout.
                long timeout = (long) (1000.0f * config.getTimeWindowSeconds());
                this.idleTimer = new Timer();
                createTimerTask();
                // java.util.Timer runs the task on its own thread, so pushEvent runs off the
                // broadcast thread.
                this.idleTimer.schedule(timeoutTask, timeout);
            }
        } else {
            DiagnosticLogger.logTaggedWithData("PUE_PROC", "startTimer", "No event config set for PhoneUsageEvent.");
        }
    }

    private void trackPhoneUsageEvent() {
        try {
            // A new event starts only when no location has been recorded for an open event and no
            // timeout is armed; otherwise the unlock extends the open event. With no config and no
            // location, both stay null, so each later unlock starts the event again.
            if (previousLocation == null && idleTimer == null) {
                DiagnosticLogger.logDebugToFile(true, "PUE_PROC", "trackPhoneUsageEvent", "A customer phone usage event was initiated");
                DebugLog.handleUserFriendlyLog("DistractedDrivingTag: A customer phone usage event was initiated \n", appContext);
                currentEvent = new TripSummary2();
                // A point count of 104 marks the event type; pushEvent surfaces only events with
                // this value to the customer listener.
                currentEvent.setPointCount(104);
                currentEvent.setStartTime(System.currentTimeMillis());
                eventStartTime = System.currentTimeMillis();
                if (latestLocation != null) {
                    previousLocation = latestLocation;
                    if (latestLocation.getSpeed() != null) {
                        // The end point field carries the highest speed seen, as a string, and the
                        // summary text carries the first location as latitude,longitude.
                        currentEvent.setEndPoint(String.valueOf(latestLocation.getSpeed()));
                    }
                    currentEvent.setSummaryText(latestLocation.getLocation().getLatitude() + "," + latestLocation.getLocation().getLongitude());
                } else {
                    DiagnosticLogger.logDebugToFile(true, "PUE_PROC", "trackPhoneUsageEvent", "objLocationEx is null");
                }
                lastEventTime = System.currentTimeMillis();
                accumulatedDistance = 0.f;
                startTimer();
            } else {
                restartTimer();
                if (latestLocation != null) {
                    // Keeps the maximum speed: with a stored "12.0" and a new speed of 15.5, the
                    // end point becomes "15.5", while a lower speed leaves it unchanged.
                    if (latestLocation.getSpeed() != null && (currentEvent.getEndPoint() == null || latestLocation.getSpeed() > Float.parseFloat(currentEvent.getEndPoint()))) {
                        currentEvent.setEndPoint(String.valueOf(latestLocation.getSpeed()));
                    }
                    // If the first unlock had no location, the first location seen here becomes
                    // the start coordinates. Later locations add their straight-line distance from
                    // the previous unlock's location.
                    if (previousLocation == null) {
                        currentEvent.setSummaryText(latestLocation.getLocation().getLatitude() + "," + latestLocation.getLocation().getLongitude());
                    } else {
                        accumulatedDistance += latestLocation.getLocation().distanceTo(previousLocation.getLocation());
                    }
                    previousLocation = latestLocation;
                } else {
                    DiagnosticLogger.logDebugToFile(true, "PUE_PROC", "trackPhoneUsageEvent", "objLocationEx is null in else");
                }
                lastEventTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            // Any exception is logged and the unlock is dropped; state already changed before the
            // exception stays changed.
            DiagnosticLogger.logWithLevel(true, "PUE_PROC", "trackPhoneUsageEvent", "Exception:" + e.getLocalizedMessage());
        }
    }

    /**
     * Called from the timer thread and from stopProcessing, which calls it before clearing
     * registered.
     */
    void pushEvent(TripSummary2 checkEvent) {

        try {
            if (this.registered) {
                cancelTimer();

                // Without an event or a recorded location nothing is stored. The timer is already
                // cancelled, so with previousLocation null the next unlock starts a new event.
                if (checkEvent != null && previousLocation != null) {

                    DiagnosticLogger.logDebugToFile(true, "PUE_PROC", "pushEvent", "A customer phone usage event was detected");
                    DebugLog.handleUserFriendlyLog("DistractedDrivingTag: A customer phone usage event was detected \n", appContext);
                    checkEvent.setTripId(tag);
                    checkEvent.setNotes(DebugLog.generateUniqueId());
                    checkEvent.setSampleCount(1);
                    // The end time is the last unlock, not the moment the timeout fired.
                    checkEvent.setEndTime(lastEventTime);
                    checkEvent.setPolyline(previousLocation.getLocation().getLatitude() + "," + previousLocation.getLocation().getLongitude());
                    checkEvent.setTopSpeed(DebugLog.roundToInt(previousLocation.getLocation().getAccuracy()));
                    checkEvent.setStartAddress("");
                    checkEvent.setEndAddress("");
                    checkEvent.setAverageSpeed(0.0F);
                    checkEvent.setTopSpeed(DebugLog.metersToMiles(accumulatedDistance));
                    checkEvent.setDistance(Math.abs(lastEventTime - eventStartTime));
                    addTrip(checkEvent);

                    CoreEngineEventInfo eventInfo = DebugLog.toEventInfo(checkEvent);
                    // Only phone usage events are surfaced to the customer listener
                    if (CoreEngineManager.getInstance().getCoreEngineEventListener() != null
                            && checkEvent.getPointCount() == 104) {
                        // The customer listener receives the event only if the phoneUsage config
                        // exists and is customer-enabled; addTrip has already stored the event
                        // either way.
                        Event config = RemoteConfig.getEventByName("phoneUsage");
                        if (config != null && config.getCustomerEnabled()) {
                            CoreEngineManager.getInstance().getCoreEngineEventListener().onEvent(eventInfo);
                        } else {
                            DiagnosticLogger.logDebugTagged("PUE_PROC", "pushEvent", "PhoneUsageEvent customer is not enabled and was not surfaced.");
                        }
                    }
                    // Resets all per-event state so the next unlock starts a fresh event; the log
                    // below still reads the pushed object.
                    previousLocation = null;
                    accumulatedDistance = 0.f;
                    lastEventTime = 0L;
                    eventStartTime = 0L;
                    currentEvent = null;

                    DiagnosticLogger.logDebugTagged("PUE_PROC", "pushEvent", "addEvents called with Event Type" + checkEvent.getPointCount() + "  StartTime= " + checkEvent.getStartTime() + " EndTime= " + checkEvent.getEndTime());
                } else {
                    DiagnosticLogger.logDebugToFile(true, "PUE_PROC", "pushEvent", "EventBean / CurrentMarker Location object Null - Event not pushed ");
                }
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "PUE_PROC", "pushEvent", "Exception: " + e.getLocalizedMessage());
        }
    }

    @Override
    public boolean isFilteringRequired() {
        return false;
    }

    @Override
    protected void onLocationUpdate(LocationSample2 locSample) {
        // Only caches the sample for the next unlock, so locations between unlocks add no
        // distance.
        latestLocation = locSample;
    }

    @Override
    void startProcessing() {
        String excepMsg;
        if (appContext != null) {
            try {

                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                appContext.registerReceiver(userPresentReceiver, intentFilter);
                DiagnosticLogger.logDebugToFile(true, "PUE_PROC", "startProcessing", "Registered");
                // Set only after registration succeeds, so stopProcessing skips unregistering when
                // registration failed.
                this.registered = true;
                return;
            } catch (Exception e) {
                excepMsg = "IntentFilter registration Exception: " + e.getLocalizedMessage();
            }
        } else {
            excepMsg = "context null - not registering";
        }
        // Reached only on failure, since the successful path returns before this point.
        DiagnosticLogger.logWithLevel(true, "PUE_PROC", "startProcessing", excepMsg);
    }

    @Override
    public void stopProcessing() {
        if (registered) {
            // The open event is pushed before registered is cleared, because pushEvent does
            // nothing once it is false.
            if (currentEvent != null) {
                this.pushEvent(currentEvent);
            }
            registered = false;

            // unregister receiver
            try {
                // A failure here is logged and still falls through to clearing the stored trips.
                appContext.unregisterReceiver(userPresentReceiver);
            } catch (Exception e) {
                DiagnosticLogger.logWithLevel(true, "PUE_PROC", "stopProcessing", "Exception: on UnregisterReceiver :  " + e.getLocalizedMessage());
            }

            // clean up
            clearTrips();
        }
    }
}
