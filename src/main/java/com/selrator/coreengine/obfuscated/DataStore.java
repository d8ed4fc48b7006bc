/*
 * Wraps Android shared preferences in static getters and setters for engine state: drive-detection
 * info, trip lists, sensor availability flags, identifiers, timestamps and stored wakeup events.
 * Values take one of three routes: NamedPreferenceHelper with one of two named files,
 * PreferenceHelper with no file name, or PreferenceManager's default preferences accessed directly
 * for the engine-started flag and for reading the engine-shutdown flag. Each getter supplies its
 * own default, which is what callers see before the first write. Lists are passed as string sets,
 * as one comma-separated string, or as Gson JSON, depending on the key.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.selrator.coreengine.beans.CoreEngineEventInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Keeps track of data in the the preference store. */
public class DataStore {

    /**
     * Named file that NamedPreferenceHelper uses for the drive info string, the false-drive and
     * trip-stop reasons, the trip stop timer id, and the false-drive, invalid and unprocessed trip
     * sets.
     */
    private static final String SHARED_PREF_NAME = "research_data_pref";
    private static final String STRING_DRIVE_INFO_KEY = "current_drive_detection_info";
    private static final String STRING_FALSE_DRIVE_REASON_KEY = "false_drive_detection_reason";
    private static final String STRING_TRIP_STOP_REASON_KEY = "trip_stop_reason";
    private static final String TRIP_STOP_TIMER_ID_KEY = "trip_stop_timer_id";
    private static final String FALSE_DRIVE_INFO_LIST_KEY = "false_drive_detection_info_list";
    /**
     * Second named file, holding only the comma-separated list of unuploaded raw-data trip ids,
     * kept in its own file apart from SHARED_PREF_NAME.
     */
    private static final String RAW_DATA_TRIP_LIST_FILE_NAME = "raw_data_trip_list_pref";
    private static final String UNUPLOADED_RAW_DATA_TRIP_LIST_KEY = "unuploaded_raw_data_trip_list";
    private static final String INVALID_TRIP_LIST_KEY = "invalid_trip_info_list";
    private static final String UNPROCESSED_TRIP_LIST_KEY = "unprocessed_trip_info_list";
    /**
     * Keys from here down are passed to PreferenceHelper, which takes no file name. The keys above
     * go only through NamedPreferenceHelper with one of the two named files.
     */
    private static final String KEY_NETWORK_CONTROLLER_STATE = "NetworkControllerState";
    private static final String KEY_NETWORK_DEM_ERROR_STATE = "NetworkDEMErrorState";
    private static final String KEY_CONSOLIDATED_API_TIMESTAMP = "ConsolidatedAPITimeStamp";
    private static final String KEY_TIMEZONE_CHANGED = "time_zone_changed";
    private static final String KEY_PHONEMOVEMENT_VERIFICATION = "IS_PHONEMOVEMENT_SUPPORT_VERIFIED";
    private static final String KEY_COLLISION_VERIFICATION = "IS_COLLISION_SUPPORT_VERIFIED";
    private static final String KEY_ACSENSOR_AVAILABILITY = "IS_ACCELEROMETER_SENSOR_AVAILABLE";
    private static final String KEY_GYROSCOMPSENSOR_AVAILABILITY = "IS_GYROSCOPE_SENSOR_AVAILABLE";
    private static final String KEY_GRAVITYSENSOR_AVAILABILITY = "IS_GRAVITY_SENSOR_AVAILABLE";
    private static final String KEY_BAROMETERSENSOR_AVAILABILITY = "IS_BAROMETER_SENSOR_AVAILABLE";
    private static final String KEY_NOTIFI_PRIORITY_AT_RECORDING = "notifi_priority_at_recording";
    private static final String KEY_NOTIFI_PRIORITY_AT_DETECTION = "notifi_priority_at_detection";
    private static final String KEY_BATTERY_STATE_ON_TRIP_START  = "battery_state_on_trip_start";
    private static final String KEY_BATTERY_STATE_ON_TRIP_DETECT  = "battery_state_on_trip_detect";

