/*
 * Watches airplane-mode changes and reports each one into the shared engine settings. start
 * registers a broadcast receiver for the airplane-mode action. Each broadcast reads the current
 * mode again, then calls setRange when the mode is on or setState when it is off. stop unregisters
 * the receiver, and the isMonitoring flag pairs the two calls so that a repeated start or stop
 * does nothing.
 */
package com.selrator.coreengine.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AirplaneModeMonitor extends EngineComponent {

    /**
     * True only between a successful start and a successful stop. It prevents registering the
     * receiver twice and prevents unregistering one that was never registered, which Android
     * rejects with IllegalArgumentException.
     */
    private boolean isMonitoring;

    public AirplaneModeMonitor(Context context, TripDataSource engineSettings) {
        super(context, engineSettings);
    }

    private BroadcastReceiver airplaneModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DiagnosticLogger.logDebugToFile(true, "SAM_MNTR", "onReceive", "Aeroplane Mode Switched");

            // The broadcast only signals that the mode flipped, so the current setting is read
            // again to choose the branch.
            if (DebugLog.isAirplaneModeOn(AirplaneModeMonitor.this.context)) {
                DiagnosticLogger.logDebugToFile(true, "SAM_MNTR", "onReceive", "Stopping Trip. Adding SYSTEM_AEROPLANE_MODE_ON_OBJECTION");
                engineSettings.setRange(23, 4);
            } else {
                engineSettings.setState(4);
            }
        }
    };

    @Override
    public void start() {
        if (!this.isMonitoring) {
            // Without a context nothing is registered and isMonitoring stays false, so a later
            // start call can try again.
            if (this.context != null) {
                DiagnosticLogger.logDebugToFile(true, "SAM_MNTR", "start", "Started");
                IntentFilter intentFilter = new IntentFilter("android.intent.action.AIRPLANE_MODE");
                this.context.registerReceiver(this.airplaneModeReceiver, intentFilter);
                this.isMonitoring = true;
            } else {
                DiagnosticLogger.logDebugToFile(true, "SAM_MNTR", "start", "mContext is null");
            }
        }
    }

    @Override
    public void stop() {
        if (this.isMonitoring) {
            if (this.airplaneModeReceiver == null || this.context == null) {
                DiagnosticLogger.logDebugToFile(true, "SAM_MNTR", "stop", "Unable to stop mContext OR SystemAeroplaneModeMonitor is null");
                return;
            }
            DiagnosticLogger.logDebugToFile(true, "SAM_MNTR", "stop", "Stopped");
            this.context.unregisterReceiver(this.airplaneModeReceiver);
            this.isMonitoring = false;
        }
    }
}
