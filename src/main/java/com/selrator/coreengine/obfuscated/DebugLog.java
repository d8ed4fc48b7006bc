package com.selrator.coreengine.obfuscated;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.selrator.coreengine.beans.CoreEngineError;
import com.selrator.coreengine.beans.CoreEngineEventInfo;
import com.selrator.coreengine.beans.CoreEngineTripInfo;
import com.selrator.coreengine.driving.CoreEngineManager;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DebugLog {
    static SecureRandom secureRandom = new SecureRandom();
    /**
     * Built once through createDateFormat, so it carries Constants.locale and the JVM default time
     * zone, and it is shared by every formatTimestamp call.
     */
    private static SimpleDateFormat timestampFormat = createDateFormat("yyyy-MM-dd HH:mm:ss Z");

    /**
     * Drops digits past the given decimal place instead of rounding, by scaling, casting to int
     * and scaling back: truncate(3.14159, 2) gives 314.159, then 314, then 3.14, and
     * truncate(-1.239, 2) gives -1.23 because the cast cuts toward zero. The scaled value has to
     * fit in an int, since the narrowing cast saturates at Integer.MAX_VALUE or MIN_VALUE.
     */
    public static double truncate(double value, int decimals) {
        double multiplier = Math.pow(10, decimals);
        return ((int) (value * multiplier)) / multiplier;
    }

    /**
     * @param value - the value to round
     * @return The float value rounded to the nearest integer
     */
    public static int roundToInt(float value) {
        // Math.round rounds ties upward, so 2.5 becomes 3 and -2.5 becomes -2.
        return Math.round(value);
    }

    /**
     * Builds one newline-terminated CSV row with seven fields in a fixed order: formatted time,
     * altitude, bearing, accuracy, latitude, longitude and speed; readers of the row depend on
     * that order.
     */
    public static String locationToCsv(Location location) {
        StringBuilder lines = new StringBuilder();
        lines.append(formatTimestamp(location.getTime()));
        lines.append(",");
        lines.append(location.getAltitude());
        lines.append(",");
        lines.append(location.getBearing());
        lines.append(",");
        lines.append(location.getAccuracy());
        lines.append(",");
        lines.append(location.getLatitude());
        lines.append(",");
        lines.append(location.getLongitude());
        lines.append(",");
        lines.append(location.getSpeed());
        lines.append("\n");

        return lines.toString();
    }

    private static String formatTimestamp(long timestamp) {
        String UTCFormat = "---";
        try {
            // A formatting failure is logged and the placeholder "---" is returned, so a CSV row
            // still keeps its column count.
            UTCFormat = timestampFormat.format(timestamp);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "UTS", "getUTCTime", "Exception :" + e.getLocalizedMessage());

        }
        return UTCFormat;
    }

    public static String getAndroidId() {
        String id = null;
        String uuid1;
        // Reads the platform ANDROID_ID through the engine's global context, so CoreEngineManager
        // must already hold a context when this runs.
        uuid1 = Settings.Secure.getString(CoreEngineManager.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (uuid1 != null) {
            // id starts as null, so the result carries a "null" prefix
            id += uuid1;
        }
        // When the setting is null the method returns null.
        return id;
    }

    /**
     * @return ExitReason in number format
     */
    public static int getAppExitReason(Context context) {
        // -1 is the result both on platforms below Android 11 and when the system has no exit
        // record for this app.
        int reason = -1;
        // ApplicationExitInfo only exists from API level R, so older devices stop here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            DiagnosticLogger.logDebugTagged("UTS", "getAppExitReason", "VERSION.SDK_INT < R: exitReason=" + reason);
            return reason;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null package name selects the calling app, and pid 0 with maxNum 0 requests every
        // stored record for it.
        List<ApplicationExitInfo> exitInfoList = manager.getHistoricalProcessExitReasons(null, 0, 0);
        if (exitInfoList != null && exitInfoList.size() > 0) {
            // Only the first record, the most recent exit, is examined.
            ApplicationExitInfo exitInfo = exitInfoList.get(0);
            // Each platform exit reason is mapped onto its own negative code from -11 to -25,
            // keeping these results clear of the positive constants the platform uses.
            switch (exitInfo.getReason()) {
                case ApplicationExitInfo.REASON_ANR:
                    reason = -11;
                    break;
                case ApplicationExitInfo.REASON_CRASH:
                    reason = -12;
                    break;
                case ApplicationExitInfo.REASON_CRASH_NATIVE:
                    reason = -13;
                    break;
                case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
                    reason = -14;
                    break;
                case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                    reason = -15;
                    break;
                case ApplicationExitInfo.REASON_EXIT_SELF:
                    reason = -16;
                    break;
                case ApplicationExitInfo.REASON_FREEZER:
                    reason = -17;
                    break;
                case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
                    reason = -18;
                    break;
                case ApplicationExitInfo.REASON_LOW_MEMORY:
                    reason = -19;
                    break;
                case ApplicationExitInfo.REASON_OTHER:
                    reason = -20;
                    break;
                // Exits caused by a package state change or a package update keep -1, so they
                // cannot be told apart from the case with no record.
                case ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE:
                    break;
                case ApplicationExitInfo.REASON_PACKAGE_UPDATED:
                    break;
                case ApplicationExitInfo.REASON_PERMISSION_CHANGE:
                    reason = -21;
                    break;
                case ApplicationExitInfo.REASON_SIGNALED:
                    reason = -22;
                    break;
                case ApplicationExitInfo.REASON_UNKNOWN:
                    reason = -23;
                    break;
                case ApplicationExitInfo.REASON_USER_REQUESTED:
                    reason = -24;
                    break;
                case ApplicationExitInfo.REASON_USER_STOPPED:
                    reason = -25;
                    break;
            }
        }
        DiagnosticLogger.logDebugTagged("UTS", "getAppExitReason", "Exit Reason: " + reason);
        return reason;
    }

    /**
     * @return AppStandbyBucket in number format
     */
    public static int getAppStandbyBucket(Context context) {
        // Returns the platform bucket constant, or -1 when the context or the usage stats service
        // is missing.
        if (context != null) {
            UsageStatsManager statsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (statsManager != null)
                return statsManager.getAppStandbyBucket();
        }
        return -1;
    }

    /**
     * @return VersionDigits
     */
    public static String getVersionDigits() {
        // Keeps only the digits of the version and pads them with zeros to four characters:
        // "4.3.1" becomes "431", then "4310". A version already four or more digits long is
        // returned unpadded.
        StringBuilder version = new StringBuilder("4.3.1".replaceAll("[^0-9]", ""));
        if (version.length() < 4) {
            for (int i = version.length(); i < 4; i++) {
                version.append(0);
            }
        }
        return version.toString();
    }

    /**
     * @return PackageName
     */
    public static String getPackageName2() {
        // Falls back to the engine's own package string when no context has been set yet, which
        // keeps isEngineTestApp from failing early.
        if (CoreEngineManager.getContext() != null)
            return CoreEngineManager.getContext().getPackageName();
        else
            return "com.selrator.coreengine";
    }

    public static int getLocationMode(Context context) {
        try {
            // Settings.Secure.getInt without a default throws when the setting is absent; that
            // case and any other failure land in the catch below.
            int locationMode = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE);

            DiagnosticLogger.logDebugTagged("UTS",
                    "isGpsEnabled",
                    "Location Mode - " + locationMode + " \n " +
                            "[ LOCATION_MODE_OFF : 0, " +
                            "LOCATION_MODE_SENSORS_ONLY : 1, " +
                            "LOCATION_MODE_BATTERY_SAVING : 2, " +
                            "LOCATION_MODE_HIGH_ACCURACY : 3 ]");
            return locationMode;
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "Utils", "isGPSEnabled", "Exception :" + e.getMessage());
        }

        // The fallback 0 is the same value the log legend gives for LOCATION_MODE_OFF, so a
        // failure reads as location being off.
        return 0;
    }

    public static int getGooglePlayServicesStatus(Context context) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // Returns the Google Play services status code, where ConnectionResult.SUCCESS (0) means
        // the services are usable.
        return availability.isGooglePlayServicesAvailable(context);
    }

    /**
     * SDK Max storage in Bytes
     */
    public static int getMaxStorageBytes(Context context) {
        // The limit is a fixed 1,000,000 bytes; the context argument is not consulted.
        return 1000000;
    }

    /**
     * Generates random UUID
     *
     * @return UUID String
     */
    public static String generateRandomId() {
        TimeZone.getDefault().getID();
        // Removing the dashes turns the 36-character UUID text into 32 hex characters.
        String tripId = UUID.randomUUID().toString();
        tripId = tripId.replaceAll("-", "");
        return tripId;
    }

    public static String getEngineVersion() {
        String ENGINE_LIBRARY_VERSION = "4.3.1";
        // The build number and hash suffix are added only in a non-production environment and only
        // when the host package is the sample app.
        if (EnvironmentConfig.isNonProduction() && isEngineTestApp())
            ENGINE_LIBRARY_VERSION = ENGINE_LIBRARY_VERSION + "_" + 202401181 + "_efa247a24";
        return ENGINE_LIBRARY_VERSION;
    }

    public static int getTargetSdkVersion(Context context) {
        int targetSdkVesrsion;
        try {
            // Reads targetSdkVersion from the host app's own manifest data.
            PackageInfo pckInf = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo appInf = pckInf.applicationInfo;
            targetSdkVesrsion = appInf.targetSdkVersion;
        } catch (Exception e) {
            // Any lookup failure falls back to 31 and is logged.
            targetSdkVesrsion = 31;
            DiagnosticLogger.logTaggedWithData("UTS", "getTargetSdkVersion", "Exception: " + e.getLocalizedMessage());
        }
        return targetSdkVesrsion;
    }

    public static boolean isEngineTestApp() {
        // True only when the host package name is exactly "com.example.sampleapp".
        return "com.example.sampleapp".equals(getPackageName2());
    }

    public static String prepareLogForUpload() {
        // Returns the absolute path of a fresh upload copy of the engine log, or "" when the log
        // is missing or setup fails. The copy begins with an encrypted user id line followed by
        // the log's bytes.
        File file = new File(FileNames.getCoreEngineLogPath());
        File uploadableFile = new File(FileNames.getTempUploadLogPath());

        String path = "";
        if (!file.exists()) {
            DiagnosticLogger.logDebugToFile(true, "UTS", "prepareTempUploadCoreEngineLogFile", "Could not find CoreEngineLog file");
            return path;
        }

        try {

            // Removes any earlier copy first; that helper also removes the parent directory when
            // it is empty, which is why the directory is recreated next.
            if (uploadableFile.exists()) {
                deleteTempUploadLogFile();
            }

            if (!uploadableFile.getParentFile().exists()) {
                uploadableFile.getParentFile().mkdirs();
            }

            // The writer below opens in append mode, so starting from a new empty file keeps old
            // content out of the copy.
            uploadableFile.createNewFile();

            if (uploadableFile.exists() && file.exists()) {

                FileWriter writer = new FileWriter(uploadableFile, true);
                BufferedWriter writer2 = new BufferedWriter(writer);

                // The user id is passed through CryptoManager before being written as the first
                // line.
                String userId = CryptoManager.INSTANCE.encrypt(DataStore.getUserId(CoreEngineManager.getContext()), 5);
                writer2.write("UserId:" + userId + "\n");

                FileInputStream fin = new FileInputStream(file);

                try {
                    int ch;
                    // Copies one byte at a time; each byte read is written to the character writer
                    // as a single char.
                    while ((ch = fin.read()) != -1) {
                        writer2.write(ch);
                    }
                } catch (Exception e) {
                    DiagnosticLogger.logWithLevel(true, "UTS", "prepareTempUploadCoreEngineLogFile", "Exception ex1: " + e.getLocalizedMessage());
                } finally {
                    // Both streams are closed here whether or not the copy loop threw.
                    fin.close();
                    writer2.close();
                }

                // The path is returned even when the inner loop failed partway, so the caller may
                // get a partly copied file.
                path = uploadableFile.getAbsolutePath();
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "UTS", "prepareTempUploadCoreEngineLogFile", "Exception ex2: " + e.getLocalizedMessage());
        }

        return path;
    }

    public static boolean isLoggingEnabled() {
        // Logging follows the remote data recorder switch.
        return RemoteConfig.isDataRecorderEnabled();
    }

    /**
     * @param metersPerSecond speed in meter/s
     * @return speed in mph
     */
    public static float metersPerSecondToMph(double metersPerSecond) {
        // 1 m/s is about 2.23694 mph, so 10 m/s becomes 22.3694.
        return (float) (metersPerSecond * 2.23694);
    }

    /**
     * @return integer representing enum NotificationManagerCompat.Importance
     */
    public static int getNotificationImportance(Notification notification, Context context) {
        // The notification's channel has to exist, because the channel returned here is used
        // without a null check; the channel lookup needs Android 8.0 or higher.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = mNotificationManager.getNotificationChannel(notification.getChannelId());
        return channel.getImportance();
    }

    public static SimpleDateFormat createDateFormat(String pattern) {
        // Every formatter in this class that uses Constants.locale is created here, and through
        // createLocalizedFormat an empty pattern falls back to the millisecond W3C pattern.
        return createLocalizedFormat(pattern, Constants.locale);
    }

    /**
     * @param context android context
     * @return encoded ad id retrieved from preferences, or an empty string
     */
    public static String getAdId(Context context) {
        // Returns the stored ad id passed through CryptoManager, or "" when the preference is
        // empty or absent.
        String adId = PreferenceHelper.getFromPreference(context, "adId", "");
        if (!TextUtils.isEmpty(adId)) {
            return CryptoManager.INSTANCE.encrypt(adId, 6);
        }

        return "";
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return build number of this build
     */
    public static String getBuildNumber() {
        // The build number is a compile-time constant returned as text.
        return String.valueOf(202401181);
    }

    /**
     * @return name of this application
     */
    public static String getApplicationName(Context context) {
        // Both the package manager and the application info must be found for a label; a null
        // context or an unknown package gives "".
        PackageManager pm = null;
        ApplicationInfo appInfo = null;

        if (context != null)
            pm = context.getPackageManager();

        try {
            if (pm != null)
                appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            DiagnosticLogger.logWithLevel(true, "UTS", "getApplicationName", "Exception: " + e.getLocalizedMessage());
        }

        // The label is cast to String, so a label that is some other CharSequence type would not
        // fit this cast.
        return (String) ((appInfo != null && pm != null) ? pm.getApplicationLabel(appInfo) : "");

    }

    public static String getApplicationVersion(Context context) {
        String appVersion;

        try {
            // Reads versionName from the host app's package info.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns "0" when the host package cannot be found.
            appVersion = "0"; // default to zero
            DiagnosticLogger.logWithLevel(true, "UTS", "getApplicationVersion", "NameNotFoundException :" + e.getLocalizedMessage());
        }

        return appVersion;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * @return random unique ID without dashes
     */
    public static String generateUniqueId() {
        // Same 32-character dashless UUID form as generateRandomId.
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replaceAll("-", "");
        return uuid;
    }

    public static String getTimeZoneOffset() {
        // Formats the current instant in the device's default zone to get its offset.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        SimpleDateFormat format = new SimpleDateFormat("Z");
        String timeZoneOffset = format.format(calendar.getTime());
        // Pattern "Z" yields a value such as "+0530", which is split after the sign and hours into
        // "+05:30"; the substring positions assume that five-character shape.
        return timeZoneOffset.substring(0, 3) + ":" + timeZoneOffset.substring(3, 5);
    }

    public static String getHostSdk(Context context) {
        // Returns the stored host SDK value, or "" when none was saved.
        return PreferenceHelper.getFromPreference(context, "hostSDK", "");
    }

    /**
     * @param context application context
     * @return true if if the device is password protected
     */
    public static boolean isDeviceSecure(Context context) {

        // Stays false when the keyguard service is missing or the query throws.
        boolean isEnabled = false;
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

            if (keyguardManager != null) {
                // isDeviceSecure is true when a PIN, pattern, password or SIM lock is set.
                isEnabled = keyguardManager.isDeviceSecure();
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "UTS", "getSecurityEnabled", "Exception while Getting SecurityEnabled : " + e.getLocalizedMessage());
        }
        return isEnabled;
    }

    /**
     * @return true or false depending on availability of storage
     */
    public static boolean hasLowStorage() {
        // Despite the variable name, the result is true when storage is low: under 50 MB free on
        // external storage, or whenever the check cannot be made.
        boolean hasEnoughSpace = true;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getAbsolutePath());
                // Free bytes are converted to whole megabytes: 12,800 free blocks of 4,096 bytes
                // is 52,428,800 bytes, which is 50 MB and so not low.
                long availableSpace = (stat.getAvailableBlocksLong() * stat.getBlockSizeLong()) / 1024 / 1024;
                hasEnoughSpace = availableSpace < 50;
            } else {
                // Unmounted storage counts as low, so callers such as handleUserFriendlyLog skip
                // writing.
                hasEnoughSpace = true;
                Log.d("UTS", "hasInadequateSpaceInExtStorage Media not yet mounted");
            }
        } catch (Exception e) {
            // An exception also reports low storage.
            hasEnoughSpace = true;
            DiagnosticLogger.logTagged("UTS", "hasInadequateSpaceInExtStorage : Exception :" + e.getLocalizedMessage());
        }
        return hasEnoughSpace;
    }


    public static boolean hasActivityRecognitionPermission(Context context) {
        // ACTIVITY_RECOGNITION became a runtime permission in Android 10, so older releases are
        // treated as granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return hasPermission(Manifest.permission.ACTIVITY_RECOGNITION, context);
        }
        return true;
    }

    public static boolean isAirplaneModeOn(Context context) {
        try {
            // A missing setting defaults to 0, which reads as airplane mode off.
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "UTS", "isAirplaneModeOn", "Exception: " + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * The boot count is compared with the value stored on the previous call; where it is not
     * available, boot time is derived as wall clock minus time since boot and compared instead.
     * The first call only stores it and returns false. Returns true at most
     * once per change, because the new boot time is stored before returning.
     */
    public static boolean isDeviceRebooted(Context context) {
        try {

            // Current device boot time
            long initialRebootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();

            // Last stored device boot time
            long currentDiffTime = PreferenceHelper.getFromPreference(context, "current_and_elapsed_time_diff", 0L);

            // Current and last stored boot count, which a wall clock change does not affect
            long bootCount = Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, -1);
            long lastBootCount = PreferenceHelper.getFromPreference(context, "device_boot_count", -1L);
            // The new boot count is stored before the comparison, so the next call compares
            // against this call's count.
            PreferenceHelper.putToPreference(context, "device_boot_count", bootCount);

            // Difference between current and last stored boot time
            long timeDifference = initialRebootTime - currentDiffTime;

            // No boot time stored yet, so store the current one
            if (currentDiffTime == 0) {
                // On the first call only the boot time is recorded and the method returns false.
                PreferenceHelper.putToPreference(context, "current_and_elapsed_time_diff", initialRebootTime);
            } else if ((bootCount >= 0 && lastBootCount >= 0) ? bootCount != lastBootCount : timeDifference > 100) {// Boot count or boot time has changed, so the device was rebooted
                // Boot count decides when both counts are available; otherwise the boot time must
                // have moved later by more than 100 ms. With stored 1,000,000 and current
                // 1,000,050 the difference is 50, so no reboot is reported. A move to an earlier
                // time is never treated as a reboot.
                handleUserFriendlyLog("Rebooted = " + initialRebootTime + "\n", context);
                DiagnosticLogger.logDebugTagged("UTS", "isDeviceRebooted", "Device rebooted, timeDifference " + initialRebootTime);
                // Storing the new boot time here keeps the next call from reporting the same
                // reboot.
                PreferenceHelper.putToPreference(context, "current_and_elapsed_time_diff", initialRebootTime);
                return true;
            } else {// Boot time is unchanged, so the device was not rebooted
                handleUserFriendlyLog("NOT Rebooted = " + initialRebootTime + "\n", context);
                DiagnosticLogger.logDebugTagged("UTS", "isDeviceRebooted", "Device is not rebooted, timeDifference " + initialRebootTime);
            }
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData("UTS", "isDeviceRebooted", "Exception: " + e.getLocalizedMessage());
        }
        // Also reached on the first call, on an unchanged boot, and after an exception.
        return false;
    }


    /**
     * Haversine formula
     *
     * @param lat1 start Latitude
     * @param lon1 start Longitude
     * @param lat2 end Latitude
     * @param lon2 end Longitude
     * @return total distance travelled between 2 points
     */
    public static float haversineDistance(double lat1, double lon1, double lat2, double lon2) {
        // Differences and latitudes are converted to radians before the haversine terms; one
        // degree of latitude along a meridian gives about 111,195 meters with the 6371 km radius.
        Double latDistance = toRadians(lat2 - lat1);
        Double lonDistance = toRadians(lon2 - lon1);
        Double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        Double R = 6371.0; // Radius of the earth in kilometers
        return (float) (R * c) * 1000; // convert to meters
    }

    public static long getFileSizeKb(File file) {
        // Uses integer division, so 2,048 bytes gives 2 and 1,000 bytes gives 0; a null or empty
        // file also gives 0.
        return (file != null && file.length() > 0) ? file.length() / 1024 : 0;
    }

    /**
     * Deletes hidden trip json files from the release directory on a background thread
     */
    public static void deleteUploadedTrips() {
        // Runs on a new unjoined thread, so the files may still exist when this method returns.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    DiagnosticLogger.logDebugTagged("UTS", "deleteUploadedTrips", "deleteUploadedTrips has been called");
                    File releaseEnvDirectory = new File(FileNames.getReleaseEnvDir());

                    if (releaseEnvDirectory.exists()) {
                        // get the list of files in release env directory
                        File[] files = releaseEnvDirectory.listFiles(new FilenameFilter() {
                            public boolean accept(File dir, String name) {
                                // The extension match ignores case, so ".JSON" files match as
                                // well.
                                return name.toLowerCase().endsWith(".json");
                            }
                        });

                        if (files != null && files.length > 0) {
                            for (File f : files) {
                                // Only hidden files are removed, which on Android means names
                                // starting with a dot, as created by deleteUploadedTripJson.
                                if (f.isHidden()) {
                                    // delete the file if it starts with a dot
                                    if (f.delete()) {
                                        DiagnosticLogger.logDebugToFile(true, "UTS", "deleteUploadedTrips", "Deleted " + f.getName());
                                    } else {
                                        DiagnosticLogger.logDebugToFile(true, "UTS", "deleteUploadedTrips", "Pending to delete " + f.getName());
                                        // A file that cannot be deleted now is scheduled for
                                        // deletion when the JVM exits.
                                        f.deleteOnExit();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    DiagnosticLogger.logWithLevel(true, "UTS", "deleteUploadedTrips", "Exception :" + e.getLocalizedMessage());
                }
            }
        });
        thread.start();
    }

    public static String stripUnderscores(String time) {
        String updatedTime = "";

        // Null or empty input gives "", and "12_30" becomes "1230".
        if (!TextUtils.isEmpty(time))
            updatedTime = time.replace("_", "");

        return updatedTime;
    }

    /**
     * Convert meters to miles
     */
    public static float metersToMiles(float meters) {
        // Converts meters to kilometers and then to miles: 1,609 m is 1.609 km, about 0.99979
        // miles.
        float kilometers = meters / 1000;
        return kilometers * 0.621371F;
    }

    public static String getCurrentTimeStampW3C(long epochTime) {
        String dateTime = "---";
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Constants.locale);
            // Formats in the default time zone through formatTimeW3C and returns "---" on failure.
            dateTime = formatTimeW3C(epochTime, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData("UTS", "getCurrentTimeStampInW3C", "Exception :" + e.getLocalizedMessage());
        }
        return dateTime;
    }

    public static synchronized void checkReferenceData(Context context) {
        // The device id is passed through CryptoManager and a null or blank result counts as
        // missing reference data. The method is synchronized on the class, so concurrent checks do
        // not interleave.
        String referenceDataRaw = CryptoManager.INSTANCE.encrypt(DataStore.getDeviceId(context), 5);
        boolean isReferenceDataEmpty = referenceDataRaw == null || referenceDataRaw.trim().length() == 0;
        if (isReferenceDataEmpty) {
            // Reported as error 60011 through ErrorManager; the method still returns normally.
            reportError("Warning: Reference data not set. You must set the reference data before calling startEngine()", 60011);
            DiagnosticLogger.logDebugToFile(true, "UTS", "checkReferenceData", "Reference Data is empty");
        }
    }


    public static long toEpochSeconds(long epochTime) {

        // Values below 1,000,000,000,000 are taken to be seconds already and returned as they are;
        // larger ones are divided by 1000, so 2,000,000,000,000 becomes 2,000,000,000.
        if (epochTime - 1_000_000_000_000L < 0)
            return epochTime;

        return epochTime / 1000;
    }

    public static String formatCurrentDate(String format) {
        // Formats the current moment with the given pattern in the default time zone and
        // Constants.locale.
        SimpleDateFormat dateFormat = createDateFormat(format);
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Copies input file to destination file
     */
    public static void copyFile(File inputFile, File outputFile) throws IOException {

        // The output file is overwritten, and data is copied through a 1 KB buffer until read
        // returns no more bytes.
        FileInputStream in = new FileInputStream(inputFile);
        FileOutputStream out = new FileOutputStream(outputFile);

        byte[] buf = new byte[1024];
        int len;

        while ((len = in.read(buf)) > 0) {

            out.write(buf, 0, len);
        }

        in.close();
        out.close();
    }

    /**
     * get time from formatted string
     */
    public static long parseTimeMillis(String time, String format) {
        long timeInMillis = 0L;
        // Null or empty text, or text that does not match the pattern, gives 0.
        if (!TextUtils.isEmpty(time)) {
            SimpleDateFormat sdf = createDateFormat(format);
            try {
                sdf.applyPattern(format);
                Date date = sdf.parse(time);
                timeInMillis = date.getTime();
            } catch (Exception e) {
                DiagnosticLogger.logWithLevel(true, "UTS", "getTimeFromString", "Exception :" + e.getLocalizedMessage());
            }
        }

        return timeInMillis;
    }

    /**
     * Delete the temporary log file prepared for upload
     */
    public static void deleteTempUploadLogFile() {
        try {
            File file = new File(FileNames.getTempUploadLogPath());
            // Deletes the temporary upload log if it exists.
            if (file.exists()) {
                //delete the file
                file.delete();

                //delete the parent directory if empty
                if (file.getParentFile().exists()) {
                    // File.delete removes a directory only when it is empty, so a directory that
                    // still holds other files is left in place.
                    file.getParentFile().delete();
                }
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "UTS", "deleteTempUploadCoreEngineLogFile", "Exception: " + e.getLocalizedMessage());
        }
    }

    public static void sendLogBroadcast(String message_string, Context context) {
        try {
            // Sends a local in-process broadcast with action "LogMessage" and the text under the
            // "message" extra.
            Intent message = new Intent("LogMessage");
            message.putExtra("message", message_string);
            LocalBroadcastManager.getInstance(context).sendBroadcast(message);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "UTS", "sendMessageBroadcast", "Exception: " + e.getLocalizedMessage());
        }
    }

    public static CoreEngineEventInfo toEventInfo(TripSummary2 tripSummary) {
        CoreEngineEventInfo eventInfo = new CoreEngineEventInfo();
        try {
            // Copies TripSummary2 fields into the event object field by field: point count becomes
            // event type, summary text and polyline become start and end location, and so on.
            eventInfo.setEventType(tripSummary.getPointCount());

            String dateFormat = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

            eventInfo.setEventStartTime(formatTimeW3C(tripSummary.getStartTime(), dateFormat));
            eventInfo.setEventEndTime(formatTimeW3C(tripSummary.getEndTime(), dateFormat));
            eventInfo.setStartDateTime(new Date(tripSummary.getStartTime()));
            eventInfo.setEndDateTime(new Date(tripSummary.getEndTime()));

            eventInfo.setEventStartLocation(tripSummary.getSummaryText());
            eventInfo.setEventEndLocation(tripSummary.getPolyline());
            eventInfo.setGpsStrength(tripSummary.getMaxSpeed());
            eventInfo.setSensorType(tripSummary.getSampleCount());
            // Float.valueOf throws on a null or non-numeric end point; the catch below then leaves
            // miles, duration, trip id and event id unset on the returned object.
            eventInfo.setSampleSpeed(Float.valueOf(tripSummary.getEndPoint()));
            eventInfo.setMilesDriven(tripSummary.getTopSpeed());

            // converting duration from milliseconds to seconds
            double duration = ((double) tripSummary.getDistance() / 1000);
            eventInfo.setEventDuration(duration);
            eventInfo.setTripID(tripSummary.getTripId());
            eventInfo.setEventId(tripSummary.getNotes());

        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "UTS", "convertPhoneEventToTripEventInfo", "Exception: " + e.getLocalizedMessage());
        }
        return eventInfo;
    }

    public static void storeDeviceLocale(Context context, LocationSample2 locationSample2) {

        // Looks up the device country code, possibly empty, and saves it in DataStore.
        String locale = getDeviceCountry(context, locationSample2);

        DataStore.setDeviceLocale(context, locale);
    }

    /**
     * @param tripSummary TripSummary2
     * @return a new TripEventInfo
     */
    public static CoreEngineEventInfo toTripEventInfo(TripSummary2 tripSummary, String deviceTimeZone) {
        CoreEngineEventInfo eventInfo = new CoreEngineEventInfo();

        // Event type comes from the point count, which later picks the date pattern, the duration
        // unit and the confidence fallback.
        eventInfo.setEventType(tripSummary.getPointCount());

        eventInfo.setGpsStrength(tripSummary.getMaxSpeed());
        eventInfo.setSensorType(tripSummary.getSampleCount());

        try {
            // Each numeric text field is parsed in its own try, so one bad value leaves only that
            // field unset.
            if (!TextUtils.isEmpty(tripSummary.getEndPoint())) {
                eventInfo.setSampleSpeed(Float.parseFloat(tripSummary.getEndPoint()));
            }
        } catch (NumberFormatException e) {
            DiagnosticLogger.logWithLevel(true, "UTS", "convertToTripEventInfo", "Number Format Exception while fetching sampleSpeed :" + e.getLocalizedMessage());
        }

        try {
            if (!TextUtils.isEmpty(tripSummary.getStartAddress())) {
                eventInfo.setSensorStartReading(Float.parseFloat(tripSummary.getStartAddress()));
            }
        } catch (NumberFormatException e) {
            DiagnosticLogger.logWithLevel(true, "UTS", "convertToTripEventInfo", "Number Format Exception while fetching sampleStartValue :" + e.getLocalizedMessage());
        }

        try {
            if (!TextUtils.isEmpty(tripSummary.getEndAddress())) {
                eventInfo.setSensorEndReading(Float.parseFloat(tripSummary.getEndAddress()));
            }
        } catch (NumberFormatException e) {
            DiagnosticLogger.logWithLevel(true, "UTS", "convertToTripEventInfo", "Number Format Exception while fetching SampleEndValue:" + e.getLocalizedMessage());
        }

        eventInfo.setSpeedChange(tripSummary.getAverageSpeed());
        eventInfo.setMilesDriven(tripSummary.getTopSpeed());

        String dateFormat = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
        // Event type 201 gets a pattern with milliseconds; every other type uses whole seconds.
        if (tripSummary.getPointCount() == 201) {
            dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
        }

        eventInfo.setEventStartTime(formatTimeInZone(tripSummary.getStartTime(), dateFormat, deviceTimeZone));
        eventInfo.setStartDateTime(new Date(tripSummary.getStartTime()));

        // End time and end date are set only for a positive end time, so open events leave both
        // unset.
        if (tripSummary.getEndTime() > 0) {
            eventInfo.setEventEndTime(formatTimeInZone(tripSummary.getEndTime(), dateFormat, deviceTimeZone));
            eventInfo.setEndDateTime(new Date(tripSummary.getEndTime()));
        }
        eventInfo.setEventStartLocation(tripSummary.getSummaryText());
        eventInfo.setEventEndLocation(tripSummary.getPolyline());

        // converting duration from milliseconds to seconds, except for event type 202
        double duration = (tripSummary.getPointCount() == 202)
                ? tripSummary.getDistance() : (double) tripSummary.getDistance() / 1000;

        // For type 202 the distance value is kept as is; otherwise it is divided by 1000, so 4,500
        // becomes 4.5.
        eventInfo.setEventDuration(duration);
        eventInfo.setTripID(tripSummary.getTripId());
        eventInfo.setEventId(tripSummary.getNotes());

        // A positive speed limit becomes the confidence; otherwise type 3 gets 0 and every other
        // type gets -1.
        if (tripSummary.getSpeedLimit() > 0) {
            eventInfo.setEventConfidence(tripSummary.getSpeedLimit());
        } else {
            if (eventInfo.getEventType() == 3) {
                eventInfo.setEventConfidence(0);
            } else {
                eventInfo.setEventConfidence(-1);
            }
        }
        return eventInfo;
    }

    private static void copyDirectory(File sourceLocation, File targetLocation) throws IOException {

        // mkdir creates only one level, so the target's parent must already exist.
        if (!targetLocation.exists()) {
            targetLocation.mkdir();
        }

        // Each child is copied recursively through copyFileOrDirectory, which picks directory or
        // file copy.
        for (String list : sourceLocation.list()) {
            copyFileOrDirectory(new File(sourceLocation, list), new File(targetLocation,
                    list));
        }
    }

    /**
     * @param originalObject tripInfo object
     * @return copy of input tripInfo object
     */
    public static CoreEngineTripInfo copyTripInfo(CoreEngineTripInfo originalObject) {

        CoreEngineTripInfo copyObject = new CoreEngineTripInfo();
        // A null input gives a new empty object instead of null.
        if (originalObject != null) {
            copyObject.setReferenceData(originalObject.getReferenceData());
            copyObject.setTripID(originalObject.getTripID());
            copyObject.setStartTime(originalObject.getStartTime());
            copyObject.setEndTime(originalObject.getEndTime());
            copyObject.setTripStartDateTime(originalObject.getTripStartDateTime());
            copyObject.setTripEndDateTime(originalObject.getTripEndDateTime());

            copyObject.setStartLocation(originalObject.getStartLocation());
            copyObject.setEndLocation(originalObject.getEndLocation());
            copyObject.setDistanceCovered(originalObject.getDistanceCovered());

            // converting to milliseconds from sec
            double duration = (double) originalObject.getDuration() * 1000;
            copyObject.setDuration(duration);

            // copy average and max speed
            copyObject.setAverageSpeed(originalObject.getAverageSpeed());
            copyObject.setMaximumSpeed(originalObject.getMaximumSpeed());

            // converting to milliseconds from sec and set idle duration
            double idleDuration = (double) originalObject.getIdleTime() * 1000;
            copyObject.setIdleTime(idleDuration);

            copyObject.setTerminationId(originalObject.getTerminationId());
            copyObject.setTerminationType(originalObject.getTerminationType());
            copyObject.setEventList(originalObject.getEventList());

            copyObject.setMileageWhileSpeeding(originalObject.getMileageWhileSpeeding());
            copyObject.setGpsTrailArray(originalObject.getGpsTrailArray());
            copyObject.setTripPreambleArray(originalObject.getTripPreambleArray());
            copyObject.setMetadata(originalObject.getMetadata());

            copyObject.setVersion(originalObject.getVersion());

            copyObject.setStartBatteryLevel(originalObject.getStartBatteryLevel());
            copyObject.setEndBatteryLevel(originalObject.getEndBatteryLevel());
            copyObject.setBatteryChargingStatus(originalObject.getBatteryChargingStatus());
        }
        return copyObject;
    }

    /**
     * @param context
     * @return true on Android 11 and above if this package is exempted from having its permissions auto-revoked.
     */
    public static boolean isAutoRevokeExempt(Context context) {
        // isAutoRevokeWhitelisted exists from Android 11, so older releases return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return context.getPackageManager().isAutoRevokeWhitelisted();
        }

        return false;
    }

    /**
     * @param eventInfo   tripEventInfo
     * @param eventSensor data
     * @return TimedEventInfo
     */
    public static TimedEventInfo toInternalEvent(CoreEngineEventInfo eventInfo, float[] eventSensor) {
        TimedEventInfo timedEventInfo = new TimedEventInfo();
        timedEventInfo.setEventConfidence(eventInfo.getEventConfidence());
        timedEventInfo.setSensorStartReading(eventInfo.getSensorStartReading());
        timedEventInfo.setSensorEndReading(eventInfo.getSensorEndReading());
        timedEventInfo.setTripID(eventInfo.getTripID());
        timedEventInfo.setEventId(eventInfo.getEventId());
        timedEventInfo.setGpsStrength(eventInfo.getGpsStrength());
        timedEventInfo.setSensorType(eventInfo.getSensorType());
        timedEventInfo.setSampleSpeed(eventInfo.getSampleSpeed());
        timedEventInfo.setSpeedChange(eventInfo.getSpeedChange());
        timedEventInfo.setMilesDriven(eventInfo.getMilesDriven());
        timedEventInfo.setEventStartTime(eventInfo.getEventStartTime());
        timedEventInfo.setEventEndTime(eventInfo.getEventEndTime());
        timedEventInfo.setEventStartLocation(eventInfo.getEventStartLocation());
        timedEventInfo.setEventEndLocation(eventInfo.getEventEndLocation());

        timedEventInfo.setEventDuration(eventInfo.getEventDuration());
        timedEventInfo.setEventType(eventInfo.getEventType());

        // A null sensor array is replaced with an empty one, so the event output is never null.
        if (eventSensor != null) {
            timedEventInfo.setEventOutput(eventSensor);
        } else {
            timedEventInfo.setEventOutput(new float[0]);
        }

        String dateFormat = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
        // Epochs come from the Date fields when present; otherwise the W3C text is parsed, and
        // missing text gives 0. An event from toTripEventInfo with no end time therefore gets an
        // end epoch of 0.
        timedEventInfo.setEventStartEpoch(eventInfo.getStartDateTime() == null
                ? parseTimeMillis(eventInfo.getEventStartTime(), dateFormat) : eventInfo.getStartDateTime().getTime());
        timedEventInfo.setEventEndEpoch(eventInfo.getEndDateTime() == null
                ? parseTimeMillis(eventInfo.getEventEndTime(), dateFormat) : eventInfo.getEndDateTime().getTime());
        return timedEventInfo;
    }

    /**
     * checks if a given permission is available
     */
    public static boolean hasPermission(String permission, Context context) {
        try {
            // Any exception from the permission check is logged and treated as not granted.
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "UTS", "hasPermission", "Exception: " + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Converts a given degree (angle) into Radian
     */
    private static Double toRadians(Double degree) {
        // 180 degrees gives π radians.
        return degree * Math.PI / 180;
    }

    /**
     * Return activity name based upon activity transition type
     */
    public static String getActivityName(int activity) {
        // Codes 0, 1, 2, 3 and 5 have names; 4 and every other value return "unknown".
        switch (activity) {
            case 0:
                return "in_vehicle";
            case 1:
                return "on_bicycle";
            case 2:
                return "on_foot";
            case 3:
                return "still";
            case 5:
                return "tilting";
        }
        return "unknown";
    }

    public static String formatTimeW3C(long time, String format) {
        String W3CTime = "---";
        // The formatter uses the default time zone, and any formatting failure gives "---".
        SimpleDateFormat sdf = createDateFormat(format);
        try {
            sdf.applyPattern(format);
            W3CTime = sdf.format(new Date(time));
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "UTS", "getTimeW3C", "Exception :" + e.getLocalizedMessage());
        }
        return W3CTime;
    }

    public static String formatTimeInZone(long time, String format, String timeZoneId) {
        // Formats the instant in UTC, parses the text back, then reformats it in the target zone.
        // The round trip drops anything the pattern cannot show: with a seconds-only pattern,
        // 1,234 ms comes back as 1,000 ms.
        DateFormat sdf = createDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String UTCTime = sdf.format(new Date(time));
        Date date = null;
        try {
            date = sdf.parse(UTCTime);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "UTS", "getTimeW3C", "Exception :" + e.getLocalizedMessage());
        }

        // TimeZone.getTimeZone returns GMT for an id it does not recognize.
        sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        if (date != null) {
            return sdf.format(date);
        } else {
            // If the UTC text could not be parsed, the time is formatted in the default zone
            // instead of the requested one.
            return formatTimeW3C(time, format);
        }
    }

    /**
     * @param context        params
     * @param locationPacket LocationPacket
     * @return the country code of the default locale, else of the configuration locale, else geocoded from the given location
     */
    public static String getDeviceCountry(Context context, LocationSample2 locationPacket) {
        String locale = "";
        try {
            // Tries the default locale's country first, then the first configuration locale, then
            // reverse geocoding of the given location.
            locale = Locale.getDefault().getCountry();
            if (context != null) {
                if (TextUtils.isEmpty(locale))
                    locale = context.getResources().getConfiguration().getLocales().get(0).getCountry();

                if (TextUtils.isEmpty(locale) && (locationPacket != null)) {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    // The Geocoder call runs synchronously and asks for at most one address.
                    List<Address> addresses = geocoder.getFromLocation(locationPacket.getLocation().getLatitude(), locationPacket.getLocation().getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0)
                        locale = addresses.get(0).getLocale().getCountry();
                }
                DiagnosticLogger.logDebugTagged("UTS", "getDeviceLocale", "locale :" + locale);
            }
        } catch (Exception exception) {
            DiagnosticLogger.logTaggedWithData("UTS", "getDeviceLocale", "Exception: " + exception.getLocalizedMessage());
            // On failure, whatever country was found before the exception is returned, possibly
            // "".
            return locale;
        }
        return locale;
    }

    public static String convertTimeZone(String time, String format, String timeZoneId) {
        // Text that cannot be parsed becomes 0, so the result is the epoch start rendered in the
        // target zone.
        long time_mil = parseTimeMillis(time, format);
        time = formatTimeInZone(time_mil, format, timeZoneId);
        return time;
    }

    /**
     * @param format String format
     * @param locale Locale locale
     * @return a date formatter configured with the default format and locale
     */

    public static SimpleDateFormat createLocalizedFormat(String format, Locale locale) {
        // An empty pattern falls back to the millisecond W3C pattern, and a null locale falls back
        // to Constants.locale.
        String defaultFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
        format = TextUtils.isEmpty(format) ? defaultFormat : format;
        locale = locale == null ? Constants.locale : locale;
        return new SimpleDateFormat(format, locale);
    }

    /**
     * @param notification checks for min. notification importance
     */
    public static void checkNotificationImportance(Notification notification, Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = mNotificationManager.getNotificationChannel(notification.getChannelId());
        int importance = channel.getImportance();
        // Importance below IMPORTANCE_DEFAULT reports error 11005; as in
        // getNotificationImportance, the channel must exist.
        if (importance < NotificationManagerCompat.IMPORTANCE_DEFAULT) {
            reportError("Warning: The Notification must be set to a priority of default or above in order to let the Driving Engine run without OS interference", 11005);
        }
    }

    public static void safeRegisterReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean isExported) {
        // Picks the exported or not-exported receiver flag, which the platform requires for
        // context-registered receivers on newer releases.
        int receiver_flag = isExported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED;
        try {
            // A registration failure is logged with the receiver's class name and not rethrown.
            context.registerReceiver(receiver, filter, receiver_flag);
        } catch (Exception exception) {
            DiagnosticLogger.logTaggedWithData("UTS", "contextRegisterReceiver", receiver.getClass().getName() + " Exception: " + exception.getLocalizedMessage());
        }
    }

    /**
     * @param fileOrDirectory delete files recursively
     */

    public static void deleteRecursively(File fileOrDirectory) {
        // A null argument is ignored.
        if (fileOrDirectory == null)
            return;

        try {
            // Children are deleted first, because File.delete fails on a non-empty directory.
            if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null && fileOrDirectory.listFiles().length > 0) {
                File[] children = fileOrDirectory.listFiles();
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
            // The outcome of each delete is logged, and failures do not stop the recursion.
            boolean deleted = fileOrDirectory.delete();
            DiagnosticLogger.logDebugToFile(true, "UTS", "deleteRecursive", deleted ? "File Deleted" : "File NOT Deleted");
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "UTS", "deleteRecursive", "Exception: " + e.getLocalizedMessage());
        }
    }

    public static void copyFileOrDirectory(File sourceLocation, File targetLocation) throws IOException {

        // Directories are copied recursively and anything else is copied as a single file.
        if (sourceLocation.isDirectory()) {
            copyDirectory(sourceLocation, targetLocation);
        } else {
            copyFile(sourceLocation, targetLocation);
        }
    }

    /**
     * Renames the uploaded trip json to a hidden file in the release directory,
     * then deletes the hidden trip files
     */
    public static void deleteUploadedTripJson(String tripId) {

        DiagnosticLogger.logDebugToFile(true, "UTS", "deleteUploadedTripJson", "tripId=" + tripId);

        try {

            // Renames the encrypted trip file to a dot-prefixed name so it becomes hidden and is
            // picked up by deleteUploadedTrips.
            File tripFile = new File(FileNames.getEncryptedTripPath(tripId));

            // The release directory path is joined without a separator, so it has to end with one
            // for the new file to land inside that directory.
            File newTripFile = new File(FileNames.getReleaseEnvDir() + "." + tripId + "_encrypted.json");

            if (tripFile.exists()) {
                boolean isRenamed = tripFile.renameTo(newTripFile);
                if (isRenamed) {
                    // Removes every hidden JSON file in the release directory, not only this
                    // trip's file, on a background thread.
                    deleteUploadedTrips();

                } else {
                    DiagnosticLogger.logDebugToFile(true, "UTS", "deleteUploadedTripJson",
                            "Unable to rename the file");
                }
            } else {
                DiagnosticLogger.logWithLevel(true, "UTS", "deleteUploadedTripJson",
                        "File doesn't exist for Trip-ID - " + tripId);

            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "UTS", "deleteUploadedTripJson", "Exception :" + e.getLocalizedMessage());
        }
    }


    private static void reportError(String message, int errorId) {
        // Wraps the message and id in a CoreEngineError and publishes it through ErrorManager.
        CoreEngineError error = new CoreEngineError(errorId, message);
        ErrorManager.getInstance().publishError(error);
    }

    /**
     * @param message_string message_string
     * @param context context
     * handleUserFriendlyLogs
     */

    public static void handleUserFriendlyLog(String message_string, Context context) {
        try {
            // The text is written to the diagnostic log only when the data recorder is on and
            // storage is not low, with a trailing newline added when missing.
            if(RemoteConfig.isDataRecorderEnabled() && !DebugLog.hasLowStorage()) {
                message_string = (message_string != null && !message_string.endsWith("\n")) ? message_string + "\n" : message_string;
                DiagnosticLogger.logInfo(message_string);
            }
            // The broadcast goes out in every case, including when the file write is skipped.
            DebugLog.sendLogBroadcast(message_string, context);
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData("UTS", "handleUserFriendlyLogs", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Checks location permissions, including background location on Android 10+
     */
    public static boolean hasLocationPermissions() {
        // From Android 10 both background and fine location are required; older releases need only
        // fine location.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return DebugLog.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, CoreEngineManager.getContext())
                    && DebugLog.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, CoreEngineManager.getContext());
        }
        return DebugLog.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, CoreEngineManager.getContext());
    }

    /**
     * Verifies if notifications are blocked
     */
    public static boolean isNotificationsBlocked(Context context) {
        // A null context returns false, which means not blocked.
        return context!= null && !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * @param context       app context
     * @param sensorType    type of sensor
     * @param logAndBroadCastTheError logAndBroadCastTheError flag to broadcast the error
     * @return true or false depending on availability of sensor. If logAndBroadCastTheError is true then a warning is reported in case the accelerometer or gravity sensor is not available
     */

    public static boolean isSensorAvailable(Context context, int sensorType, boolean logAndBroadCastTheError) {
        // Returns false for a null context, a missing sensor service, or any sensor type other
        // than accelerometer, gravity, gyroscope and pressure.
        if (context == null)
            return false;

        boolean isSensorAvailable = false;
        try {

            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor;
            switch (sensorType) {
                case Sensor.TYPE_ACCELEROMETER:
                    if (sensorManager == null) {
                        break;
                    }
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    if (sensor != null) {
                        isSensorAvailable = true;
                        // Availability flags in DataStore are only ever set to true here.
                        if (!DataStore.isAccelerometerSensorAvailable(context)) {
                            DataStore.setAccelerometerSensorAvailable(context, true);
                        }
                    } else {
                        // The verified flag is set after the first check whether or not the sensor
                        // was found, so the missing-sensor warning is reported at most once.
                        if (logAndBroadCastTheError && !DataStore.isCollisionSupportVerified(context)) {
                            reportError("WARNING: Accelerometer sensor is unavailable. Hence this device does not support collision event detection.", 99991);
                            DiagnosticLogger.logDebugToFile(true, "UTS", "isSensorAvailable", "collision sensor not available");
                        }
                    }
                    // Set whether or not the accelerometer was found
                    DataStore.setCollisionSupportVerified(context, true);
                    break;
                case Sensor.TYPE_GRAVITY:
                    if (sensorManager == null) {
                        break;
                    }
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                    if (sensor != null) {
                        isSensorAvailable = true;
                        if (!DataStore.isGravitySensorAvailable(context)) {
                            DataStore.setGravitySensorAvailable(context, true);
                        }
                    } else {
                        // Same single-report rule for the gravity sensor, through the
                        // phone-movement verified flag.
                        if (logAndBroadCastTheError && !DataStore.isPhoneMovementVerified(context)) {
                            reportError("WARNING: Gravity sensor is unavailable. Hence this device does not support Phone Movement Event detection.", 99992);
                            DiagnosticLogger.logDebugToFile(true, "UTS", "isSensorAvailable", "gravity sensor not available");
                        }
                    }
                    // Set whether or not the gravity sensor was found
                    DataStore.setPhoneMovementVerified(context, true);
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    if (sensorManager == null) {
                        break;
                    }
                    // Gyroscope and pressure checks only record availability and never report a
                    // warning.
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                    if (sensor != null) {
                        isSensorAvailable = true;
                        if (!DataStore.isGyroscopeSensorAvailable(context)) {
                            DataStore.setGyroscopeSensorAvailable(context, true);
                        }
                    }
                    break;
                case Sensor.TYPE_PRESSURE:
                    if (sensorManager == null) {
                        break;
                    }
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                    if (sensor != null) {
                        isSensorAvailable = true;
                        if (!DataStore.isBarometerSensorAvailable(context)) {
                            DataStore.setBarometerSensorAvailable(context, true);
                        }
                    }
                    break;
            }

        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "UTS", "isSensorAvailable", e.getLocalizedMessage());
        }

        return isSensorAvailable;
    }

    /**
     * @param context       app context
     * @param logAndBroadCastTheError logAndBroadCastTheError flag to broadcast the error
     * @return true or false depending on availability of GPS sensor. If broadcastTheError is true then it will report a warning incase of a sensor not being available
     */
    public static boolean isGpsSensorAvailable(Context context, boolean logAndBroadCastTheError) {
        if (context == null) {
            return false;
        }
        // GPS is judged by the package manager's system feature flag, not by whether location is
        // turned on.
        boolean gpsAvailable = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        if (!gpsAvailable) {
            if (logAndBroadCastTheError) {
                reportError("WARNING: GPS sensor is unavailable. Hence Driving Engine will be disabled", 99990);
                DiagnosticLogger.logDebugToFile(true, "UTS", "isGPSSensorAvailable", "Gps sensor not available");
            }
            // The warning is reported on every call with the flag set, since nothing records that
            // it was already sent.
            return false;
        }
        return true;
    }

    /**
     * @param str string to be validated
     * @return true or false depending on available string length
     */
    public static boolean isEmpty(CharSequence str) {
        // True for null or a zero-length sequence.
        return str == null || str.length() == 0;
    }

    /**
     * @param list String list to be validated
     * @return true or false depending on empty or null List
     */
    public static boolean isListEmpty(List<?> list) {
        // True for a null or empty list.
        return (list == null || list.isEmpty());
    }

    /**
     * isNetworkAvailable
     *
     * @param context context
     * @return true if network is available else false
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (cm != null) {
                    // Only a connected Wi-Fi or mobile network counts, so other network types such
                    // as Ethernet give false.
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    return (activeNetwork != null && activeNetwork.isConnected())
                            && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                            || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
                }
            } catch (Exception exception) {
                DiagnosticLogger.logWithLevel(true, "UTS", "isNetworkAvailable", "Exception :" + exception.getLocalizedMessage());
            }
        }
        return false;
    }
}