    public static void setNetworkControllerState(Context context, boolean networkControllerState) {
        PreferenceHelper.putToPreference(context, KEY_NETWORK_CONTROLLER_STATE, networkControllerState);
    }

    /**
     * Defaults to true, so the state reads as true until false is explicitly written.
     */
    public static boolean isNetworkControllerState(Context context) {
        return PreferenceHelper.getFromPreference(context, KEY_NETWORK_CONTROLLER_STATE, true);
    }

    /**
     * Set the current drive information in shared preference file
     *
     * @param context     context
     * @param startTime   drive start time
     * @param tripId      trip id
     * @param gpsStrength gps strength
     */
    public static void setCurrentDriveInfo(
            Context context, long startTime, String tripId, int gpsStrength) {
        //put the drive info string into shared preference with the help of NamedPreferenceHelper
        NamedPreferenceHelper.putToPreference(
                context, SHARED_PREF_NAME, STRING_DRIVE_INFO_KEY, startTime + "," + tripId + "," + gpsStrength);
    }

    /**
     * Returns the "startTime,tripId,gpsStrength" string built by setCurrentDriveInfo; start 5000,
     * trip T7 and strength 3 give "5000,T7,3". Returns "" when never set or after
     * clearCurrentDriveInfo, so check for empty before splitting on commas. A trip id that
     * contains a comma would yield more than three fields.
     */
    public static String getCurrentDriveInfo(Context context) {
        //get the drive info string from the shared preference
        return NamedPreferenceHelper.getFromPreference(context, SHARED_PREF_NAME, STRING_DRIVE_INFO_KEY, "");
    }

    /**
     * Writes "" instead of removing the key, and getCurrentDriveInfo cannot tell this apart from
     * never having been set.
     */
    public static void clearCurrentDriveInfo(Context context) {
        //Reset the drive info in the current drive info
        NamedPreferenceHelper.putToPreference(context, SHARED_PREF_NAME, STRING_DRIVE_INFO_KEY, "");
    }

    /**
     * Replaces the whole stored set. Adding one entry means reading the set with
     * getFalseDriveInfoList, changing it and writing it back here.
     */
    public static void setFalseDriveInfoList(Context context, Set<String> falseDriveInfoList) {
        NamedPreferenceHelper.putToPreference(
                context, SHARED_PREF_NAME, FALSE_DRIVE_INFO_LIST_KEY, falseDriveInfoList);
    }

    /**
     * A new empty HashSet is passed as the default on every call, so an unset list is not handed
     * back as null.
     */
    public static Set<String> getFalseDriveInfoList(Context context) {
        return NamedPreferenceHelper.getFromPreference(
                context, SHARED_PREF_NAME, FALSE_DRIVE_INFO_LIST_KEY, new HashSet<String>());
    }

    /**
     * Stores an empty set instead of removing the key, so the getter sees an empty set either way.
     */
    public static void clearFalseDriveInfoList(Context context) {
        NamedPreferenceHelper.putToPreference(
                context, SHARED_PREF_NAME, FALSE_DRIVE_INFO_LIST_KEY, new HashSet<String>());
    }

    /**
     * Set the false drive detected reason and store it in shared preference
     *
     * @param context     context
     * @param falseDetect false drive reason
     */
    public static void setFalseDriveReason(Context context, String falseDetect) {
        // Only one reason is kept; each call replaces the previous value.
        NamedPreferenceHelper.putToPreference(
                context, SHARED_PREF_NAME, STRING_FALSE_DRIVE_REASON_KEY, falseDetect);
    }

    /**
     * Get the false drive detected reason from shared preference
     *
     * @param context context
     * @return false drive reason
     */
    public static String getFalseDriveReason(Context context) {
        // Returns "" when no reason has been stored or after one was stored as "".
        return NamedPreferenceHelper.getFromPreference(
                context, SHARED_PREF_NAME, STRING_FALSE_DRIVE_REASON_KEY, "");
    }

    /**
     * Set the trip stop reason and store it in shared preference
     *
     * @param context        context
     * @param broadcastValue trip stop reason
     */
    public static void setTripStopReason(Context context, String broadcastValue) {
        // Overwrites any earlier stop reason, so only the latest reason is kept.
        NamedPreferenceHelper.putToPreference(
                context, SHARED_PREF_NAME, STRING_TRIP_STOP_REASON_KEY, broadcastValue);
    }

