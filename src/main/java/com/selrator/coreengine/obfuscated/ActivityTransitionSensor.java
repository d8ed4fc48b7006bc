/*
 * Receives activity-transition results as in-app broadcasts and hands them to a single
 * ISensorListener. The base class drives the transition request using the PendingIntent built
 * here. connect starts that request through onConnect and then registers the inner receiver for
 * the same action string, and disconnect undoes both. Errors raised by the base class and errors
 * seen by the receiver both end at the listener.
 */
package com.selrator.coreengine.obfuscated;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrator.sensor.beans.SensorError;
import com.selrator.sensor.listener.ISensorListener;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;

public class ActivityTransitionSensor extends ActivityTransitionManagerBase {

    /**
     * The PendingIntent and the IntentFilter both use this action; if they differed, results would
     * never reach the receiver.
     */
    private static final String transitionAction = DebugLog.getPackageName2() + ".motionActivitySensor.ACTIVITY_TRANSITION_DETECTED";

    private final ISensorListener<ActivityTransitionResult> listener;

    private final SensorErrorReceiver receiver = new SensorErrorReceiver() {
        @Override
        public void onSensorError2(SensorError error) {
            DiagnosticLogger.logDebugTagged("TC_MGR", "onError", String.valueOf(error.getErrorCode()));
            listener.onSensorError(error);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without transition extras are ignored, so the listener only ever gets
            // parsed results.
            if (ActivityTransitionResult.hasResult(intent)) {
                ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
                listener.onSensorUpdate(result);
            }
        }
    };

    @Override
    protected PendingIntent createPendingIntent(Context c) {
        try {
            Intent i = new Intent(transitionAction);
            // setPackage limits delivery of the broadcast to this app.
            i.setPackage(c.getPackageName());
            int firstFlag = PendingIntent.FLAG_UPDATE_CURRENT;
            // Android 12 (S) and later require an explicit mutability flag, and mutable lets the
            // sender add the result extras. FLAG_UPDATE_CURRENT replaces the extras of an existing
            // PendingIntent with the same request code and intent.
            return PendingIntent.getBroadcast(c, 4444, i, android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? firstFlag | PendingIntent.FLAG_MUTABLE : firstFlag);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "TC_MGR", "retrievePendingIntent", "Exception: " + e.getLocalizedMessage());
            // Any failure is rethrown as IllegalArgumentException carrying only the message, so
            // callers see one exception type.
            throw new IllegalArgumentException(e.getLocalizedMessage());
        }
    }

    @Override
    protected void reportError(SensorError e) {
        // listener is null if the constructor was given null; the error is then only logged.
        if (listener != null) {
            listener.onSensorError(e);
        } else {
            DiagnosticLogger.logDebugTagged("TC_MGR", "onError - " + e.getErrorCode(), "SensorListener is null.");
        }
    }

    public ActivityTransitionSensor(Context c, ActivityTransitionRequest req,
                                    ISensorListener<ActivityTransitionResult> listener) {
        super(c, req);
        this.listener = listener;
    }

    public void connect() {
        DiagnosticLogger.logDebug("TC_MGR", "connect");
        super.onConnect();
        DebugLog.safeRegisterReceiver(appContext, receiver, new IntentFilter(transitionAction), true);
    }

    public void disconnect() {
        DiagnosticLogger.logDebug("TC_MGR", "disconnect");
        super.onDisconnect();
        try {
            // unregisterReceiver throws when the receiver is not registered, for example on
            // disconnect without connect or on a second disconnect; this is logged and swallowed.
            appContext.unregisterReceiver(receiver);
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData("TC_MGR", "disconnect : Exception -", e.getLocalizedMessage());
        }
    }
}
