/*
 * Translates the driving engine's integer and string codes into public enums: SensorType,
 * DrivingEngineTripInfo's TerminationReason and TerminationType, and DrivingError's ErrorCategory
 * and ErrorType. Each method is a stateless lookup built on a single when expression. The methods
 * share no state, so they can be called in any order and from any caller. A value that no branch
 * lists gets that enum's UNKNOWN constant rather than an exception. The two termination methods
 * also return null when given null.
 */
package com.selrator.appex.core.api.driving

/**
 * Maps raw driving engine codes to the public driving API types.
 */
internal object DrivingEngineTypeConverter {

    /**
     * Only 0, 1 and 2 are recognized, as GPS, SYSTEM and ACCELEROMETER. Any other value returns
     * SensorType.UNKNOWN, including negatives such as -1.
     */
    fun toSensorType(engineSensorType: Int): SensorType {
        return when (engineSensorType) {
            0 -> SensorType.GPS
            1 -> SensorType.SYSTEM
            2 -> SensorType.ACCELEROMETER
            else -> SensorType.UNKNOWN
        }
    }

    /**
     * A null argument means the engine reported no reason, and it comes back as null. UNKNOWN is
     * returned only for a non-null code that has no branch below.
     */
    fun toTerminationReason(engineTerminationReason: Int?): DrivingEngineTripInfo.TerminationReason? {
        // Without this early return, a null subject would match none of the Int constants and fall
        // into the else branch. Null would then be reported as UNKNOWN instead of null.
        if (engineTerminationReason == null) {
            return null;
        }

        // The positive codes are not contiguous. 0 through 15 are listed, then only 23 and 41, so
        // a code such as 16 or 22 yields UNKNOWN.
        return when (engineTerminationReason) {
            0 -> DrivingEngineTripInfo.TerminationReason.BATTERY_LOW
            1 -> DrivingEngineTripInfo.TerminationReason.LOCATION_SERVICES_DISABLED
            2 -> DrivingEngineTripInfo.TerminationReason.USER_QUIT_APPLICATION
            3 -> DrivingEngineTripInfo.TerminationReason.AUTOMATIC_TRIP_END
            4 -> DrivingEngineTripInfo.TerminationReason.GPS_SIGNAL_LOST_FOR_LONG_DISTANCE
            5 -> DrivingEngineTripInfo.TerminationReason.DEVICE_TIME_CHANGED
            6 -> DrivingEngineTripInfo.TerminationReason.APPLICATION_LOW_MEMORY
            7 -> DrivingEngineTripInfo.TerminationReason.GPS_SIGNAL_LOST_FOR_LONG_TIME
            8 -> DrivingEngineTripInfo.TerminationReason.DRIVING_ENGINE_SUSPENDED
            9 -> DrivingEngineTripInfo.TerminationReason.BACKGROUND_APP_REFRESH_OFF
            10 -> DrivingEngineTripInfo.TerminationReason.MAX_TRIP_DISTANCE_OR_TIME_REACHED
            11 -> DrivingEngineTripInfo.TerminationReason.DRIVING_ENGINE_IN_SLEEP_MODE
            12 -> DrivingEngineTripInfo.TerminationReason.MANUAL_TRIP_STOP
            13 -> DrivingEngineTripInfo.TerminationReason.AIRPLANE_TRIP_DETECTED
            14 -> DrivingEngineTripInfo.TerminationReason.MOTION_BASED_TRIP_STOP
            15 -> DrivingEngineTripInfo.TerminationReason.PEDOMETER_BASED_TRIP_STOP
            23 -> DrivingEngineTripInfo.TerminationReason.AIRPLANE_MODE_ENABLED
            41 -> DrivingEngineTripInfo.TerminationReason.LOW_DEVICE_STORAGE_OR_MEMORY

            // negative codes describe how the process itself was terminated
            -11 -> DrivingEngineTripInfo.TerminationReason.ANR
            -12 -> DrivingEngineTripInfo.TerminationReason.CRASH
            -13 -> DrivingEngineTripInfo.TerminationReason.CRASH_NATIVE
            -14 -> DrivingEngineTripInfo.TerminationReason.DEPENDENCY_DIED
            -15 -> DrivingEngineTripInfo.TerminationReason.EXCESSIVE_RESOURCE_USAGE
            -16 -> DrivingEngineTripInfo.TerminationReason.EXIT_SELF
            -17 -> DrivingEngineTripInfo.TerminationReason.APP_FREEZER
            -18 -> DrivingEngineTripInfo.TerminationReason.INITIALIZATION_FAILURE
            -19 -> DrivingEngineTripInfo.TerminationReason.LOW_MEMORY
            -20 -> DrivingEngineTripInfo.TerminationReason.OTHER
            -21 -> DrivingEngineTripInfo.TerminationReason.PERMISSION_CHANGE
            -22 -> DrivingEngineTripInfo.TerminationReason.SIGNALED
            -23 -> DrivingEngineTripInfo.TerminationReason.DRIVING_ENGINE_UNKNOWN
            -24 -> DrivingEngineTripInfo.TerminationReason.USER_REQUESTED
            -25 -> DrivingEngineTripInfo.TerminationReason.USER_STOPPED
            else -> DrivingEngineTripInfo.TerminationReason.UNKNOWN
        }
    }

