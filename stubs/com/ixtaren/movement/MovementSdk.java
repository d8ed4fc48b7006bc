// Stands in for the visit SDK's front end (MovementSdk), written from the app's and the debug
// screen's calls. It keeps the configuration, a started flag, the install id, the user info and the
// debug log; it runs no visit detection (the SDK's engine is not in the build), so a check-in is
// refused and written to the debug log.
package com.ixtaren.movement;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixtaren.internal.api.gson.UserInfoTypeAdapterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The app configures it once with a Builder (with), then starts and stops it; the user info, the
 * install id and the started state are kept in the SDK's preferences, and debug log entries are
 * kept while debug logs are enabled.
 */
public final class MovementSdk {
    private static final String PREFS_NAME = "PilgrimSdkPrefs";
    private static final String KEY_USER_INFO = "pilgrimsdk_user_info";
    private static final String KEY_INSTALL_ID = "pilgrimsdk_install_id";
    private static final String KEY_STARTED = "pilgrimsdk_started";

    private static MovementSdk instance;

    private final Context context;
    private final String consumerKey;
    private final String consumerSecret;
    private final NotificationHandler notificationHandler;
    private final ExceptionHandler exceptionHandler;
    private final LogLevel logLevel;
    private final boolean debugLogsEnabled;
    private final boolean liveConsoleEventsEnabled;
    private final List<DebugLogItem> debugLogs = new ArrayList<>();
    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new UserInfoTypeAdapterFactory()).create();
    private UserInfo userInfo;

    private MovementSdk(Builder builder) {
        context = builder.context.getApplicationContext();
        consumerKey = builder.consumerKey;
        consumerSecret = builder.consumerSecret;
        notificationHandler = builder.notificationHandler;
        exceptionHandler = builder.exceptionHandler;
        logLevel = builder.logLevel;
        debugLogsEnabled = builder.debugLogsEnabled;
        liveConsoleEventsEnabled = builder.liveConsoleEventsEnabled;
        String stored = preferences().getString(KEY_USER_INFO, "");
        userInfo = stored.isEmpty() ? null : gson.fromJson(stored, UserInfo.class);
    }

    /** Configures the SDK; a later call replaces the earlier configuration. */
    public static void with(Builder builder) {
        instance = new MovementSdk(builder);
    }

    /** Throws when with() has not been called. */
    public static MovementSdk get() {
        if (instance == null) {
            throw new IllegalStateException("MovementSdk.with() must be called before MovementSdk.get()");
        }
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static void start(Context context) {
        MovementSdk sdk = get();
        sdk.preferences().edit().putBoolean(KEY_STARTED, true).apply();
        sdk.log(LogLevel.INFO, "SDK started");
    }

    public static void stop(Context context) {
        MovementSdk sdk = get();
        sdk.preferences().edit().putBoolean(KEY_STARTED, false).apply();
        sdk.log(LogLevel.INFO, "SDK stopped");
    }

    /** Removes everything the SDK stored for this install: preferences, user info and debug logs. */
    public static void clearAllData(Context context) {
        MovementSdk sdk = get();
        sdk.preferences().edit().clear().apply();
        sdk.userInfo = null;
        sdk.debugLogs.clear();
    }

    /** The id of this install, made on first use; empty while the SDK is not configured. */
    public static String getInstallId() {
        if (instance == null) {
            return "";
        }
        SharedPreferences preferences = instance.preferences();
        String installId = preferences.getString(KEY_INSTALL_ID, "");
        if (installId.isEmpty()) {
            installId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_INSTALL_ID, installId).apply();
        }
        return installId;
    }

    /** A check-in is sent by the SDK's engine, which this stand-in has not: it is refused and logged. */
    public static void checkInWithVenueId(String venueId) {
        get().log(LogLevel.ERROR, "Check-in at venue " + venueId + " refused: no visit engine", null, null);
    }

    /** Hands a test exception to the app's exception handler. */
    public static void sendTestException() {
        MovementSdk sdk = get();
        sdk.log(LogLevel.DEBUG, "Test exception sent");
        if (sdk.exceptionHandler != null) {
            sdk.exceptionHandler.logException(new RuntimeException("Test exception"));
        }
    }

    public static List<DebugLogItem> getDebugLogs() {
        return instance == null ? new ArrayList<DebugLogItem>() : new ArrayList<>(instance.debugLogs);
    }

    public static void clearDebugLogs() {
        if (instance != null) {
            instance.debugLogs.clear();
        }
    }

    public static String getDebugInfo() {
        if (instance == null) {
            return "SDK not initialized";
        }
        return "Install id: " + getInstallId()
                + "\nConsumer key: " + instance.consumerKey
                + "\nUser id: " + (instance.userInfo == null ? "" : instance.userInfo.getUserId())
                + "\nStarted: " + instance.preferences().getBoolean(KEY_STARTED, false)
                + "\nLog level: " + instance.logLevel
                + "\nLive console events: " + instance.liveConsoleEventsEnabled;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /** With persist, the user info is also stored and comes back on the next configuration. */
    public void setUserInfo(UserInfo userInfo, boolean persist) {
        this.userInfo = userInfo;
        if (persist) {
            if (userInfo == null) {
                preferences().edit().remove(KEY_USER_INFO).apply();
            } else {
                preferences().edit().putString(KEY_USER_INFO, gson.toJson(userInfo, UserInfo.class)).apply();
            }
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    NotificationHandler notificationHandler() {
        return notificationHandler;
    }

    private void log(LogLevel level, String notes) {
        log(level, notes, null, null);
    }

    void log(LogLevel level, String notes, String trigger, String location) {
        if (debugLogsEnabled && level.ordinal() >= logLevel.ordinal()) {
            debugLogs.add(new DebugLogItem(System.currentTimeMillis(), level, notes, null, trigger, location));
        }
    }

    public static class Builder {
        private final Context context;
        private String consumerKey;
        private String consumerSecret;
        private NotificationHandler notificationHandler;
        private ExceptionHandler exceptionHandler;
        private LogLevel logLevel = LogLevel.INFO;
        private boolean debugLogsEnabled;
        private boolean liveConsoleEventsEnabled;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder consumer(String key, String secret) {
            consumerKey = key;
            consumerSecret = secret;
            return this;
        }

        public Builder notificationHandler(NotificationHandler handler) {
            notificationHandler = handler;
            return this;
        }

        public Builder exceptionHandler(ExceptionHandler handler) {
            exceptionHandler = handler;
            return this;
        }

        public Builder logLevel(LogLevel level) {
            logLevel = level;
            return this;
        }

        public Builder enableDebugLogs() {
            debugLogsEnabled = true;
            return this;
        }

        public Builder enableLiveConsoleEvents() {
            liveConsoleEventsEnabled = true;
            return this;
        }
    }
}
