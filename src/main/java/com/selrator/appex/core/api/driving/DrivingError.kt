package com.selrator.appex.core.api.driving

/**
 * driving error object which contains detail error information
 *
 * @param errorCode error code value (optional)
 * @param type error type enum value
 * @param detail detail description of error if available
 */
class DrivingError(
    val errorCode: Int? = null,
    val type: ErrorType,
    val detail:Map<String, Any>
) {
    /**
     * to string format
     */
    override fun toString(): String {
        // Prints for example {category: type: GPS_DELAY (11001), detail: {}}; a null errorCode
        // appears as null inside the parentheses.
        return "{category: type: $type (${errorCode}), detail: $detail}"
    }

    /**
     * Enum type which represent error category
     *
     * [UNKNOWN] Unexpected error types.
     * [OBTAINING_PERMISSION] Error completing the permission request.
     * [NOTIFICATION_DISABLED] The notification channel was disabled cannot start the data collection.
     * [GOOGLE_PLAY_SERVICES_FAILURE] Google play services failure error
     *
     * [MISSING_SENSOR]: Missing sensor error type.
     * [TRIP_START] Error starting the trip.
     * [NETWORK_OPERATION] Error with the network operations. See error detail for more information.
     * [FILE_OPERATION] Error on file operations. See the error detail for more information.
     * [TRIP_MOCK] Error started with Mocking the trip.
     * [IN_SENSOR_DATA_PROVIDER] Error in the sensor data provider.
     *
     * [OUT_OF_EXT_MEMORY] Out of external memory error.
     * [AD_ID] Ad Id error type.
     * [INVALID_CUSTOMER_CREDENTIALS] Error detected with missing or invalid customer credentials.
     * [GPS_DELAY]  warning indicating that the driving engine is waiting for a GPS signal
     * [TRIP_CONFIGURATION] invalid configuration error type.
     * [ACCELEROMETER_MISCALIBRATED] accelerometer miscalibrated error type.
     */
    enum class ErrorCategory {
        /**
         * Every entry except UNKNOWN is the target of exactly one engine string in
         * DrivingEngineTypeConverter.toErrorCategory, so a new entry needs a matching string there
         * before that converter can produce it.
         */
        AD_ID,
        ACCELEROMETER_MISCALIBRATED,
        FILE_OPERATION,
        GOOGLE_PLAY_SERVICES_FAILURE,
        GPS_DELAY,
        IN_SENSOR_DATA_PROVIDER,
        INVALID_CUSTOMER_CREDENTIALS,
        MISSING_SENSOR,
        NETWORK_OPERATION,
        NOTIFICATION_DISABLED,
        OBTAINING_PERMISSION,
        OUT_OF_EXT_MEMORY,
        SERVICE_INFO,
        TRIP_CONFIGURATION,
        TRIP_MOCK,
        TRIP_START,
        UNKNOWN,
    }


    /**
     * Enum type which represents the error type. Several engine codes can share one entry, since
     * 30001 and 30003 both give CONFIGURATION_INVALID, and UNKNOWN covers every unlisted code, so
     * the type alone does not identify the engine code.
     */
    enum class ErrorType {
        AD_ID_UPDATE_FAILED,
        ACCELEROMETER_MISCALIBRATED,
        BATTERY_LOW,
        CONFIGURATION_COULD_NOT_MODIFY,
        CONFIGURATION_INVALID,
        EMPTY_REFERENCE_DATA_PARAMETER,
        EMPTY_SERVICE_PARAMETER,
        ENGINE_IN_SHUTDOWN_MODE,
        ENGINE_IN_SUSPENSION_MODE,
        ENGINE_NOT_IN_SHUTDOWN_MODE,
        ENGINE_TRIAL_EXPIRED,
        FILE_DATA_ERROR,
        FILE_DATA_FORMAT_ERROR,
        FILE_NOT_ACCESSIBLE,
        FILE_NOT_FOUND,
        FILE_TYPE_ERROR,
        GOOGLE_PLAY_SERVICES_ERROR,
        GPS_DELAY,
        INVALID_SENSOR_PROVIDER,
        LOCATION_ACCESS_DENIED,
        LOCATION_SERVICE_DISABLED,
        NO_INTERNET_CONNECTION,
        NOTIFICATION_DISABLED,
        OUT_OF_STORAGE,
        SERVER_ERROR,
        UNSUPPORTED_FEATURE_COLLISION,
        UNSUPPORTED_FEATURE_PHONE,
        UNSUPPORTED_FEATURE_TRIP,
        UNKNOWN,
    }

}
