/*
 * Publishes a CoreEngineError with code 11001 when no location update arrives within the
 * threshold. Each location update from the DataReceiverHub records the time and schedules the
 * alarm again, so the alarm fires only after a quiet period of the threshold length. When it
 * fires, the receiver measures the time since the last update and reports if it exceeds the
 * threshold. It then re-arms itself while the static started flag is set, and start must run
 * before stop does anything.
 */
package com.selrator.coreengine.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrator.coreengine.beans.CoreEngineError;

public class GpsDelayMonitor extends EngineComponent {
    private final DataReceiverHub eventRouter;
    /**
     * Wall-clock time of the last location update; zero means none has been seen yet, which
     * suppresses the warning.
     */
    private long lastGpsTimeMillis;
    private long delayThresholdMillis;
    private Context context2;
    /**
     * Static, so it is shared by every instance: a second instance's start is skipped while any
     * instance is running, and any instance's stop clears it for all.
     */
    private static boolean started = false;
    private static final String alarmAction = DebugLog.getPackageName2() + ".driving.monitors.ACTION_GPS_DELAY_DURATION_MONITOR_ALARM";

    private BroadcastReceiver delayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Example: last update at 10000 ms and alarm at 41000 ms gives a gap of 31000, above
            // the 30000 threshold, so the error is published.
            long gpsTimeGap = System.currentTimeMillis() - lastGpsTimeMillis;
            DiagnosticLogger.logDebugTagged("GD_MNTR", "delayGPSAlarmBroadcastReceiver", "onReceive gpsTimeGap = " + gpsTimeGap);

            if (lastGpsTimeMillis != 0 && gpsTimeGap > delayThresholdMillis) {
                // No location update arrived within the threshold
                CoreEngineError error = new CoreEngineError(11001, "WARNING GPS update delayed for 30 seconds");
                ErrorManager.getInstance().publishError(error);
            }

            // Reschedule the alarm while monitoring is running
            if (started) {
                // Re-arming depends on the shared started flag, so the chain of alarms ends once
                // stop has cleared it.
                UserStateHandler.scheduleAlarm(context2, 1004, delayThresholdMillis, new Intent(alarmAction));
            }

        }
    };

    private LocationDispatcher.LocationUpdateListener
            locationListener = new LocationDispatcher.LocationUpdateListener() {

        @Override
        public void onLocationUpdate(LocationSample2 loc) {
            // Each update moves the deadline forward by scheduling the alarm again, one threshold
            // from now.
            lastGpsTimeMillis = System.currentTimeMillis();
            UserStateHandler.scheduleAlarm(context2, 1004, delayThresholdMillis, new Intent(alarmAction));
        }
    };

    public GpsDelayMonitor(Context context, TripDataSource dataSource) {
        super(context, dataSource);
        context2 = context;
        eventRouter = DataReceiverHub.getInstance(this.context2);
    }

    @Override
    public void start() {
        if (!started) {
            // Start timing from now if a location is already available
            if (null != engineSettings.getLastLocation()) {
                lastGpsTimeMillis = System.currentTimeMillis();
            }
            eventRouter.addActivityListenerBinding(locationListener);
            DiagnosticLogger.logDebugToFile(true, "GD_MNTR", "start", "Started");
            delayThresholdMillis = 30 * 1000;
            if (null != context2) {
                UserStateHandler.registerAlarmBroadcast(context2, delayReceiver, alarmAction);
                UserStateHandler.scheduleAlarm(context2, 1004, delayThresholdMillis, new Intent(alarmAction));
                started = true;
            } else {
                DiagnosticLogger.logDebugToFile(true, "GD_MNTR", "start", "Unable to registerReceiver or alarm as context is null");
            }

        }
    }

    @Override
    public void stop() {
        if (started) {
            // Cleared first so that an alarm firing during or after stop does not schedule itself
            // again.
            started = false;

            eventRouter.removeActivityListenerBinding(locationListener);

            if (null != context2) {
                if (null != delayReceiver) {
                    DiagnosticLogger.logDebugToFile(true, "GD_MNTR", "stop", "Stopped");
                    UserStateHandler.unregisterAlarmBroadcast(context2, delayReceiver);
                } else {
                    DiagnosticLogger.logDebugToFile(true, "GD_MNTR", "stop", "Unable to unregisterReceiver as delayGPSAlarmBroadcastReceiver is null");
                }
                UserStateHandler.cancelAlarm(context2, 1004, new Intent(alarmAction));
            } else {
                DiagnosticLogger.logDebugToFile(true, "GD_MNTR", "stop", "Unable to unregisterReceiver and Alarm as context is null");
            }
        }
    }

}