    /**
     * Get the trip stop reason from shared preference
     *
     * @param context context
     * @return trip stop reason
     */
    public static String getTripStopReason(Context context) {
        return NamedPreferenceHelper.getFromPreference(
                context, SHARED_PREF_NAME, STRING_TRIP_STOP_REASON_KEY, "");
    }

    /**
     * Set the id of the trip stop timer and store it in shared preference
     *
     * @param context context
     * @param timerId id of the trip stop timer
     */
    public static void setTripStopTimerId(Context context, int timerId) {
        // Stores the id as an int in SHARED_PREF_NAME, next to the trip-stop reason.
        NamedPreferenceHelper.putToPreference(context, SHARED_PREF_NAME, TRIP_STOP_TIMER_ID_KEY, timerId);
    }

    /**
     * Get the id of the trip stop timer from shared preference
     *
     * @param context context
     * @return id of the trip stop timer
     */
    public static int getTripStopTimerId(Context context) {
        // Returns 0 when no id was stored, so a stored id of 0 cannot be told apart from an unset
        // one.
        return NamedPreferenceHelper.getFromPreference(context, SHARED_PREF_NAME, TRIP_STOP_TIMER_ID_KEY, 0);
    }

    /**
     * Set the invalid trip list and store it in shared preference
     *
     * @param context   context
     * @param tripInfos tripInfos
     */
    public static void setInvalidTripInfoList(Context context, Set<String> tripInfos) {
        // Replaces the whole set. Adding one trip means reading with getInvalidTripInfoList,
        // changing the set and writing it back here.
        NamedPreferenceHelper.putToPreference(
                context, SHARED_PREF_NAME, INVALID_TRIP_LIST_KEY, tripInfos);
    }

    /**
     * Get the invalid trip list from shared preference
     *
     * @param context context
     * @return invalid trip List
     */
    public static Set<String> getInvalidTripInfoList(Context context) {
        // A new empty HashSet is the default, so an unset list comes back empty.
        return NamedPreferenceHelper.getFromPreference(
                context, SHARED_PREF_NAME, INVALID_TRIP_LIST_KEY, new HashSet<>());
    }

    /**
     * Stores an empty set rather than removing the key.
     */
    public static void clearInvalidTripInfoList(Context context) {
        NamedPreferenceHelper.putToPreference(
                context, SHARED_PREF_NAME, INVALID_TRIP_LIST_KEY, new HashSet<>());
    }

    /**
     * Set the unprocessed trip list and store it in shared preference
     *
     * @param context   context
     * @param tripInfos tripInfos
     */
    public static void setUnprocessedTripInfoList(Context context, Set<String> tripInfos) {
        // Same whole-set replacement as setInvalidTripInfoList, under the unprocessed-trip key.
        NamedPreferenceHelper.putToPreference(
                context, SHARED_PREF_NAME, UNPROCESSED_TRIP_LIST_KEY, tripInfos);
    }

    /**
     * Get the unprocessed trip list from shared preference
     *
     * @param context context
     * @return unprocessed trip List
     */
    public static Set<String> getUnprocessedTripInfoList(Context context) {
        return NamedPreferenceHelper.getFromPreference(
                context, SHARED_PREF_NAME, UNPROCESSED_TRIP_LIST_KEY, new HashSet<>());
    }

    /**
     * Like clearInvalidTripInfoList, stores an empty set instead of removing the key.
     */
    public static void clearUnprocessedTripInfoList(Context context) {
        NamedPreferenceHelper.putToPreference(
                context, SHARED_PREF_NAME, UNPROCESSED_TRIP_LIST_KEY, new HashSet<>());
    }

