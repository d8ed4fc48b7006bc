/*
 * Variant of the transition manager that delivers results to a caller-supplied SensorErrorReceiver
 * by naming its class in an explicit Intent. Because of this, connect registers nothing at runtime
 * and disconnect unregisters nothing. Errors from the base class go to that receiver's
 * onSensorError2.
 */
package com.selrator.coreengine.obfuscated;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selrator.sensor.beans.SensorError;
import com.google.android.gms.location.ActivityTransitionRequest;

public class BroadcastSensorReceiver extends ActivityTransitionManagerBase {

    private final SensorErrorReceiver receiver;

    @Override
    protected PendingIntent createPendingIntent(Context c) {
        if (receiver != null) {
            try {
                int flagsForPendingIntent = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flagsForPendingIntent = flagsForPendingIntent | PendingIntent.FLAG_MUTABLE;
                }
                // Uses request code 4444, the same as the action-based sensor; the two
                // PendingIntents stay distinct because one Intent names a component and the other
                // an action.
                return PendingIntent.getBroadcast(c,
                        4444,
                        new Intent(c, receiver.getClass()),
                        flagsForPendingIntent);
            } catch (Exception e) {
                DiagnosticLogger.logWithLevel(true, "TB_MGR", "retrievePendingIntent", "Exception: " + e.getLocalizedMessage());
                throw new IllegalArgumentException(e.getLocalizedMessage());
            }
        } else {
            DiagnosticLogger.logDebugToFile(true, "TB_MGR", "retrievePendingIntent", "throw IllegalArgumentException");
            // Without a receiver there is no class to target, so the method throws instead of
            // returning null.
            throw new IllegalArgumentException("SensorBroadcastReceiver instance is NULL");
        }
    }

    @Override
    protected void reportError(SensorError e) {
        // A null receiver here means the error is only logged and reaches no callback.
        if (receiver != null) {
            receiver.onSensorError2(e);
        } else {
            DiagnosticLogger.logDebugTagged("TB_MGR", "onError - " + e.getErrorCode(), "SensorBroadcastReceiver instance is null" );
        }
    }

    public BroadcastSensorReceiver(Context c, ActivityTransitionRequest req, SensorErrorReceiver receiver) {
        super(c, req);
        this.receiver = receiver;
    }

    public void connect() {
        DiagnosticLogger.logDebug("TB_MGR", "connect" );
        super.onConnect();
    }

    public void disconnect() {
        DiagnosticLogger.logDebug("TB_MGR", "disconnect" );
        super.onDisconnect();
    }
}
