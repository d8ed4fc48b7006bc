package com.selrator.coreengine.obfuscated;

import android.content.Context;

import com.selrator.coreengine.beans.CoreEngineError;
import com.selrator.coreengine.constants.CoreEngineMode;
import com.selrator.coreengine.driving.CoreEngineManager;

/**
 * Permission and storage checks for the engine
 */
public class EngineStartupChecks {
    /**
     * Check for location permissions, stopping recording and publishing the error if one is missing.
     *
     * @return Boolean value which is true if there's an error
     */
    public static boolean checkLocationPermissions() {
        // By default a missing permission stops recording and publishes the error.
        return checkLocationPermissions(true);
    }

    /**
     * Method to check for location permissions
     * @return CoreEngineError, or null if the permissions are granted
     */
    public static CoreEngineError getLocationPermissionError() {
        // Above P, background location is also required. Both cases use code 70001 and differ only
        // in message.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            if (!(DebugLog.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, CoreEngineManager.getContext()))
                    || !(DebugLog.hasPermission(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION, CoreEngineManager.getContext()))) {
                DiagnosticLogger.logDebugToFile(true,"PH","getLocationPermissionError",
                        "No Location access permission");
                return new CoreEngineError(70001,
                        "Location permission is needed 'always' to operate");
            }
        } else {
            if (!(DebugLog.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, CoreEngineManager.getContext()))) {
                DiagnosticLogger.logDebugToFile(true,"PH","getLocationPermissionError",
                        "No Location access permission");
                return new CoreEngineError(70001,
                        "Location access permission pending");
            }
        }
        return null;
    }

    /**
     * Checks if Activity permission is missing, publishing the error if so
     * @param context
     * @return true if activity permission is missing else false
     */
    public static boolean checkActivityPermission(Context context) {
        // Returns true only after the error has been published.
        CoreEngineError error = getActivityPermissionError(context);
        if (error != null) {
            ErrorManager.getInstance().publishError(error);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Checks if Activity permission is missing
     * @param context
     * @return CoreEngineError, or null if the permission is granted or not needed
     */
    public static CoreEngineError getActivityPermissionError(Context context) {
        // ACTIVITY_RECOGNITION is a runtime permission only above P. At or below P this always
        // returns null.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            if (!DebugLog.hasPermission(android.Manifest.permission.ACTIVITY_RECOGNITION, context)) {
                DiagnosticLogger.logWithLevel(true, "PH", "getActivityPermission", "No ACTIVITY_RECOGNITION permission");
                return new CoreEngineError(70002, "Activity permission required to operate");
            }
        }
        return null;
    }

    /**
     * Method to check for location permissions
     * @param alertListener whether to stop recording and publish the error when a permission is missing
     * @return true if a location permission is missing
     */
    public static boolean checkLocationPermissions(boolean alertListener) {
        CoreEngineError error = getLocationPermissionError();
        if (error != null) {
            // With false, the only side effect is the debug log written while building the error.
            if (alertListener) {
                CoreEngineManager.getInstance().stopRecording();
                ErrorManager.getInstance().publishError(error);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Publishes a low storage error and shuts down the engine.
     * Note: nothing is done while the engine is in Recording mode.
     */
    public static void checkLowStorage(){
        // In RECORDING mode neither the error is published nor the engine shut down.
        if(CoreEngineManager.getInstance().getEngineMode() == CoreEngineMode.RECORDING){
            return;
        }
        // The error is published before shutdown, while the engine is still running.
        ErrorManager.getInstance().publishError(new CoreEngineError
                (90001,"Device is running low on storage"));
        CoreEngineManager.getInstance().shutdownEngine();
    }
}