    /**
     * Add the unuploaded trip to the list
     *
     * @param context context
     * @param tripId  tripId
     */
    public static void addUnuploadedRawDataTrip(Context context, String tripId) {
        // Read-modify-write on a comma-separated string: reads the current list from
        // RAW_DATA_TRIP_LIST_FILE_NAME, appends the id and writes the whole string back.
        String existingTrips = getUnuploadedRawDataTrips(context);
        StringBuilder sb = new StringBuilder();
        // Adds a separator only when something is already stored. "A,B" plus "C" gives "A,B,C",
        // while "" plus "C" gives "C" with no leading comma.
        if (existingTrips.length() > 0) {
            sb.append(existingTrips).append(",");
        }
        // There is no duplicate check: adding "A" to "A,B" stores "A,B,A".
        sb.append(tripId);
        DiagnosticLogger.logDebug("DS_", "addUnuploadedRawDataTripList : sb.toString() : " + sb.toString());
        NamedPreferenceHelper.putToPreference(
                context, RAW_DATA_TRIP_LIST_FILE_NAME, UNUPLOADED_RAW_DATA_TRIP_LIST_KEY, sb.toString());
    }

    /**
     * Remove the uploaded trip from the list of the list
     *
     * @param context context
     * @param tripId  tripId
     */
    public static void removeUnuploadedRawDataTrip(Context context, String tripId) {
        // Any exception is logged and the stored list stays as it was, because the write is the
        // last step inside the try.
        try {
            String existingTrips = getUnuploadedRawDataTrips(context);
            StringBuilder sb = new StringBuilder();
            // Rebuilds the list without any entry equal to tripId, so duplicates all go at once:
            // "A,B,A" minus "A" gives "B". An empty stored list splits into one empty string and
            // is written back as "".
            for (String trip : existingTrips.split(",")) {
                if (!trip.equals(tripId)) {
                    // Separators go only between kept entries, so the result has no leading or
                    // trailing comma.
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(trip);
                }
            }
            // The rebuilt string replaces the stored one even when tripId was absent; in that case
            // the same content is written back.
            existingTrips = sb.toString();
            NamedPreferenceHelper.putToPreference(
                    context, RAW_DATA_TRIP_LIST_FILE_NAME, UNUPLOADED_RAW_DATA_TRIP_LIST_KEY, existingTrips);
        } catch (Exception e) {
            DiagnosticLogger.logTagged("DS_", "Exception : clearUnuploadedRawDataTripList : " + e.getMessage());
        }
    }

    /**
     * Get the unuploaded trips as a comma separated list
     *
     * @param context context
     */
    public static String getUnuploadedRawDataTrips(Context context) {
        // Returns "" when nothing was stored. Both addUnuploadedRawDataTrip and
        // removeUnuploadedRawDataTrip build on this value.
        return NamedPreferenceHelper.getFromPreference(context,
                RAW_DATA_TRIP_LIST_FILE_NAME, UNUPLOADED_RAW_DATA_TRIP_LIST_KEY, "");
    }

    /**
     * Stored with PreferenceHelper and read back by isNetworkDemErrorState.
     */
    public static void setNetworkDemErrorState(Context context, boolean networkDemErrorState) {
        PreferenceHelper.putToPreference(context, KEY_NETWORK_DEM_ERROR_STATE, networkDemErrorState);
    }

    public static boolean isNetworkDemErrorState(Context context) {
        // Defaults to false until an error state is written.
        return PreferenceHelper.getFromPreference(context, KEY_NETWORK_DEM_ERROR_STATE, false);
    }

    public static void setConsolidatedApiTimestamp(Context context, long timestamp) {
        PreferenceHelper.putToPreference(context, KEY_CONSOLIDATED_API_TIMESTAMP, timestamp);
    }

    public static long getConsolidatedApiTimestamp(Context context) {
        // Returns 0 when no timestamp has been stored.
        return PreferenceHelper.getFromPreference(context, KEY_CONSOLIDATED_API_TIMESTAMP, 0L);
    }

    public static void setRemoteConfigTimestamp(Context context, long timestamp) {
        PreferenceHelper.putToPreference(context, "remote_config_data_timestamp", timestamp);
    }

    public static long getRemoteConfigTimestamp(Context context) {
        // Defaults to -1 rather than 0, so an unset value is distinct from a stored 0.
        return PreferenceHelper.getFromPreference(context, "remote_config_data_timestamp", -1L);
    }

    public static String getAesKey(Context context) {
        return PreferenceHelper.getFromPreference(context, "aes_key", "");
    }

