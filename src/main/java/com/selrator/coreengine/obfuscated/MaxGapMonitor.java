/*
 * Ends a trip when location updates stop arriving for longer than a configured timeout. Each
 * location event checks the gap to its previous fix and, while within the limit, reschedules an
 * alarm for the full timeout. The alarm's receiver rechecks the gap against the last sensor time
 * and, if the trip continues, reschedules for the time that remains. When a gap reaches the limit,
 * checkGapAndStopTrip stores a count with a report mode, stops the monitor and calls setRange(7,
 * 0). Because alarmRegistered is static, only one instance at a time can register the receiver.
 */
package com.selrator.coreengine.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MaxGapMonitor extends FilteredEventFeature {
    /**
     * The timeout is configured in seconds. For example, 300 s becomes 300000 ms.
     */
    private final long maxGapMillis;
    /**
     * Set once a location update arrives within the limit. The receiver reschedules the alarm only
     * while this is true, and stop clears it.
     */
    private boolean gapDetected = false;
    /**
     * Sensor time of the last in-limit update, or 0 when it has none. The receiver measures the
     * gap from this value to the current wall-clock time.
     */
    private long lastReceivedTime = 0;
    private static final String MAX_GAP_ALARM_ACTION = DebugLog.getPackageName2() + ".driving.monitors.ACTION_MAX_GAP_DURATION_MONITOR_ALARM";

    /**
     * Static, so it is shared by every instance. While it is true, start on any instance does
     * nothing apart from resetting tripStopped.
     */
    private static boolean alarmRegistered = false;
    /**
     * Ensures that a trip is stopped at most once until the next start.
     */
    private boolean tripStopped = false;

    public MaxGapMonitor(Context context, TripDataSource feed) {
        super(context, feed);
        maxGapMillis = AutomotiveTripStopLimits.getLocationInactivityTimeout() * 1000L;
    }

    @Override
    public void start() {
        // Reset even when the receiver is already registered, so a restarted trip can be stopped
        // again.
        tripStopped = false;
        if (!alarmRegistered) {
            super.start();
            DiagnosticLogger.logDebugToFile(true, "GG_MNTR", "start", "Started");
            if (context != null) {
                UserStateHandler.registerAlarmBroadcast(context, gapReceiver, MAX_GAP_ALARM_ACTION);
                alarmRegistered = true;
            } else {
                DiagnosticLogger.logDebugToFile(true, "GG_MNTR", "start", "Unable to register alarm as context is null");
            }
        }
    }

    private BroadcastReceiver gapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DiagnosticLogger.logDebugToFile(true, "GG_MNTR", "onReceive", "there is a gap in updates");
            long currentTime = System.currentTimeMillis();
            // The alarm path stores report mode 1 and the location path stores -1, so the stored
            // count shows which check ended the trip.
            if (!checkGapAndStopTrip(currentTime, lastReceivedTime, 1)) {
                if (gapDetected) {
                    // Reschedules for the time still left. For example, with a 300000 ms limit and
                    // 120000 ms since the last update, the alarm fires after another 180000 ms.
                    long remainingTime = maxGapMillis - (currentTime - lastReceivedTime);
                    Intent alarmIntent = new Intent(MAX_GAP_ALARM_ACTION);
                    UserStateHandler.scheduleAlarm(MaxGapMonitor.this.context, 1002, remainingTime, alarmIntent);

                }
            }
        }
    };

    @Override
    public void onEvent(LocationSample2 receivedUpdate) {
        if (receivedUpdate != null && receivedUpdate.getLocation() != null) {
            long currentTime = receivedUpdate.getLocation().getTime();
            // A first fix without a previous location counts as a gap of zero.
            long previousTime = receivedUpdate.getPreviousLocation() == null ? currentTime : receivedUpdate.getPreviousLocation().getTime();
            // Each in-limit update replaces the alarm with request code 1002 and a full timeout,
            // pushing the deadline later.
            if (!checkGapAndStopTrip(currentTime, previousTime, -1)) {
                Intent alarmIntent = new Intent(MAX_GAP_ALARM_ACTION);
                UserStateHandler.scheduleAlarm(context, 1002, maxGapMillis, alarmIntent);
                gapDetected = true;
                lastReceivedTime = receivedUpdate.getSensorTime() != null ? receivedUpdate.getSensorTime() : 0;
            }
        }
    }

    @Override
    public void stop() {
        // Acts only when the shared flag is set. Clearing it first lets the nested call from
        // checkGapAndStopTrip return without repeating the teardown.
        if (alarmRegistered) {
            alarmRegistered = false;
            gapDetected = false;
            super.stop();
            if (context != null) {
                if (gapReceiver != null) {
                    try {
                        DiagnosticLogger.logDebugToFile(true, "GG_MNTR", "stop", "Stopped");
                        UserStateHandler.unregisterAlarmBroadcast(context, gapReceiver);
                    } catch (Exception e) {
                        DiagnosticLogger.logWithLevel(true, "GG_MNTR", "stop", "Exception :" + e.getLocalizedMessage());
                    }
                } else {
                    DiagnosticLogger.logDebugToFile(true, "GG_MNTR", "stop", "Unable to unregisterReceiver as maxGapAlarmBroadcastReceiver is null");
                }
                // Cancels using the same request code and action that were used to schedule the
                // alarm.
                UserStateHandler.cancelAlarm(context, 1002, new Intent(MAX_GAP_ALARM_ACTION));
            } else {
                DiagnosticLogger.logDebugToFile(true, "GG_MNTR", "stop", "Unable to unregisterReceiver and Alarm as context is null");
            }
        }
    }

    /**
     * Triggers when the gap equals or exceeds the limit, so with a 300000 ms limit a gap of
     * exactly 300000 ms stops the trip. tripStopped blocks repeats until start is called again.
     */
    private boolean checkGapAndStopTrip(long currentTime, long lastReceivedTime, int reportMode) {
        if ((currentTime - lastReceivedTime) >= maxGapMillis && !tripStopped) {
            DiagnosticLogger.logDebugToFile(true, "GG_MNTR", "shouldStopTrip", "Current Time (" + currentTime + ") : " + DebugLog.formatTimeW3C(currentTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + " , Last Received Time (" + lastReceivedTime + ") : " + DebugLog.formatTimeW3C(lastReceivedTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));

            tripStopped = true;
            TripEventCache.storeCount(context, reportMode);
            stop();
            // Applied after stop, through the settings object held by the base class.
            engineSettings.setRange(7, 0);
            return true;
        }
        return false;
    }
}
