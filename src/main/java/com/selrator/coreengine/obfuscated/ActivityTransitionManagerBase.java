/*
 * Registers and removes activity-transition updates with the Google Play services
 * ActivityRecognition client, and delivers results to a PendingIntent that the subclass supplies.
 * The application context and the transition request are fixed at construction and shared by both
 * operations. onConnect issues the request; onDisconnect removes it using a freshly created
 * PendingIntent. Removal therefore only reaches the registration if createPendingIntent yields an
 * equivalent PendingIntent each time. Permission denials, thrown exceptions and asynchronous task
 * failures in onConnect are turned into SensorError values and passed to the subclass through
 * reportError.
 */
package com.selrator.coreengine.obfuscated;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.selrator.sensor.beans.SensorError;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.tasks.Task;

import java.util.Map;

public abstract class ActivityTransitionManagerBase {

    /**
     * Passed unchanged to every registration call, so each onConnect asks for the same set of
     * transitions.
     */
    private final ActivityTransitionRequest transitionRequest;
    /**
     * Held as the application context, so the manager does not pin a shorter-lived caller context
     * such as an Activity.
     */
    protected final Context appContext;

    ActivityTransitionManagerBase(Context context, ActivityTransitionRequest transitionRequest) {
        this.appContext = context.getApplicationContext();
        this.transitionRequest = transitionRequest;
    }

    /**
     * Called once per onConnect and once per onDisconnect; Play services fire transition results
     * through the intent returned here.
     */
    protected abstract PendingIntent createPendingIntent(Context context);

    /**
     * Receives errors from three sources: a missing permission, an exception thrown while
     * connecting, and a failure of the registration Task. A Task failure listener added without an
     * executor runs on the main thread.
     */
    protected abstract void reportError(SensorError sensorError);

    void onConnect() {
        DiagnosticLogger.logDebug("TD_MGR_B", "onConnect");
        try {
            // The permission is checked before each request; without it the request is never
            // issued and error 220400 is reported instead.
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                PendingIntent resultPendingIntent = createPendingIntent(appContext);
                Task<Void> task = ActivityRecognition
                        .getClient(appContext)
                        .requestActivityTransitionUpdates(transitionRequest, resultPendingIntent);

                // Only failure is observed; a successful registration produces no callback here.
                task.addOnFailureListener(ActivityTransitionManagerBase.this::handleConnectionFailure);
            } else {
                DiagnosticLogger.logWithLevel(true, "TD_MGR_B", "TransitionDataManagerBase::onConnect", "No ACTIVITY_RECOGNITION permission");
                SensorError sensorError = new SensorError(220400, "Activity Permission denied");
                reportError(sensorError);
            }
        } catch (Exception e) {
            // Any exception thrown while building the intent or issuing the request becomes a
            // 220200 error through buildSensorError.
            reportError(buildSensorError(e.getLocalizedMessage()));
            DiagnosticLogger.logWithLevel(true, "TD_MGR_B", "onConnect", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Unregisters transition updates; it needs the same permission check as onConnect.
     */
    void onDisconnect() {
        DiagnosticLogger.logDebug("TD_MGR_B", "onDisconnect");
        try {
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                PendingIntent resultPendingIntent = createPendingIntent(appContext);
                ActivityRecognition
                        .getClient(appContext)
                        .removeActivityTransitionUpdates(resultPendingIntent);
                // Also cancels the PendingIntent, so it can no longer be sent after updates are
                // removed.
                resultPendingIntent.cancel();
            } else {
                DiagnosticLogger.logWithLevel(true, "TD_MGR_B", "TransitionDataManagerBase::onDisconnect", "No ACTIVITY_RECOGNITION permission");
                SensorError sensorError = new SensorError(220400, "Activity Permission denied");
                reportError(sensorError);
            }
        } catch (Exception e) {
            // Exceptions here are only logged, unlike in onConnect, so the subclass is not told
            // that removal failed.
            DiagnosticLogger.logWithLevel(true, "TD_MGR_B", "onDisconnect", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Failure listener for the registration Task; it wraps the exception message the same way as a
     * synchronous exception.
     */
    private void handleConnectionFailure(Exception exceptionMessage) {
        SensorError sensorError = buildSensorError(exceptionMessage.getLocalizedMessage());
        reportError(sensorError);
    }

    /**
     * Both branches use code 220200. A non-null message is attached as additional info under
     * "LocalizedDescription"; for example, "timeout" yields error 220200 carrying
     * LocalizedDescription=timeout. A null message yields generic text with no attached info.
     */
    private SensorError buildSensorError(String exceptionMessage) {
        String message = "";
        SensorError sensorError;
        DiagnosticLogger.logDebug("TD_MGR_B", "onTransitionUpdatesDisconnectedOrFailed - Activity Recognition Helper : " + "Activity Recognition Disconnected or failed!!");

        if (exceptionMessage != null) {
            DiagnosticLogger.logDebugTagged("TD_MGR_B", "onTransitionUpdatesDisconnectedOrFailed", "ExceptionMessage : " + exceptionMessage);
            sensorError = new SensorError(
                    220200,
                    "Exception: Unable to connect to Google-Play-Services");
            sensorError.addAdditionalInfo("LocalizedDescription", exceptionMessage);

        } else {
            sensorError = new SensorError(
                    220200,
                    "Android google play services failed. Hence trip recording will not happen.");

            // This branch only builds a log line. Entries are appended with no separator between
            // them, so entries a=1 and b=2 print as "a : 1b : 2".
            if (sensorError.getErrorCode() != 0 && !sensorError.getAdditionalInfo().isEmpty()) {
                StringBuilder additionalInfoAsString = new StringBuilder();
                for (Map.Entry<String, Object> eachAdditionalElement : sensorError.getAdditionalInfo().entrySet()) {
                    additionalInfoAsString.append(eachAdditionalElement.getKey()).append(" : ").append(eachAdditionalElement.getValue());
                }
                message = "onTransitionUpdatesDisconnectedOrFailed - Error Code is : " + sensorError.getErrorCode() + " Additional Info : " + additionalInfoAsString;
            } else {
                message = "onTransitionUpdatesDisconnectedOrFailed - One of Error Code or Additional Info is empty ";
            }
            DiagnosticLogger.logDebug("TD_MGR_B", message);

        }
        return sensorError;
    }

}