    public static String getAppVersion(Context context) {
        return PreferenceHelper.getFromPreference(context, "AppVersion", "");
    }

    public static String getBuildNumber(Context context) {
        return PreferenceHelper.getFromPreference(context, "BuildNumber", "");
    }

    public static String getCustomerId(Context context) {
        return PreferenceHelper.getFromPreference(context, "CustomerId", "");
    }
    public static void setDeviceLocale(Context context, String deviceLocale) {
        PreferenceHelper.putToPreference(context, "deviceLocale", deviceLocale);
    }

    public static String getDeviceLocale(Context context){
        // When nothing is stored, falls back to the current default locale's country code, for
        // example "US". This default is computed on each call, so it follows locale changes until
        // a value is written.
        return PreferenceHelper.getFromPreference(context, "deviceLocale", Locale.getDefault().getCountry());
    }

    public static String getDeviceId(Context context) {
        return PreferenceHelper.getFromPreference(context, "DeviceId", "");
    }

    /**
     * Returns 0 when no alive time has been stored.
     */
    public static long getNotificationAliveTime(Context context) {
        return PreferenceHelper.getFromPreference(context, "NOTIFICATION_ALIVE_TIME", 0L);
    }

    public static List<CoreEngineEventInfo> getActivityWakeupEvents(Context context) {
        // Starts as an immutable empty list, which is what is returned when no JSON is stored or
        // parsing throws.
        List<CoreEngineEventInfo> activityWakeupEvents = Collections.<CoreEngineEventInfo>emptyList();
        String json = PreferenceHelper.getFromPreference(context,
                "activity_wakeup_event_data", "");
        // Reads the JSON written by setActivityWakeupEvents. The "" default skips Gson entirely.
        if (json != null && !json.isEmpty()) {
            try {
                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // Gson builds CoreEngineEventInfo objects instead of generic maps.
                activityWakeupEvents = new Gson().fromJson(json,
                        (new TypeToken<List<CoreEngineEventInfo>>() {
                        }).getType());
            } catch (Exception e) {
                DiagnosticLogger.logTaggedWithData("DS_",
                        "getFromActivityWakeupEventList",
                        "Exception: " + e.getLocalizedMessage());
            }
        }

        // Wrapped as unmodifiable, so changing the result throws; changes go back through
        // setActivityWakeupEvents.
        return Collections.unmodifiableList(activityWakeupEvents);
    }

    public static List<CoreEngineEventInfo> getTransitionWakeupEvents(Context context) {
        // Same parse-or-empty steps as getActivityWakeupEvents, for the transition key.
        List<CoreEngineEventInfo> transitionWakeupEvents =
                Collections.<CoreEngineEventInfo>emptyList();
        String json = PreferenceHelper.getFromPreference(context,
                "transition_wakeup_event_data", "");
        if (json != null && !json.isEmpty()) {
            try {
                transitionWakeupEvents = new Gson().fromJson(json,
                        (new TypeToken<List<CoreEngineEventInfo>>() {
                        }).getType());
            } catch (Exception e) {
                DiagnosticLogger.logTaggedWithData("DS_",
                        "getFromTransitionWakeupEventList",
                        "Exception: " + e.getLocalizedMessage());
            }
        }

        return Collections.unmodifiableList(transitionWakeupEvents);
    }

    /**
     * Same parse-or-empty steps as getActivityWakeupEvents, for the geofence key.
     */
    public static List<CoreEngineEventInfo> getGeofenceWakeupEvents(Context context) {
        List<CoreEngineEventInfo> geofenceWakeupEvents =
                Collections.<CoreEngineEventInfo>emptyList();
        String json = PreferenceHelper.getFromPreference(context,
                "geofence_wakeup_event_data", "");
        if (json != null && !json.isEmpty()) {
            try {
                geofenceWakeupEvents = new Gson().fromJson(json,
                        (new TypeToken<List<CoreEngineEventInfo>>() {
                        }).getType());
            } catch (Exception e) {
                DiagnosticLogger.logTaggedWithData("DS_",
                        "getFromGeofenceWakeupEventList",
                        "Exception: " + e.getLocalizedMessage());
            }
        }

        return Collections.unmodifiableList(geofenceWakeupEvents);
    }

