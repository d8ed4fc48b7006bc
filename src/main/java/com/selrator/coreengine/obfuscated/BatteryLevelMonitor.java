/*
 * Watches battery and power-saver broadcasts and turns them into engine settings changes and log
 * entries. start registers one receiver for battery-changed, power connected and disconnected, a
 * custom "BatteryConfigurationChanged" action and power-save-mode changes. stop unregisters it,
 * and isMonitoring keeps the two calls paired. Battery-changed broadcasts recheck safety only when
 * the whole percent moves, while any other action except power-save rechecks the current level
 * through BatteryChecker. While the engine is RECORDING, the first charging status or
 * power-connected broadcast marks charging once through BatteryChecker, and isCharging remembers
 * this until recording ends or monitoring restarts.
 */
package com.selrator.coreengine.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.selrator.coreengine.constants.CoreEngineMode;

public class BatteryLevelMonitor extends EngineComponent {
    /**
     * Last whole percent acted on. It starts at 0, so the first battery-changed broadcast reading
     * 1% or more is always processed.
     */
    private int lastBatteryPercent = 0;
    /**
     * True between a successful start and stop. It keeps the receiver from being registered twice
     * or unregistered when it was never registered.
     */
    private boolean isMonitoring;
    /**
     * Store the current state of battery charging
     */
    private boolean isCharging = false;


    public BatteryLevelMonitor(Context context, TripDataSource tripDataSource) {
        super(context, tripDataSource);
    }

    /**
     * Fetched lazily on the first power-save broadcast and reused afterwards.
     */
    private PowerManager powerManager;

