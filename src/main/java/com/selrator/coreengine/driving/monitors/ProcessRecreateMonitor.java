/*
 * Keeps an alarm pushed back for as long as location samples arrive. Each sample passed to onEvent
 * reschedules alarm 1009 to fire after recreateIntervalMs, so the alarm goes off only once samples
 * have stopped for that long. When it fires, ProcessRecreateBroadCastReceiver just logs. stop and
 * sendRecreateBroadcast cancel the same alarm, which they find by request code 1009 and the shared
 * action string.
 */
package com.selrator.coreengine.driving.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrator.coreengine.obfuscated.DiagnosticLogger;
import com.selrator.coreengine.obfuscated.DebugLog;
import com.selrator.coreengine.obfuscated.AutomotiveTripStopLimits;
import com.selrator.coreengine.obfuscated.FilteredEventFeature;
import com.selrator.coreengine.obfuscated.LocationSample2;
import com.selrator.coreengine.obfuscated.TripDataSource;
import com.selrator.coreengine.obfuscated.UserStateHandler;

public class ProcessRecreateMonitor extends FilteredEventFeature {

    public static String TAG = "PRM";

    /** Alarm interval in milliseconds: twice the duration from getLocationDurationSeconds(). */
    private static final int recreateIntervalMs =(int) ( 2l * (AutomotiveTripStopLimits.getLocationDurationSeconds() * 1000l));
    /**
     * Action shared by the scheduled intent and both cancel intents; it is built from
     * DebugLog.getPackageName2() plus a fixed suffix.
     */
    private static final String recreateAction = DebugLog.getPackageName2() + ".driving.monitors.ACTION_OS_PROCESS_RECREATE_ALARM";

    /**
     * Built once in a field initializer, which runs after super(context, dataSource), and reused
     * for every reschedule and for the cancel in stop.
     */
    private final Intent recreateIntent = new Intent(context, ProcessRecreateBroadCastReceiver.class);

    public static void sendRecreateBroadcast(Context context) {
        // Builds an intent with the same component and action as recreateIntent and cancels alarm
        // 1009 with it; no broadcast is sent from here.
        Intent intent = new Intent(context, ProcessRecreateBroadCastReceiver.class);
        intent.setAction(recreateAction);
        UserStateHandler.cancelAlarm(context,
                1009, intent);
    }

    /**
     * Each sample pushes the alarm back by the full interval. For example, with a 60 s location
     * duration the alarm fires 120000 ms after the last sample.
     */
    @Override
    public void onEvent(LocationSample2 sample) {
        // Reschedule the process recreate alarm
        UserStateHandler.scheduleAlarm(context,
                1009,
                recreateIntervalMs, recreateIntent);
    }

    public ProcessRecreateMonitor(Context context, TripDataSource dataSource) {
        super(context, dataSource);
        // Must be set before the first onEvent, because both cancel paths match the alarm by this
        // action together with request code 1009.
        recreateIntent.setAction(recreateAction); // set action to identify the intent call on broadcast
    }

    @Override
    public void start() {
        DiagnosticLogger.logDebugToFile(true, TAG, "start", "ProcessRecreateMonitor Started");
        super.start();
    }

    @Override
    public void stop() {
        DiagnosticLogger.logDebugToFile(true, TAG, "stop", "ProcessRecreateMonitor Stopped");
        if (recreateIntent != null) {
            UserStateHandler.cancelAlarm(context,
                    1009,
                    recreateIntent);
        }
        super.stop();
    }

    /**
     * Runs only when alarm 1009 expires without being rescheduled, and only writes a log entry.
     */
    public static class ProcessRecreateBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DiagnosticLogger.logDebugToFile(true, TAG, "ProcessRecreateBroadCastReceiver", "Process_recreated");
        }
    }
}