    /**
     * Handles null the same way as toTerminationReason: null in gives null out. Only 0, 1 and 2
     * map to a named type.
     */
    fun toTerminationType(engineTerminationType: Int?): DrivingEngineTripInfo.TerminationType? {
        if (engineTerminationType == null) {
            return null;
        }

        // Branch order has no effect because each branch tests a distinct constant. For example, 2
        // gives MANUAL, 0 gives AUTO, 1 gives SYSTEM, and 3 gives UNKNOWN.
        return when (engineTerminationType) {
            2 -> DrivingEngineTripInfo.TerminationType.MANUAL
            0 -> DrivingEngineTripInfo.TerminationType.AUTO
            1 -> DrivingEngineTripInfo.TerminationType.SYSTEM
            else -> DrivingEngineTripInfo.TerminationType.UNKNOWN
        }
    }

    /**
     * Matching uses exact, case-sensitive string equality, so "errorTripStart" or a key with a
     * trailing space yields UNKNOWN. The keys follow no single naming pattern: one starts with
     * DEM, and NotificationDisabled has no Error prefix. Each key must therefore be matched
     * exactly as written here.
     */
    fun toErrorCategory(str: String): DrivingError.ErrorCategory {
        return when (str) {
            "ErrorObtainingPermission" -> DrivingError.ErrorCategory.OBTAINING_PERMISSION
            "NotificationDisabled" -> DrivingError.ErrorCategory.NOTIFICATION_DISABLED
            "ErrorGooglePlayServicesFailure" -> DrivingError.ErrorCategory.GOOGLE_PLAY_SERVICES_FAILURE
            "ErrorMissingSensor" -> DrivingError.ErrorCategory.MISSING_SENSOR
            "ErrorGPSDelay" -> DrivingError.ErrorCategory.GPS_DELAY
            "ErrorTripConfiguration" -> DrivingError.ErrorCategory.TRIP_CONFIGURATION
            "DEMErrorAccelerometerMiscalibrated" -> DrivingError.ErrorCategory.ACCELEROMETER_MISCALIBRATED
            "ErrorServiceInfo" -> DrivingError.ErrorCategory.SERVICE_INFO
            "ErrorTripStart" -> DrivingError.ErrorCategory.TRIP_START
            "ErrorNetworkOperation" -> DrivingError.ErrorCategory.NETWORK_OPERATION
            "ErrorFileOperation" -> DrivingError.ErrorCategory.FILE_OPERATION
            "ErrorTripMock" -> DrivingError.ErrorCategory.TRIP_MOCK
            "ErrorInSensorDataProvider" -> DrivingError.ErrorCategory.IN_SENSOR_DATA_PROVIDER
            "ErrorOutOfExternalMemory" -> DrivingError.ErrorCategory.OUT_OF_EXT_MEMORY
            "ErrorAdIdUpdate" ->  DrivingError.ErrorCategory.AD_ID
            "ErrorInvalidCustomerCredentials" -> DrivingError.ErrorCategory.INVALID_CUSTOMER_CREDENTIALS
            else -> DrivingError.ErrorCategory.UNKNOWN
        }
    }