    public static Set<String> getPhoneStatePermissions(Context context) {
        // Returns an empty set when no permissions have been stored.
        return PreferenceHelper.getFromPreference(context, "PhoneStatePermission", new HashSet<String>());
    }

    public static String getScopeToken(Context context) {
        return PreferenceHelper.getFromPreference(context, "ScopeToken", "");
    }

    public static long getHeartbeatTimestamp(Context context) {
        return PreferenceHelper.getFromPreference(context, "last_heartbeat_payload_creation_timestamp", 0L);
    }

    public static String getUserId(Context context) {
        return PreferenceHelper.getFromPreference(context, "UserId", "");
    }

    public static void setGravitySensorAvailable(Context context, boolean status) {
        PreferenceHelper.putToPreference(context, KEY_GRAVITYSENSOR_AVAILABILITY, status);
    }

    /**
     * Sensor flags default to false, so a sensor reads as unavailable until its setter stores
     * true.
     */
    public static boolean isGravitySensorAvailable(Context context) {
        return PreferenceHelper.getFromPreference(context, KEY_GRAVITYSENSOR_AVAILABILITY, false);
    }

    public static void setGyroscopeSensorAvailable(Context context, boolean status) {
        PreferenceHelper.putToPreference(context, KEY_GYROSCOMPSENSOR_AVAILABILITY, status);
    }

    public static boolean isGyroscopeSensorAvailable(Context context) {
        return PreferenceHelper.getFromPreference(context, KEY_GYROSCOMPSENSOR_AVAILABILITY, false);
    }

    public static void setNotifPriorityAtRecording(Context context, String priority) {
        PreferenceHelper.putToPreference(context, KEY_NOTIFI_PRIORITY_AT_RECORDING, priority);
    }

    /**
     * Returns "" until setNotifPriorityAtRecording has stored a priority.
     */
    public static String getNotifPriorityAtRecording(Context context) {
        return PreferenceHelper.getFromPreference(context, KEY_NOTIFI_PRIORITY_AT_RECORDING, "");
    }

    public static void setNotifPriorityAtDetection(Context context, String priority) {
        PreferenceHelper.putToPreference(context, KEY_NOTIFI_PRIORITY_AT_DETECTION, priority);
    }

    public static String getNotifPriorityAtDetection(Context context) {
        return PreferenceHelper.getFromPreference(context, KEY_NOTIFI_PRIORITY_AT_DETECTION, "");
    }

    public static void setSdkVersion(Context context, String versionName) {
        PreferenceHelper.putToPreference(context, "sdk_version", versionName);
    }

    public static void setSdkVersionCode(Context context, String versionCode) {
        PreferenceHelper.putToPreference(context, "sdk_version_code", versionCode);
    }

    public static boolean isEngineShutdownByUser(Context context) {
        if (context != null) {
            // Reads the default shared preferences directly instead of going through
            // PreferenceHelper. A null context returns false without touching preferences.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("EngineShutdownByUser", false);
        }
        return false;
    }

    public static void setEngineShutdownByUser(Context context, boolean status) {
        // Writes through PreferenceHelper, while isEngineShutdownByUser reads PreferenceManager's
        // default preferences, so the pair agrees only if PreferenceHelper writes to that default
        // file.
        PreferenceHelper.putToPreference(context, "EngineShutdownByUser", status);
    }

    public static void setLatestUnprocessedTrip(Context context, String broadCastValue) {
        PreferenceHelper.putToPreference(context, "LatestUnProcessTrip", broadCastValue);
    }

    public static void setGeofenceWakeupEvents(Context context, List<CoreEngineEventInfo> geofence) {
        // A serialization or write failure is logged and swallowed, leaving any previously stored
        // JSON in place. getGeofenceWakeupEvents parses what is stored here.
        try {
            PreferenceHelper.putToPreference(context,
                    "geofence_wakeup_event_data", JsonUtils.toJson(geofence));
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData("DS_",
                    "setToGeofenceWakeupEventList",
                    "Exception: " + e.getLocalizedMessage());
        }

    }

