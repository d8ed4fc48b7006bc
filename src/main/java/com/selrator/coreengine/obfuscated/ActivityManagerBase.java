/*
 * Starts and stops activity-recognition updates through the Play services client, delivering
 * results to a PendingIntent that a subclass builds and sending problems to the subclass through
 * reportSensorError. connectActivityRecognition and disconnectActivityRecognition each check the
 * ACTIVITY_RECOGNITION permission first and report a 220400 error, without touching the client,
 * when it is missing. Connect failures, whether thrown at once or reported later through the
 * task's failure listener, become a 220200 SensorError built by createActivityRecognitionError,
 * while disconnect failures are only logged.
 */
package com.selrator.coreengine.obfuscated;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.selrator.sensor.beans.SensorError;
import com.google.android.gms.location.ActivityRecognition;

import java.util.Map;
import java.util.Set;

public abstract class ActivityManagerBase {

    /**
     * Holds the application context of whatever context was passed in, used for the permission
     * checks, the client and the PendingIntent.
     */
    protected final Context context;
    /**
     * Interval in milliseconds handed unchanged to requestActivityUpdates; it is not range-checked
     * here.
     */
    private final long detectionInterval;

    /**
     * Must return a PendingIntent equivalent to the one used at connect time, because disconnect
     * builds a new one and relies on it matching the registered request.
     */
    protected abstract PendingIntent createPendingIntent(Context context);

    protected abstract void reportSensorError(SensorError error);

    /**
     * A non-null message selects the exception text and is kept under the LocalizedDescription
     * key, while null selects the generic play-services text; both branches use code 220200.
     */
    private SensorError createActivityRecognitionError(String localizedMessage) {

        SensorError error = null;
        DiagnosticLogger.logDebug("A_MGR_B", "onActivityRecognitionDisconnectedOrFailed - Activity Recognition Helper : " + "Activity Recognition Disconnected or failed!!");

        if (localizedMessage != null) {
            DiagnosticLogger.logDebugTagged("A_MGR_B", "onActivityRecognitionDisconnectedOrFailed", "ExceptionMessage: " + localizedMessage);
            error = new SensorError(220200, "Exception: Unable to connect to Google-Play-Services");
            error.addAdditionalInfo("LocalizedDescription", localizedMessage);

        } else {
            error = new SensorError(220200, "Android google play services failed. Hence trip recording will not happen.");

            String logInfo;
            // Logs the code and the additional info only when both are present; entries are joined
            // as key : value with no separator between entries.
            if (error.getErrorCode() != 0 && !error.getAdditionalInfo().isEmpty()) {
                StringBuilder stringInfo = new StringBuilder();
                Set<Map.Entry<String, Object>> sInfo = error.getAdditionalInfo().entrySet();
                for (Map.Entry entry : sInfo) {
                    stringInfo.append(entry.getKey() + " : " + entry.getValue());
                }

                logInfo = "onActivityRecognitionDisconnectedOrFailed - Error Code is : " + error.getErrorCode()
                        + " Additional Info : " + stringInfo;

            } else {

                logInfo = "onActivityRecognitionDisconnectedOrFailed - One of Error Code or Additional Info is empty ";
            }
            DiagnosticLogger.logDebug("A_MGR_B", logInfo);
        }

        return error;
    }

    void connectActivityRecognition() {
        DiagnosticLogger.logDebug("A_MGR_B", "onConnect");
        try {
            // PERMISSIONS
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {

                DiagnosticLogger.logWithLevel(true, "A_MGR_B", "ActivityManagerBase::onConnected", "No ACTIVITY_RECOGNITION permission");

                reportSensorError(new SensorError(220400,
                        "Activity Permission denied"));

                return;
            }

            // The lambda captures this reference so that asynchronous failures from the task reach
            // reportError and from there the subclass.
            ActivityManagerBase managerBase = this;
            // Registration completes asynchronously; only failure is observed, and success is
            // neither logged nor reported.
            ActivityRecognition.getClient(context).requestActivityUpdates(detectionInterval, createPendingIntent(context))
                    .addOnFailureListener(e -> managerBase.reportError(e));

        } catch (Exception ex) {
            // Exceptions thrown synchronously, for example from createPendingIntent or getClient,
            // take the same error path as asynchronous failures and are additionally logged.
            SensorError sensorError = createActivityRecognitionError(ex.getLocalizedMessage());
            reportSensorError(sensorError);
            DiagnosticLogger.logWithLevel(true, "A_MGR_B", "onConnected", "Exception: " + ex.getLocalizedMessage());
        }
    }

    private void reportError(Exception e) {
        SensorError sensorError = createActivityRecognitionError(e.getLocalizedMessage());
        reportSensorError(sensorError);
    }

    /**
     * The given context must be non-null, since its application context is read immediately.
     */
    ActivityManagerBase(Context context, long detectionInterval) {
        this.context = context.getApplicationContext();
        this.detectionInterval = detectionInterval;
    }

    void disconnectActivityRecognition() {
        DiagnosticLogger.logDebug("A_MGR_B", "onDisconnect");
        try {
            // PERMISSIONS
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {

                DiagnosticLogger.logWithLevel(true, "A_MGR_B", "ActivityManagerBase::onDisconnect", "No ACTIVITY_RECOGNITION permission");

                reportSensorError(new SensorError(220400,
                        "Activity Permission denied"));

                return;
            }

            // A fresh PendingIntent is built instead of one kept from connect; removal works only
            // if it matches the registered one, and cancelling it also invalidates that matching
            // intent.
            PendingIntent mIntent = createPendingIntent(context);
            ActivityRecognition.getClient(context).removeActivityUpdates(mIntent);
            mIntent.cancel();

        } catch (Exception ex) {
            // Unlike connect, a failure here is only logged and is not passed to
            // reportSensorError.
            DiagnosticLogger.logWithLevel(true, "A_MGR_B", "onDisconnect", "Exception: " + ex.getLocalizedMessage());
        }
    }
}
