/*
 * Ignores a null intent or any other action. For the idle-mode action it reads the current idle
 * state from BatteryChecker at delivery time and writes it to the file log.
 */
package com.selrator.coreengine.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by DrivingEngine2 while the engine runs, for DEVICE_IDLE_MODE_CHANGED; records in the
 * engine log whether the device entered or left idle (doze) mode.
 */
public class DeviceIdleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"android.os.action.DEVICE_IDLE_MODE_CHANGED".equals(intent.getAction())) {
            return;
        }
        DiagnosticLogger.logDebugToFile(true, "DIR", "onReceive",
                "Device idle mode changed, idle = " + BatteryChecker.getDeviceIdleState(context));
    }
}