    /**
     * Same store-or-log steps as setGeofenceWakeupEvents, for the transition key read by
     * getTransitionWakeupEvents.
     */
    public static void setTransitionWakeupEvents(Context context, List<CoreEngineEventInfo> transition) {
        try {
            PreferenceHelper.putToPreference(context,
                    "transition_wakeup_event_data", JsonUtils.toJson(transition));
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData("DS_",
                    "setToTransitionWakeupEventList",
                    "Exception: " + e.getLocalizedMessage());
        }

    }

    /**
     * Same store-or-log steps, for the activity key read by getActivityWakeupEvents.
     */
    public static void setActivityWakeupEvents(Context context, List<CoreEngineEventInfo> activityEventInfo) {
        try {
            PreferenceHelper.putToPreference(context,
                    "activity_wakeup_event_data", JsonUtils.toJson(activityEventInfo));
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData("DS_",
                    "setToActivityWakeupEventList",
                    "Exception: " + e.getLocalizedMessage());
        }

    }

    public static void setBarometerSensorAvailable(Context context, boolean status) {
        PreferenceHelper.putToPreference(context, KEY_BAROMETERSENSOR_AVAILABILITY, status);
    }

    public static boolean isBarometerSensorAvailable(Context context) {
        return PreferenceHelper.getFromPreference(context, KEY_BAROMETERSENSOR_AVAILABILITY, false);
    }

    /**
     * Defaults to false until setCollisionSupportVerified stores true.
     */
    public static boolean isCollisionSupportVerified(Context context) {
        return PreferenceHelper.getFromPreference(context, KEY_COLLISION_VERIFICATION, false);
    }

    public static void setCollisionSupportVerified(Context context, boolean status) {
        PreferenceHelper.putToPreference(context, KEY_COLLISION_VERIFICATION, status);
    }

    public static void setPhoneMovementVerified(Context context, boolean status) {
        PreferenceHelper.putToPreference(context, KEY_PHONEMOVEMENT_VERIFICATION, status);
    }

    public static boolean isPhoneMovementVerified(Context context) {
        return PreferenceHelper.getFromPreference(context, KEY_PHONEMOVEMENT_VERIFICATION, false);
    }

    public static void setTimeZoneChanged(Context context, boolean status) {
        PreferenceHelper.putToPreference(context, KEY_TIMEZONE_CHANGED, status);
    }

    /**
     * Defaults to false, so no time zone change is reported until one is written.
     */
    public static boolean isTimeZoneChanged(Context context) {
        return PreferenceHelper.getFromPreference(context, KEY_TIMEZONE_CHANGED, false);
    }

    public static boolean isAccelerometerSensorAvailable(Context context) {
        return PreferenceHelper.getFromPreference(context,
                                                  KEY_ACSENSOR_AVAILABILITY,
                                                  false);
    }

    public static void setAccelerometerSensorAvailable(Context context, boolean status) {
        PreferenceHelper.putToPreference(context, KEY_ACSENSOR_AVAILABILITY, status);
    }
    // Battery State on trip Detection
    public static String getBatteryStateOnDetect(Context context) {
        // Returns "" until setBatteryStateOnDetect has stored a state.
        return PreferenceHelper.getFromPreference(context, KEY_BATTERY_STATE_ON_TRIP_DETECT,
                "");
    }

    public static void setBatteryStateOnDetect(Context context, String batteryState) {
        PreferenceHelper.putToPreference(context, KEY_BATTERY_STATE_ON_TRIP_DETECT, batteryState);
    }

    // Battery state on trip Start
    public static String getBatteryStateOnStart(Context context) {
        // Returns "" until setBatteryStateOnStart has stored a state.
        return PreferenceHelper.getFromPreference(context, KEY_BATTERY_STATE_ON_TRIP_START,
                "");
    }

    public static void setBatteryStateOnStart(Context context, String batteryState) {
        PreferenceHelper.putToPreference(context, KEY_BATTERY_STATE_ON_TRIP_START, batteryState);
    }

    public static void setHeartbeatTimestamp(Context context, long timestamp) {
        PreferenceHelper.putToPreference(context, "last_heartbeat_payload_creation_timestamp", timestamp);
    }