    /*
     * Monitors the device battery level
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts without an action are ignored entirely.
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)) {

                    if (null == powerManager) {
                        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    }
                    if (powerManager.isPowerSaveMode()) {
                        String logToFile = "Battery saver mode turned On";
                        DiagnosticLogger.logDebugToFile( true,  "BL_MNTR", "batteryChangedBroadcastReceiver", logToFile);
                        DebugLog.handleUserFriendlyLog("Battery saver mode turned on\n", BatteryLevelMonitor.this.context);
                    } else {
                        String logToFile = "Battery saver mode turned Off";
                        DiagnosticLogger.logDebugToFile( true,  "BL_MNTR", "batteryChangedBroadcastReceiver", logToFile);
                        DebugLog.handleUserFriendlyLog("Battery saver mode turned off\n", BatteryLevelMonitor.this.context);
                    }

                } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                    int scale, level;
                    // Both extras default to -1 when absent.
                    scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

                    // Percent is level over scale times 100, truncated: level 37 of scale 50 gives
                    // 74, and level 1 of scale 3 gives 33.
                    int batteryPercent = (int) ((level / (float) scale) * 100);
                    // A change of at least one whole percent, up or down, triggers the safety
                    // check. Repeated broadcasts at the same percent skip it and leave engine
                    // settings untouched.
                    if (Math.abs(batteryPercent - lastBatteryPercent) >= 1) {
                        lastBatteryPercent = batteryPercent;
                        DiagnosticLogger.logDebugTagged( "BL_MNTR", "batteryChangedBroadcastReceiver", "battery:" + batteryPercent + " timestamp : " + DebugLog.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
                        // Check if battery level is safe
                        if (BatteryChecker.isBatterySafe(context, batteryPercent)) {
                            engineSettings.setState(2);
                        } else {
                            // Unsafe level: while RECORDING, setRange(0, 2) is applied. Otherwise
                            // setCount(2) is added only when hasFlag(2) is not already set, so
                            // repeated unsafe readings do not add it again.
                            if (engineSettings.getState() == CoreEngineMode.RECORDING) {
                                engineSettings.setRange(0, 2);
                            } else {
                                if (!engineSettings.hasFlag(2)) {
                                    String logToFile = "Adding BATTERY_UNSAFE_OBJECTION";
                                    DiagnosticLogger.logDebugToFile( true,  "BL_MNTR", "batteryChangedBroadcastReceiver", logToFile);
                                    engineSettings.setCount(2);
                                }
                            }
                        }
                    }

                    // When engine is Recording, check for charging state
                    if (engineSettings.getState() == CoreEngineMode.RECORDING) {
                        // Charging is detected once per recording session. After isCharging turns
                        // true, later broadcasts skip the status read, so
                        // BatteryChecker.setBatteryCharging is not called again until the flag is
                        // cleared.
                        if (!isCharging) {
                            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                            boolean chargingStatus = status == BatteryManager.BATTERY_STATUS_CHARGING;
                            if (chargingStatus) {
                                // set true if battery is in charging state
                                BatteryChecker.setBatteryCharging(context, true);
                                isCharging = true;
                                String logToFile = "battery is in charging state, setting batteryChargingState to true";
                                DiagnosticLogger.logDebugToFile( true,  "BL_MNTR", "batteryChangedBroadcastReceiver", logToFile);
                            }
                        }
                    } else {
                        // Leaving RECORDING clears the flag so the next recording session can mark
                        // charging again.
                        isCharging = false;
                    }
                } else {
                    // Any other action: re-check the current battery level
                    if (BatteryChecker.isCurrentBatterySafe(context)) {
                        // Reached for power connected, power disconnected and the custom
                        // configuration action. Unlike the battery-changed path, this branch has
                        // no percent-change filter, and its unsafe branch logs even when the value
                        // was already added.
                        engineSettings.setState(2);
                    } else {
                        String logToFile = "BATTERY NOT SAFE: Action : null, batteryLevel: " + BatteryChecker.getBatteryLevel(context);
                        DiagnosticLogger.logDebugTagged( "BL_MNTR", "batteryChangedBroadcastReceiver", logToFile);
                        if (engineSettings.getState() == CoreEngineMode.RECORDING) {
                            engineSettings.setRange(0, 2);
                        } else {
                            if (!engineSettings.hasFlag(2)) {
                                DiagnosticLogger.logDebugToFile( true,  "BL_MNTR", "batteryChangedBroadcastReceiver", "Adding BATTERY_UNSAFE_OBJECTION");
                                engineSettings.setCount(2);
                            } else {
                                logToFile = "NOT Adding BATTERY_UNSAFE_OBJECTION, was already added";
                                DiagnosticLogger.logDebugToFile( true,  "BL_MNTR", "batteryChangedBroadcastReceiver", logToFile);
                            }
                        }
                    }
                }

                // Checked after the chain above, so a power-connected broadcast first runs the
                // level recheck in the else branch and then this charging update.
                if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                    if (engineSettings.getState() == CoreEngineMode.RECORDING) {
                        if(!isCharging){
                            BatteryChecker.setBatteryCharging(context, true);
                            isCharging = true;
                            DiagnosticLogger.logDebugToFile(true, "BL_MNTR", "batteryChangedBroadcastReceiver",
                                    "device connected to power, setting batteryChargingState to true");
                        }
                    } else {
                        // Same reset as in the battery-changed path when the engine is not
                        // recording.
                        isCharging = false;
                    }
                }
            }

        }
    };

    /**
     * Method to stop the BatteryLevelMonitor
     */
    @Override
    public void stop() {
        // Does nothing unless start registered the receiver. If context is null here, the flags
        // stay set and only a log line is written.
        if (isMonitoring) {
            if (batteryReceiver != null && context != null) {
                DiagnosticLogger.logDebugTagged( "BL_MNTR", "stop", "Stopped BatteryLevelMonitor");
                context.unregisterReceiver(batteryReceiver);
                isMonitoring = false;
                isCharging  = false;
            } else {
                String logToFile = "Unable to stop BatteryLevelMonitor as batteryChangedBroadcastReceiver OR mContext is null";
                DiagnosticLogger.logDebugToFile( true,  "BL_MNTR", "stop", logToFile);
            }
        }
    }

     /**
     * Method to start the BatteryLevelMonitor
     */
    @Override
    public void start() {

        // A second start while monitoring is ignored, so the receiver is never registered twice.
        if (!isMonitoring) {
            /*
             * Initialize the BroadcastReceiver to receive battery level intent
             */

            if (context != null) {
                String logToFile = "Started BatteryLevelMonitor";
                DiagnosticLogger.logDebugToFile( true,  "BL_MNTR", "start", logToFile);
                // Every action the receiver branches on must be listed here. Any added action that
                // is neither power-save nor battery-changed falls into the level-recheck branch.
                IntentFilter ifilter = new IntentFilter();
                ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                ifilter.addAction(Intent.ACTION_POWER_CONNECTED);
                ifilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                ifilter.addAction("BatteryConfigurationChanged");
                ifilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
                DebugLog.safeRegisterReceiver(context, batteryReceiver, ifilter, true);
                // Set only on the non-null-context path, so calling stop after a failed start does
                // nothing.
                isMonitoring = true;
                isCharging = false;
            } else {
                String logToFile = "Unable to start BatteryLevelMonitor as context is null";
                DiagnosticLogger.logDebugToFile( true,  "BL_MNTR", "start", logToFile);
            }
        }
    }
}