    /**
     * This mapping is many-to-one, so the enum alone cannot tell which engine code produced it.
     * The raw value survives only if the caller keeps it, for example in DrivingError's errorCode
     * field.
     */
    fun toErrorType(engineErrorType: Int): DrivingError.ErrorType {
        // Branch order does not matter here. Any code without a branch, such as 10003 or 0,
        // reaches the else branch and yields UNKNOWN.
        return when (engineErrorType) {
            11004 -> DrivingError.ErrorType.NOTIFICATION_DISABLED
            10001 -> DrivingError.ErrorType.BATTERY_LOW
            20001 -> DrivingError.ErrorType.FILE_NOT_FOUND
            20002 -> DrivingError.ErrorType.FILE_NOT_ACCESSIBLE
            20003 -> DrivingError.ErrorType.FILE_DATA_ERROR
            20004 -> DrivingError.ErrorType.FILE_DATA_FORMAT_ERROR
            20006 -> DrivingError.ErrorType.FILE_TYPE_ERROR
            40001 -> DrivingError.ErrorType.NO_INTERNET_CONNECTION
            40002 -> DrivingError.ErrorType.SERVER_ERROR
            10002 -> DrivingError.ErrorType.LOCATION_SERVICE_DISABLED
            10007 -> DrivingError.ErrorType.GOOGLE_PLAY_SERVICES_ERROR
            11001 -> DrivingError.ErrorType.GPS_DELAY
            90001 -> DrivingError.ErrorType.OUT_OF_STORAGE
            30002 -> DrivingError.ErrorType.CONFIGURATION_COULD_NOT_MODIFY
            30001 -> DrivingError.ErrorType.CONFIGURATION_INVALID
            // This gives the same result as 30001 above, while 30002, which sits between them,
            // maps to CONFIGURATION_COULD_NOT_MODIFY.
            30003 -> DrivingError.ErrorType.CONFIGURATION_INVALID
            11003 -> DrivingError.ErrorType.INVALID_SENSOR_PROVIDER
            // The three 9999x codes map to UNSUPPORTED_FEATURE_TRIP, UNSUPPORTED_FEATURE_COLLISION
            // and UNSUPPORTED_FEATURE_PHONE in turn. 99999 is handled separately below.
            99990 -> DrivingError.ErrorType.UNSUPPORTED_FEATURE_TRIP
            99991 -> DrivingError.ErrorType.UNSUPPORTED_FEATURE_COLLISION
            99992 -> DrivingError.ErrorType.UNSUPPORTED_FEATURE_PHONE
            60001 -> DrivingError.ErrorType.EMPTY_SERVICE_PARAMETER
            60011 -> DrivingError.ErrorType.EMPTY_REFERENCE_DATA_PARAMETER
            70001 -> DrivingError.ErrorType.LOCATION_ACCESS_DENIED
            99999 -> DrivingError.ErrorType.ENGINE_TRIAL_EXPIRED
            12001 -> DrivingError.ErrorType.ACCELEROMETER_MISCALIBRATED
            -1 -> DrivingError.ErrorType.AD_ID_UPDATE_FAILED
            // 10004 and 11002 map to opposite shutdown states, even though their numbers are not
            // adjacent.
            10004 -> DrivingError.ErrorType.ENGINE_IN_SHUTDOWN_MODE
            11002 -> DrivingError.ErrorType.ENGINE_NOT_IN_SHUTDOWN_MODE
            10005 -> DrivingError.ErrorType.ENGINE_IN_SUSPENSION_MODE
            else -> { DrivingError.ErrorType.UNKNOWN }
        }

    }

}
