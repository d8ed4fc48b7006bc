/*
 * Watches the device location mode and turns each change into calls on the shared engine settings
 * object. start registers a broadcast receiver for location mode change broadcasts and stop
 * unregisters it; the registered flag keeps either step from running twice. Each broadcast reads
 * the current mode. Off leads to setRange(1, 1). Any other mode first calls setState(1), then sets
 * or clears the value 64 depending on battery saving mode and whether the engine is recording. The
 * context and engineSettings used here are handed to the superclass constructor.
 */
package com.selrator.coreengine.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;

import com.selrator.coreengine.constants.CoreEngineMode;

/**
 * Monitor the location mode changes.
 */
public class GpsStateMonitor extends EngineComponent {

    /**
     * False until start registers the receiver, so start never registers twice and stop never
     * unregisters a receiver that was not registered.
     */
    private boolean registered;

    private BroadcastReceiver modeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Uses the monitor's own context rather than the one passed to onReceive.
            final int mode = DebugLog.getLocationMode(GpsStateMonitor.this.context);
            switch (mode) {
                case Settings.Secure.LOCATION_MODE_OFF:
                    DiagnosticLogger.logDebugToFile(true, "GS_MNTR", "onChange",
                            "Stopping Trip. Adding GPS_DISABLED_OBJECTION");
                    // 1: GPS disabled objection
                    engineSettings.setRange(1, 1);
                    break;
                default:
                    DiagnosticLogger.logDebugToFile(true, "GS_MNTR", "onReceive", "Remove Objection Called...");
                    // Runs for every mode other than off, before the battery saving check, so a
                    // move from off to battery saving still passes through setState(1).
                    engineSettings.setState(1);
                    // Reads the mode a second time instead of reusing mode, so this branch follows
                    // the newer reading.
                    if (DebugLog.getLocationMode(GpsStateMonitor.this.context) == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
                        // Only while the engine reports RECORDING is setRange(16, 64) used; in any
                        // other state only setCount(64) is called.
                        if (engineSettings.getState() == CoreEngineMode.RECORDING) {
                            DiagnosticLogger.logDebugToFile(true, "GS_MNTR", "onChange",
                                    "Stopping Trip. Adding GPS_BATTERY_SAVER_MODE_OBJECTION");
                            // 64: GPS battery saver mode objection
                            engineSettings.setRange(16, 64);
                        } else {
                            DiagnosticLogger.logDebugToFile(true, "GS_MNTR", "onChange",
                                    "Adding battery saver mode objection ");
                            engineSettings.setCount(64);
                        }
                    } else {
                        DiagnosticLogger.logDebugToFile(true, "GS_MNTR", "onReceive",
                                "Remove GPS_BATTERY_SAVER_MODE_OBJECTION...");
                        // Any mode other than off and battery saving calls setState(64), the step
                        // the log line above names as removing the battery saver objection.
                        engineSettings.setState(64);
                    }
                    break;
            }
        }
    };


    public GpsStateMonitor(Context context, TripDataSource engineSettings) {
        super(context, engineSettings);
    }

    @Override
    public void start() {
        if (!registered) {
            // With no context nothing is registered and registered stays false, so a later start
            // can try again.
            if (context != null) {
                DiagnosticLogger.logDebugToFile(true, "GS_MNTR", "start", "Started");
                context.registerReceiver(modeChangeReceiver, new IntentFilter(LocationManager.MODE_CHANGED_ACTION));
                registered = true;
            } else {
                DiagnosticLogger.logDebugTagged("GS_MNTR", "start", "Unable to registerReceiver as context is null");
            }
        }
    }

    @Override
    public void stop() {
        if (registered) {
            // If context is null, registered stays true, so a later stop will try to unregister
            // again.
            if (modeChangeReceiver != null && context != null) {
                DiagnosticLogger.logDebugToFile(true, "GS_MNTR", "stop", "Stopped");
                context.unregisterReceiver(modeChangeReceiver);
                registered = false;
            } else {
                DiagnosticLogger.logDebugToFile(true, "GS_MNTR", "stop", "Unable to unregisterReceiver as context is null");
            }
        }
    }
}
