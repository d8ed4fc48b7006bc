/*
 * Connects and disconnects activity recognition through the base class, supplies the broadcast
 * PendingIntent it uses, and forwards sensor errors, all tied to the SensorErrorReceiver given to
 * the constructor. The receiver's class is the Intent target, so createPendingIntent needs a
 * non-null receiver. Errors reach the same receiver, or are only logged when there is none.
 */
package com.selrator.coreengine.obfuscated;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selrator.sensor.beans.SensorError;

public class ActivityReceiverManager extends ActivityManagerBase {
    private SensorErrorReceiver sensorErrorReceiver;

    @Override
    protected PendingIntent createPendingIntent(Context context) {
        // Without a receiver there is no class to target, so the call fails before any Intent is
        // built.
        if (this.sensorErrorReceiver == null) {
            DiagnosticLogger.logDebugTagged("AB_MGR", "retrievePendingIntent", "throw IllegalArgumentException");
            throw new IllegalArgumentException("SensorBroadcastReceiver instance is NULL");
        }
        try {
            // FLAG_UPDATE_CURRENT, combined with FLAG_MUTABLE from API 31 on
            int flags = Build.VERSION.SDK_INT >= 31 ? 167772160 : 134217728;
            // The fixed request code 9999 and the receiver's class identify one PendingIntent, so
            // repeated calls return the same one rather than a new one.
            return PendingIntent.getBroadcast(context, 9999, new Intent(context, this.sensorErrorReceiver.getClass()), flags);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "AB_MGR", "retrievePendingIntent", "Exception: " + e.getLocalizedMessage());
            // Any failure from getBroadcast is rethrown as IllegalArgumentException, the same type
            // as the null case above.
            throw new IllegalArgumentException(e.getLocalizedMessage());
        }
    }

    public void connect() {
        DiagnosticLogger.logDebug("AB_MGR", "connect");
        super.connectActivityRecognition();
    }

    public void disconnect() {
        DiagnosticLogger.logDebug("AB_MGR", "disconnect");
        super.disconnectActivityRecognition();
    }

    public ActivityReceiverManager(Context context, long interval, SensorErrorReceiver sensorErrorReceiver) {
        super(context, interval);
        this.sensorErrorReceiver = sensorErrorReceiver;
    }

    @Override
    protected void reportSensorError(SensorError sensorError) {
        SensorErrorReceiver receiver = this.sensorErrorReceiver;
        if (receiver != null) {
            receiver.onSensorError2(sensorError);
            return;
        }
        // With no receiver, the error is logged at debug level and then dropped.
        DiagnosticLogger.logDebugTagged("AB_MGR", "onError - " + sensorError.getErrorCode(), "SensorBroadcastReceiver instance is null");
    }
}
