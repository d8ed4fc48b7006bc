/*
 * Records phone lock and unlock moments as single-point trip entries while the core engine is in
 * RECORDING mode. A broadcast receiver registered by startProcessing listens for screen-off and
 * user-present intents, checks that the matching remote-config event is enabled, and tags a
 * TripSummary2 with 101 or 102 through setPointCount. pushEvent then fills that record from the
 * latest location given to onLocationUpdate, stores it with addTrip, and forwards it to the
 * engine's event listener only when the event is also customer-enabled. stopProcessing unregisters
 * the receiver and clears the stored trips.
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

public class PhoneEventProcessor extends BaseTracker {

    /**
     * Latest location from onLocationUpdate; while it is still null, every lock or unlock event is
     * dropped without a log line.
     */
    private LocationSample2 location = null;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Intents without an action are logged and ignored.
            if (intent == null || intent.getAction()==null) {
                DiagnosticLogger.logDebugToFile(true, "PE_PROC","onReceive","intent is null");
                return;
            }

            // Outside RECORDING mode broadcasts are ignored silently, so nothing is recorded
            // before recording starts.
            if (CoreEngineManager.getInstance().getEngineMode() == CoreEngineMode.RECORDING) {
                TripSummary2 tripRecord = new TripSummary2();
                Event phoneLockEvent = RemoteConfig.getEventByName("phoneLock");
                Event phoneUnlockEvent = RemoteConfig.getEventByName("phoneUnlock");

                // 101 = phone locked, 102 = phone unlocked
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    // getEnabled decides whether the event is recorded at all; a missing config
                    // entry counts the same as disabled.
                    if (phoneLockEvent != null && phoneLockEvent.getEnabled()) {
                        tripRecord.setPointCount(101);
                    } else {
                        return;
                    }
                } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    if (phoneUnlockEvent != null && phoneUnlockEvent.getEnabled()) {
                        tripRecord.setPointCount(102);
                    } else {
                        return;
                    }
                } else {
                    return;
                }

                pushEvent(tripRecord);
            }

        }
    };

    public PhoneEventProcessor(TripDataSource policyStrategy, String tag, Context context) {
        super(policyStrategy, tag, context);
    }

    @Override
    protected void onLocationUpdate(LocationSample2 locationObj) {
        location = locationObj;
    }

    /**
     * Fills the record from the cached location and stores it; start and end time come from two
     * separate clock reads, so they can differ by a millisecond.
     */
    void pushEvent(TripSummary2 trip) {

        try {
            if(location == null){
                return;
            }

            trip.setTripId(tag);
            trip.setNotes(DebugLog.generateUniqueId());
            trip.setSampleCount(1);
            trip.setStartTime(System.currentTimeMillis());
            trip.setEndTime(System.currentTimeMillis());
            // Summary text and polyline both hold the position as latitude,longitude, for example
            // 51.5,-0.12.
            trip.setSummaryText(location.getLocation().getLatitude() + "," + location.getLocation().getLongitude());
            trip.setPolyline(location.getLocation().getLatitude() + "," + location.getLocation().getLongitude());
            // The rounded location accuracy is stored through setMaxSpeed, and the converted speed
            // goes into setEndPoint as a string.
            trip.setMaxSpeed(DebugLog.roundToInt(location.getLocation().getAccuracy()));
            trip.setEndPoint(String.valueOf(DebugLog.metersPerSecondToMph(location.getLocation().getSpeed()))); // speed
            trip.setStartAddress("");
            trip.setEndAddress("");
            trip.setAverageSpeed(0.0F);
            trip.setTopSpeed(0.0F);
            trip.setDistance(0.0);

            // The trip is stored before any listener call, so an exception thrown by the listener
            // is caught below with the record already kept.
            addTrip(trip);

            CoreEngineEventInfo info = DebugLog.toEventInfo(trip);
            if (CoreEngineManager.getInstance().getCoreEngineEventListener() != null) {

                // getCustomerEnabled, checked separately from getEnabled, decides whether the
                // external listener hears about the event, so a recorded event can stay internal.
                if (trip.getPointCount() == 101) {
                    Event phoneLockEvent = RemoteConfig.getEventByName("phoneLock");
                    if (phoneLockEvent != null && phoneLockEvent.getCustomerEnabled()) {
                        CoreEngineManager.getInstance().getCoreEngineEventListener().onEvent(info);
                    }
                } else if (trip.getPointCount() == 102) {
                    Event phoneUnlockEvent = RemoteConfig.getEventByName("phoneUnlock");
                    if (phoneUnlockEvent != null && phoneUnlockEvent.getCustomerEnabled()) {
                        CoreEngineManager.getInstance().getCoreEngineEventListener().onEvent(info);
                    }
                }
            }
            DiagnosticLogger.logDebugToFile(true, "PE_PROC","pushEvent","addEvents called with Event Type" + trip.getPointCount());
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so they never reach the broadcast receiver.
            DiagnosticLogger.logDebugToFile(true, "PE_PROC","pushEvent","Exception: " + e.getLocalizedMessage());
        }
    }

    @Override
    public boolean isFilteringRequired() {
        return false;
    }

    @Override
    void startProcessing() {
        String msg;
        if (context != null) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            IntentFilter unlockFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            // The same receiver is registered once per filter, one for each of the two actions.
            context.registerReceiver(screenReceiver, intentFilter);
            context.registerReceiver(screenReceiver, unlockFilter);
            msg = "Registered";
        } else {
            msg = "mContext null - not registering";
        }
        DiagnosticLogger.logDebugToFile(true, "PE_PROC","startProcessing",msg );
    }

    @Override
    public void stopProcessing() {
        // Must follow a startProcessing that had a non-null context; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        context.unregisterReceiver(screenReceiver);
        clearTrips();
    }
}
