/*
 * Watches the system clock and time zone while a trip is monitored. start() registers a receiver
 * for date, time and time-zone change broadcasts, and onEvent() stamps the wall-clock time of each
 * location sample into lastGpsTime. A time-zone change raises a stored flag and pushes a fresh
 * TimeZoneInfo into engineSettings. A date or time change is compared with lastGpsTime, and a
 * large enough jump unregisters the receiver through stop() and calls engineSettings.setRange(5,
 * 0). isRegistered keeps start() and stop() from registering or unregistering twice.
 */
package com.selrator.coreengine.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrator.coreengine.internalbeans.TimeZoneInfo;

import java.util.TimeZone;

/**
 * The {@link DateTimeChangeMonitor} class is responsible
 * for getting notified whenever Date time is being changed and
 * taking appropriate action in reaction to that: updating the time zone
 * or stopping the current trip when the clock moved beyond the threshold.
 */
public class DateTimeChangeMonitor extends FilteredEventFeature {
    /**
     * for registering the dataTimeChangeReceiver for date time change action
     */
    private boolean isRegistered;

    /**
     * contains the most recent time of the GPS fix received
     */
    private long lastGpsTime;


    public DateTimeChangeMonitor(final Context ctx,TripDataSource dataSource)
    {
        super(ctx,dataSource);
    }

    /**
     * Receiver for  Date time change
     */
    private BroadcastReceiver dateTimeChangeReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {

            DiagnosticLogger.logDebugToFile(true, "DTC_MNTR", "onReceive", "Date Time Changed : Action : " +
                    intent.getAction() );
            // Time-zone changes never reach the clock-jump checks below, so a zone switch alone
            // cannot stop the monitor.
            if(Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())){
                DataStore.setTimeZoneChanged(context, true);
                DiagnosticLogger.logDebugToFile(true,"DTC_MNTR","onReceive Time zone changed", "Current timezone : " + TimeZone.getDefault().getID() + "Current Timezone RawOffset : " + TimeZone.getDefault().getRawOffset());
                // Pairs the current instant with the zone offset that DebugLog reports after the
                // change.
                TimeZoneInfo mTz = new TimeZoneInfo(System.currentTimeMillis(), DebugLog.getTimeZoneOffset());
                engineSettings.setTimeZone(mTz);
            }
            else {
                String msg = "";
                String userMsg = "Date Time Changed";
                final long currentTime = System.currentTimeMillis();
                // The clock moved back behind the last sample, and only a step back of more than
                // 30 s counts. Example: last sample at 10:00:40 and clock now 10:00:20 gives 20000
                // ms, which is ignored, while a 45 s step back falls through to stop().
                if (lastGpsTime > currentTime) {
                    long time = lastGpsTime - currentTime;
                    if(time <= 30*1000) {
                        DiagnosticLogger.logDebugToFile(true, "DateTimeChangeMonitor", "onReceive", "Time change" + time);
                        return;
                    }

                    msg = "Current Time : " + DebugLog.formatTimeW3C(currentTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + "( " + currentTime + ") ," + "    Last Received GPS Time : " + DebugLog.formatTimeW3C(lastGpsTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                            + " (" + lastGpsTime + ") ," + "    Threshhold Time Change for Trip Stop : " + 30*1000;
                    DebugLog.handleUserFriendlyLog(userMsg+"\n", DateTimeChangeMonitor.this.context);
                } else {
                    // The clock is at or after the last sample, and the gap must reach the
                    // location duration limit, converted from seconds to ms. With a 300 s limit, a
                    // sample 100 s old returns here. Before any sample arrives lastGpsTime is 0,
                    // so the gap is the whole current epoch time in ms.
                    if (Math.abs(lastGpsTime - currentTime) < AutomotiveTripStopLimits.getLocationDurationSeconds() * 1000L) {
                        return;
                    }

                    DiagnosticLogger.logDebugToFile(true, "DTC_MNTR", "onReceive", "Current Time : " + DebugLog.formatTimeW3C(currentTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + " (" + currentTime + ") ," + "   Last Received GPS Time : " + DebugLog.formatTimeW3C(lastGpsTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                            + " (" + lastGpsTime + ") , Time Change (in ms) : " + Math.abs(lastGpsTime - currentTime) +  "    Threshold Time Change for Trip Stop : " + AutomotiveTripStopLimits.getLocationDurationSeconds());
                    DebugLog.handleUserFriendlyLog(userMsg+"\n", DateTimeChangeMonitor.this.context);
                    msg = "Stopping trip due to Time Change";
                }


                // stop this monitor and end the current trip
                DiagnosticLogger.logDebugToFile(true, "DTC_MNTR", "onReceive", msg);
                // Once unregistered here, no further date or time broadcasts reach this receiver
                // until start() is called again.
                stop();

                engineSettings.setRange(5, 0);
            }
            }
    };



    @Override
    public void onEvent(LocationSample2 sample) {
        synchronized (this) {
            // Records the device clock at arrival, not the fix's own time, so the checks above
            // compare two readings of the same clock.
            lastGpsTime = System.currentTimeMillis();
        }
    }


    @Override
    public void start() {
        super.start();
        // Repeated start() calls do not register the receiver again.
        if (!isRegistered) {
            if (context != null) {
                DiagnosticLogger.logDebugToFile(true, "DTC_MNTR", "start", "Started");
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_DATE_CHANGED);
                filter.addAction(Intent.ACTION_TIME_CHANGED);
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                //registerReceiver date time change event
                context.registerReceiver(dateTimeChangeReceiver,
                        filter);
                // Resets the stored time-zone-changed flag to false each time the receiver is
                // registered.
                DataStore.setTimeZoneChanged(context, false);
                isRegistered = true;
            } else {
                DiagnosticLogger.logDebugToFile(true, "DTC_MNTR", "start", "Unable to registerReceiver as context is null");
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so unregistering happens only after start() registered. If context is null
        // the flag stays true.
        if (isRegistered) {
            if (dateTimeChangeReceiver != null && context != null) {
                DiagnosticLogger.logDebugToFile(true, "DTC_MNTR", "stop", "Stopped");
                context.unregisterReceiver(dateTimeChangeReceiver);
                isRegistered = false;
            } else {
                DiagnosticLogger.logDebugToFile(true, "DTC_MNTR", "stop", "Unable to stop dateTimeChangeBroadcastReceiver is null");
            }
        }
    }
}
