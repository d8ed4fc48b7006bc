/*
 * Connects to activity recognition through the base class and receives its results as broadcasts,
 * forwarding each recognition result or sensor error to one ISensorListener. The base class gets a
 * PendingIntent from createPendingIntent whose action matches the IntentFilter the receiver is
 * registered with in connect, so both use ACTIVITY_DETECTED_ACTION. connect and disconnect pair
 * these steps, and disconnect tolerates a receiver that was never registered.
 */
package com.selrator.coreengine.obfuscated;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.selrator.sensor.beans.SensorError;
import com.selrator.sensor.listener.ISensorListener;
import com.google.android.gms.location.ActivityRecognitionResult;

public class MotionActivitySensor extends ActivityManagerBase {

    /**
     * Action string prefixed with the package name from DebugLog; it is shared by the outgoing
     * PendingIntent and the receiver's filter.
     */
    private final static String ACTIVITY_DETECTED_ACTION =
            DebugLog.getPackageName2() + ".motionActivitySensor.ACTIVITY_DETECTED";

    private SensorErrorReceiver receiver = new SensorErrorReceiver() {

        @Override
        public void onSensorError2(SensorError error) {
            DiagnosticLogger.logDebugToFile(true, "AC_MGR", "onError",
                    "" + error.getErrorCode());
            listener.onSensorError(error);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that carry no recognition result are ignored.
            if (ActivityRecognitionResult.hasResult(intent)) {
                listener.onSensorUpdate(ActivityRecognitionResult.extractResult(intent));
            }
        }
    };

    private ISensorListener<ActivityRecognitionResult> listener;

    @Override
    protected PendingIntent createPendingIntent(Context context) {
        try {
            Intent intent = new Intent(ACTIVITY_DETECTED_ACTION);
            // Limits delivery of the broadcast to this app's own package.
            intent.setPackage(context.getPackageName());
            // Request code 9999 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
            // From Android 12 an explicit mutability flag is mandatory, and mutable lets the
            // system attach the recognition result extras.
            return PendingIntent.getBroadcast(context, 9999, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "AC_MGR", "retrievePendingIntent",
                    "Exception: " + e.getLocalizedMessage());
            // The failure is rethrown as IllegalArgumentException, carrying only the message.
            throw new IllegalArgumentException(e.getLocalizedMessage());
        }
    }

    @Override
    protected void reportSensorError(SensorError error) {
        if (listener != null) {
            listener.onSensorError(error);
        } else {
            DiagnosticLogger.logDebugToFile(true, "AC_MGR", "onError - " + error.getErrorCode(),
                    "SensorListener is null.");
        }
    }

    public MotionActivitySensor(Context context, long latency,
                                ISensorListener<ActivityRecognitionResult> listener) {
        super(context, latency);
        this.listener = listener;
    }

    /**
     * Call when connection to the Activity Manager should be made
     */
    public void connect() {
        DiagnosticLogger.logDebug("AC_MGR",
                "connect");
        super.connectActivityRecognition();
        DebugLog.safeRegisterReceiver(context, receiver, new IntentFilter(ACTIVITY_DETECTED_ACTION), true);
    }

    /**
     * Call when connection to the activity recognition client should be closed
     */
    public void disconnect() {
        DiagnosticLogger.logDebug("AC_MGR", "disconnect");
        super.disconnectActivityRecognition();

        try {
            // unregisterReceiver throws when the receiver is not registered, for example on
            // disconnect without connect; that case is only logged.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "AC_MGR", "disconnect : Exception",
                    e.getLocalizedMessage());
        }

    }

}
