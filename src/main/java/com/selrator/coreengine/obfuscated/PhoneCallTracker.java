/*
 * Records phone calls as trip summaries. Location updates arrive without filtering and only the
 * latest sample is kept. startProcessing registers phoneStateReceiver for phone state changes when
 * a context exists. While callState is off-hook, onCallEvent closes the current summary, stores it
 * and hands it to pushCallEvent, which forwards it to the CoreEngineManager event listener.
 * stopProcessing unregisters the receiver and resets all call state.
 */
package com.selrator.coreengine.obfuscated;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.selrator.coreengine.beans.CoreEngineEventInfo;
import com.selrator.coreengine.driving.CoreEngineManager;

/**
 * Trip tracker for phone calls.
 */
public class PhoneCallTracker extends BaseTracker {
    private int callState;
    private BroadcastReceiver phoneStateReceiver;
    private LocationSample2 lastLocation;
    private boolean registered;
    private SampleRateGate tripBuffer;
    private TripSummary2 currentTrip;
    private boolean active;

    /**
     * A null record ends the call at the current time, with the last location if one exists;
     * otherwise the record's elapsed time and label are used.
     */
    private void endTrip(TripRecord endTrip) {
        if(endTrip == null) {
            currentTrip.setEndTime(System.currentTimeMillis());
            if(lastLocation!=null) {
                currentTrip.setPolyline(lastLocation.getLocation().getLatitude() +
                        "," + lastLocation.getLocation().getLongitude());
            }
        } else {
            currentTrip.setEndTime(endTrip.getElapsedTime());
            currentTrip.setPolyline(endTrip.getLabel());
        }

        // Distance is set to the absolute gap between end and start time; for example, start 1000
        // and end 4000 give 3000.
        currentTrip.setDistance(Math.abs(currentTrip.getEndTime()
                - currentTrip.getStartTime()));
        currentTrip.setStartAddress("");
        currentTrip.setEndAddress("");
        currentTrip.setAverageSpeed(0f);
    }

    @Override
    protected void onLocationUpdate(LocationSample2 sample) {
        lastLocation = sample;
    }

    void pushCallEvent(TripSummary2 trip) {
        CoreEngineEventInfo eventInfo = DebugLog.toEventInfo(trip);
        CoreEngineManager mInstance = CoreEngineManager.getInstance();
        if(mInstance.getCoreEngineEventListener() != null) {
            // Only point counts 105 and 106 are delivered, each with its own log line. currentTrip
            // is cleared only after delivery, and nothing is sent when no listener is set.
            if (trip.getPointCount() == 105) {
                DiagnosticLogger.logDebugToFile(true, "CE_PROC",
                        "pushEvent", "Incoming call disconnected");
                DiagnosticLogger.logDebugToFile(true, "PhoneCallTag: CE_PROC",
                        "pushEvent", "Incoming call disconnected");
                mInstance.getCoreEngineEventListener().onEvent(eventInfo);
                currentTrip = null;
            }
            if (trip.getPointCount() == 106) {
                DiagnosticLogger.logDebugToFile(true, "CE_PROC",
                        "pushEvent", "Outgoing Call disconnected");
                DiagnosticLogger.logDebugToFile(true, "PhoneCallTag: CE_PROC",
                        "pushEvent", "Outgoing Call disconnected");
                mInstance.getCoreEngineEventListener().onEvent(eventInfo);
                currentTrip = null;
            }
        }

    }


    public void onCallEvent(TripRecord record) {
        // currentTrip must be non-null here. Once endTrip has set a polyline, later events for the
        // same trip are ignored.
        if (callState == TelephonyManager.CALL_STATE_OFFHOOK
                && TextUtils.isEmpty(currentTrip.getPolyline())) {
            endTrip(record);
            addTrip(currentTrip);
            pushCallEvent(currentTrip);
        }
    }

    @Override
    void startProcessing() {
        // With a null context nothing is registered and registered stays false, so stopProcessing
        // does not unregister.
        if (context != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            context.registerReceiver(phoneStateReceiver, intentFilter);
            registered = true;
        } else {
            DiagnosticLogger.logDebugToFile(true, "PhoneCallTag: CE_PROC",
                    "startProcessing", "mContext null - not registering");
        }
    }

    @Override
    void stopProcessing() {
        // Android throws if this receiver was never registered, so it is only unregistered when
        // registered. The lines after it reset all state, so the next start begins empty.
        if (registered) {
            context.unregisterReceiver(phoneStateReceiver);
        }
        active = false;
        registered = false;
        clearTrips();
        tripBuffer = null;
        currentTrip = null;
    }

    @Override
    public boolean isFilteringRequired() {
        return false;
    }

    protected PhoneCallTracker() {
        super(null, null, null);
    }
}