    public static void setAesKey(Context context, String aesKey) {
        PreferenceHelper.putToPreference(context, "aes_key", aesKey);
    }

    public static void setAppVersion(Context context, String appVersion) {
        PreferenceHelper.putToPreference(context, "AppVersion", appVersion);
    }

    public static void setCustomerId(Context context, String customerId) {
        PreferenceHelper.putToPreference(context, "CustomerId", customerId);
    }

    public static void setDeviceId(Context context, String deviceId) {
        PreferenceHelper.putToPreference(context, "DeviceId", deviceId);
    }

    /**
     * Stored under "TripId" through PreferenceHelper. This is separate from the trip id inside the
     * drive info string in SHARED_PREF_NAME, and nothing here keeps the two in step.
     */
    public static void setTripId(Context context, String tripId) {
        PreferenceHelper.putToPreference(context, "TripId", tripId);
    }

    /**
     * Returns "" when no trip id has been stored.
     */
    public static String getTripId(Context context) {
        return PreferenceHelper.getFromPreference(context, "TripId", "");
    }

    public static void setReferenceData(Context context, String referenceData) {
        PreferenceHelper.putToPreference(context, "ReferenceData", referenceData);
    }

    public static String getSdkVersion(Context context) {
        return PreferenceHelper.getFromPreference(context, "sdk_version", "");
    }

    public static String getSdkVersionCode(Context context) {
        return PreferenceHelper.getFromPreference(context, "sdk_version_code", "");
    }

    public static void setScopeToken(Context context, String scopeToken) {
        PreferenceHelper.putToPreference(context, "ScopeToken", scopeToken);
    }

    public static void setUserId(Context context, String userId) {
        PreferenceHelper.putToPreference(context, "UserId", userId);
    }

    public static void setNotificationAliveTime(Context context, long aliveTime) {
        PreferenceHelper.putToPreference(context, "NOTIFICATION_ALIVE_TIME", aliveTime);
    }

    /**
     * Check if the "EngineStarted" user-settable variable is set to true or false inside
     * Sharedpreference file
     *
     * @param context: Application Context.
     * @return true or false
     */
    public static boolean isEngineStartedByUser(Context context) {
        // Stays false for a null context or when reading preferences throws, so failures read as
        // not started.
        boolean engineStartedByUser = false;
        try {
            if (context != null) {
                SharedPreferences preferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                // Reads the same default preferences file that setEngineStartedByUser writes to,
                // so these two round-trip.
                engineStartedByUser = preferences.getBoolean("EngineStartedByUser", false);
            }
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData("DataStore",
                    "hasEngineStartedByUser()",
                    "Exception: " + e.getLocalizedMessage());
        }
        return engineStartedByUser;
    }

    public static void setEngineStartedByUser(Context context, boolean engineStartedStatus) {
        try {
            // A null context makes this call a silent no-op.
            if (context != null) {
                SharedPreferences preferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("EngineStartedByUser", engineStartedStatus);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so an immediate isEngineStartedByUser call already sees the new
                // value.
                editor.apply();
            }
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData("DataStore",
                    "setEngineStartedByUser()",
                    "Exception: " + e.getLocalizedMessage());
        }

    }

    public static String getApplicationPath(Context context) {
        // Starts from the current FileNames.basePath. That value is returned for a null context,
        // for an empty stored path, or when getting the preferences throws.
        String path = FileNames.basePath;
        try {
            if (context == null) {
                DiagnosticLogger.logDebugTagged("DataStore",
                        "getApplicationPath()",
                        "context null, returning BASE_PATH");
                return path;
            }
            SharedPreferences preferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            path = preferences.getString("ApplicationPath", "");
            // An unset ApplicationPath reads as "" and keeps the base path. A non-empty stored
            // path also replaces the static FileNames.basePath, so later readers of basePath use
            // it even without a context.
            if (TextUtils.isEmpty(path)) {
                path = FileNames.basePath;
            } else {
                //Root path
                FileNames.basePath = path;
            }
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData("DataStore",
                    "getApplicationPath()",
                    "Exception: " + e.getLocalizedMessage());
        }
        return path;
    }
}
