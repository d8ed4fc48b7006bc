/*
 * Stops an active trip once location events report a speed below a configured value for a
 * configured time. While running, a slow event arms both an alarm with request code 1001 and a
 * SensorCallbackScheduler tick for the same delay, and a faster event or one without speed cancels
 * both. Whichever fires first calls stopTrip2 with 1 for the alarm or 2 for the tick, which
 * records that id, stops the monitor and updates engine settings. start must run first, since it
 * creates the scheduler and registers the alarm receiver that onEvent and stop rely on.
 */
package com.selrator.coreengine.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrator.coreengine.remoteconfig.beans.eventconfig.AutomotiveTripStopConfig;

/**
 * AutoStop monitor implementation using GPS signal
 */

public class TripAutoStopMonitor extends FilteredEventFeature implements SensorCallbackScheduler.TickCallback {

    private static final String tripAutoStopAction = DebugLog.getPackageName2() + ".driving.monitors.ACTION_TRIP_AUTO_STOP_ALARM";
    private static final String TAG = "TAS_MNTR";
    /**
     * Seconds from AutomotiveTripStopLimits times 1000, e.g. 180 seconds gives 180000 ms; the same
     * delay is used for the alarm and the tick.
     */
    private final long stopDelayMillis;
    private final float stopSpeed;
    private boolean alarmSet = false;
    private boolean running = false;
    private boolean timerRegistered = false;
    /**
     * Never reset, so one instance stops a trip at most once, even if both timers fire or the
     * monitor is started again.
     */
    private boolean tripStopped = false;
    private BroadcastReceiver tripAutoStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopTrip2(1);
        }
    };
    private SensorCallbackScheduler sensorTimer;



    /**
     * onTick is used by the receiver of a {@link SensorCallbackScheduler.TickCallback} message
     * published by the {@link SensorCallbackScheduler}. This usually means that the timer
     * has elapsed.
     */
    @Override
    public void onTick() {
        DiagnosticLogger.logDebugTagged(TAG, "onTimerElapsed", "SensorBasedTimer has elapsed...stopTrip()");
        stopTrip2(2);
    }

    private void stopTrip2(int timerId) {
        // Returns early when the other timer fires after the first one has already stopped the
        // trip.
        if (tripStopped) {
            return;
        }
        tripStopped = true;
        TripEventCache.storeCount(context, timerId);
        // stop cancels the alarm and unregisters the receiver and the tick, so the remaining timer
        // cannot fire again.
        stop();
        engineSettings.setRange(3, 0);
        DiagnosticLogger.logDebugToFile(true, TAG, "stopTrip", "Trip stopped by TripAutoStopMonitor timerID:"+timerId);

    }

    @Override
    public void onEvent(LocationSample2 event) {
        if (!running) {
            return;
        }

        // A null speed counts as moving. Example with stopSpeed 2.0: a speed of 1.5 is stationary,
        // but 2.0 is not, since the comparison is strict.
        final boolean stationary = event.getSpeed() != null && event.getSpeed() < stopSpeed;
        if (stationary) {
            // The flags make repeated slow events keep the first deadline instead of re-arming it
            // and pushing it back.
            if (!alarmSet) {
                Intent intent = new Intent(tripAutoStopAction);
                UserStateHandler.scheduleAlarm(context, 1001, stopDelayMillis, intent);
                alarmSet = true;
                DiagnosticLogger.logDebugTagged(TAG, "onGpsUpdate ", event.getSensorTime() + " " + event.getLocation().getLatitude() + "," + event.getLocation().getLongitude());
            }
            if (!timerRegistered) {
                sensorTimer.register(this, stopDelayMillis, System.currentTimeMillis());
                timerRegistered = true;
            }
        } else {
            if (alarmSet) {
                Intent intent = new Intent(tripAutoStopAction);
                UserStateHandler.cancelAlarm(context, 1001, intent);
                alarmSet = false;
            }
            if (timerRegistered) {
                sensorTimer.unregister(this);
                timerRegistered = false;
            }
        }
    }

    public TripAutoStopMonitor(Context context, TripDataSource tripDataSource) {
        super(context, tripDataSource);

        final AutomotiveTripStopConfig tripStopConfig = RemoteConfig.getConfigOrNew("automotiveTripStop", AutomotiveTripStopConfig.class);
        // Only the stop speed comes from the automotiveTripStop remote config; the delay comes
        // from AutomotiveTripStopLimits.
        stopDelayMillis = AutomotiveTripStopLimits.getLocationDurationSeconds() * 1000L;
        stopSpeed = tripStopConfig.getLocationStopSpeedInMPH();
    }


    @Override
    public void start() {
        // With a null context, running stays false, so onEvent keeps ignoring events and a later
        // start can try again.
        if (!running) {
            super.start();
            if (null != context) {
                DiagnosticLogger.logDebugToFile(true, TAG, "start", "TripAutoStopMonitor started " + System.currentTimeMillis());
                //Initialize handler before registering an alarm
                sensorTimer = new SensorCallbackScheduler(context);
                //TripAutoStop : Register receiver to receive intent when alarm fires
                UserStateHandler.registerAlarmBroadcast(context, tripAutoStopReceiver, tripAutoStopAction);
                running = true;
            } else {
                DiagnosticLogger.logDebugToFile(true, TAG, "start", "Unable to registerAlarmReceiver or SensorBasedTimer as context is null");
            }
        }
    }

    @Override
    public void stop() {
        if (running) {
            // Cleared first so that events arriving during teardown are ignored.
            running = false;
            super.stop();
            if (null != context) {
                //TripAutoStop : Remove once trip stops
                if (tripAutoStopReceiver != null) {
                    DiagnosticLogger.logDebugToFile(true, TAG, "stop", "TripAutoStopMonitor stopped");
                    UserStateHandler.unregisterAlarmBroadcast(context, tripAutoStopReceiver);
                } else {
                    DiagnosticLogger.logDebugToFile(true, TAG, "stop", "Unable to unregisterReceiver as tripAutoStopBroadcastReceiver is null");
                }

                //TripAutoStop: Cancel previous alarm
                Intent intent = new Intent(tripAutoStopAction);
                UserStateHandler.cancelAlarm(context, 1001, intent);

                if (sensorTimer != null) {
                    sensorTimer.unregister(this);
                    timerRegistered = false;
                    sensorTimer = null;
                    DiagnosticLogger.logDebugTagged(TAG, "stop", "sensorBasedTimer.unregisterNewAlarm called");
                }
            } else {
                DiagnosticLogger.logWithLevel(true, TAG, "stop", "Unable to unregisterReceiver Alarm broadcast and SensorBasedTimer as context is null");
            }
        }
    }
}
