package com.selrator.coreengine.beans;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Error value returned by the engine. It holds a numeric code from ErrorCode, a description and a
 * free-form map of extra details. Codes are grouped by their leading digits: 10xxx to 12xxx for
 * device and engine state, 20xxx simulation, 30xxx configuration, 40xxx network, 60xxx empty
 * parameters, 70xxx permissions, 90xxx storage, and 9999x unsupported features and remote
 * shutdown.
 */
public class CoreEngineError {
    /**
     * This is the standard error codes that are generated within SDK
     */
    public static class ErrorCode {
        /**
         * Operation could not be performed since battery is low
         */
        public static final int BATTERY_LOW = 10001;
        /**
         * Operation could not be performed since location service is disabled
         */
        public static final int LOCATION_SERVICE_DISABLED = 10002;
        /**
         * SDK is already in shutdown mode
         */
        public static final int ENGINE_IN_SHUTDOWN_MODE = 10004;
        /**
         * SDK is has failed to connect to Google Play Services
         */
        public static final int GOOGLE_PLAY_SERVICES_CONNECTION_FAILED = 10007;
        public static final int GPS_DELAY = 11001;
        /**
         * SDK is not in shutdown mode
         */
        public static final int ENGINE_NOT_IN_SHUTDOWN_MODE = 11002;
        public static final int INVALID_SENSOR_PROVIDER = 11003;
        public static final int NOTIFICATION_DISABLED = 11004;
        public static final int NOTIFICATION_PRIORITY_UNACCEPTABLE = 11005;
        /**
         * Change in accelerometer calibration
         */
        public static final int ACCEL_MISCALIBRATED = 12001;
        @Deprecated
        public static final int SENSOR_UNAVAILABLE = 99990;
        public static final int UNSUPPORTED_FEATURE_COLLISION = 99991;
        public static final int UNSUPPORTED_FEATURE_PHONE_MOVEMENT = 99992;
        /**
         * No Internet connection
         */
        public static final int NO_INTERNET_CONNECTION = 40001;
        /**
         * Server error
         */
        public static final int SERVER_ERROR = 40002;
        public static final int CONFIGURATION_INVALID = 30001;
        /**
         * Configuration can not be modified now in the current state of engine
         */
        public static final int CONFIGURATION_COULD_NOT_BE_MODIFIED_NOW = 30002;
        public static final int CONFIGURATION_INVALID_JSON = 30003;
        /**
         * Device location access is denied by user
         */
        public static final int LOCATION_ACCESS_DENIED = 70001;
        /**
         * Device motion activity access is denied by user
         */
        public static final int MOTION_ACTIVITY_ACCESS_DENIED = 70002;
        /**
         * Exact alarm permission is denied
         */
        public static final int EXACT_ALARM_DENIED = 70005;
        /**
         * Location service has been put on Battery Saver Mode
         */
        public static final int LOCATION_SERVICE_MODE_BATTERY_SAVER = 70011;
        /**
         * simulator SDK error
         */
        public static final int SIMULATION_ERROR = 20001;
        /**
         * Storage memory is full
         */
        public static final int OUT_OF_STORAGE_MEMORY = 90001;
        /**
         * Phone permission has been denied by end user
         */
        public static final int PHONE_PERMISSION_NOT_AVAILABLE = 70004;
        /**
         * Engine will forcefully shutdown from remote config
         */
        public static final int ENGINE_SHUTDOWN_FROM_REMOTECONFIG = 99999;
        /**
         * Trip recording feature is not supported in the device.
         */
        public static final int UNSUPPORTED_FEATURE_TRIP_RECORDING = 99990;
        public static final int  EMPTY_SERVICE_PARAMETER = 60001;
        public static final int  EMPTY_REFERENCE_DATA_PARAMETER = 60011;
    }

    /**
     * Keys for the additionalInfo map. Values are stored as Object, so readers must cast them to
     * the type they expect.
     */
    public static class AdditionalInfoKeys {
        public static final String GOOGLE_PLAY_SERVICES_CONNECTION_FAILURE = "GooglePlayServiceConnectionFailed";
        public static final String SERVER_ERROR_CODE = "ServerErrorCode";
        public static final String SERVER_ERROR_DESCRIPTION = "ServerErrorDescription";
    }

    /**
     * The SerializedName strings are the JSON field names. Java fields can be renamed freely, but
     * changing these strings changes the serialized form.
     */
    @SerializedName("localizedDescription")
    private String localizedDescription;
    @SerializedName("errorCode")
    private int errorCode;
    @SerializedName("additionalInfo")
    private Map<String, Object> additionalInfo;

    /**
     * Private, so reachable only from inside this class or by reflection. It still creates the
     * map, so addAdditionalInfo works on an instance built this way.
     */
    private CoreEngineError() {
        additionalInfo = new HashMap<>();
    }

    public CoreEngineError(int errorCode, String localizedDescription) {
        this.errorCode = errorCode;
        this.localizedDescription = localizedDescription;
        additionalInfo = new HashMap<>();
    }

    /**
     * A repeated key replaces the earlier value. Throws NullPointerException if setAdditionalInfo
     * was given null.
     */
    public void addAdditionalInfo(String key, Object value) {
        additionalInfo.put(key, value);
    }

    /**
     * Returns the live map, not a copy. Changes made through it show up in this error.
     */
    public Map<String, Object> getAdditionalInfo() {
        return additionalInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getLocalizedDescription() {
        return localizedDescription;
    }

    public void setAdditionalInfo(Map<String, Object> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setLocalizedDescription(String localizedDescription) {
        this.localizedDescription = localizedDescription;
    }
}
