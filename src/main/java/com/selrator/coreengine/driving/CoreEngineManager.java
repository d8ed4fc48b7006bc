/*
 * Singleton entry point through which a host app configures and controls a driving-behaviour
 * engine. setContext must run before getInstance, which builds one instance wrapping a
 * DrivingEngine2 on the application context. Public methods check their input or the device state,
 * publish a CoreEngineError through ErrorManager when a precondition fails, and otherwise forward
 * work to the DrivingEngine2 while storing flags and credentials through DataStore and
 * PreferenceHelper. A local broadcast receiver registered in the constructor accepts collision
 * tuning values until shutdownEngine unregisters it. startEngine runs an ordered chain of checks,
 * starts the engine and only then sets up the heartbeat; setSensorProvider succeeds only while the
 * engine mode is SHUTDOWN.
 */
package com.selrator.coreengine.driving;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selrator.coreengine.beans.CoreEngineError;
import com.selrator.coreengine.beans.CoreEngineEventInfo;
import com.selrator.coreengine.beans.CoreEngineTripInfo;
import com.selrator.coreengine.beans.CoreEngineUserInfo;
import com.selrator.coreengine.collision.CollisionConfiguration;
import com.selrator.coreengine.constants.CoreEngineEnvironment;
import com.selrator.coreengine.constants.CoreEngineMode;
import com.selrator.coreengine.heartbeat.common.HeartbeatController;
import com.selrator.coreengine.obfuscated.UserStateHandler;
import com.selrator.coreengine.obfuscated.BatteryChecker;
import com.selrator.coreengine.obfuscated.Constants;
import com.selrator.coreengine.obfuscated.CrashUploader;
import com.selrator.coreengine.obfuscated.CryptoManager;
import com.selrator.coreengine.obfuscated.FileNames;
import com.selrator.coreengine.obfuscated.DataStore;
import com.selrator.coreengine.obfuscated.DiagnosticLogger;
import com.selrator.coreengine.obfuscated.EngineStartupChecks;
import com.selrator.coreengine.obfuscated.EngineStatus;
import com.selrator.coreengine.obfuscated.DebugLog;
import com.selrator.coreengine.obfuscated.EnvironmentConfig;
import com.selrator.coreengine.obfuscated.ErrorManager;
import com.selrator.coreengine.obfuscated.MockTripConfig;
import com.selrator.coreengine.obfuscated.NetworkControllerManager;
import com.selrator.coreengine.obfuscated.PreferenceHelper;
import com.selrator.coreengine.obfuscated.RemoteConfig;
import com.selrator.coreengine.obfuscated.RemoteConfigManager;
import com.selrator.coreengine.obfuscated.TripManager;
import com.selrator.coreengine.obfuscated.HeartbeatManager;
import com.selrator.coreengine.tripinitiator.geofence.GeofenceStatusUtils;
import com.selrator.sensor.listener.ISensorProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Holds no per-call state besides the wrapped engine and context; every public operation goes
 * through the single instance returned by getInstance, apart from the static capability and
 * environment helpers.
 */
public class CoreEngineManager {

    /**
     * Null until setContext runs; getInstance refuses to build the singleton while it is null, and
     * checkCredentials and setUserInfo read stored data through it via getContext.
     */
    private static Context appContext;
    /**
     * Stays true only until the first setCoreEngineEnvironment call in the process, so that first
     * call never triggers a config refetch even if it changes the environment.
     */
    private static boolean firstEnvironmentSet = true;
    /**
     * Created lazily by getInstance and never replaced afterwards in this class.
     */
    private static CoreEngineManager instance;
    /**
     * Broadcast action name derived from the host package in setContext; it stays null until
     * setContext has run with a usable context.
     */
    public static String rawDataBroadcast;

    /**
     * Created once in the constructor; every engine operation in this class delegates to this
     * object.
     */
    private final DrivingEngine2 drivingEngine;
    /**
     * Always the application context, so keeping it in a long-lived singleton does not hold on to
     * an activity passed by the caller.
     */
    private final Context context;

    /**
     * Registered only for the DE_COLLISION_CONFIG action; it reads up to three optional float
     * extras, checks each against its own inclusive range and stores only in-range values in
     * preferences, logging and dropping the rest.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Written before the action is compared, so the flag is set for every intent this
            // receiver gets, even if none of its extras is accepted.
            PreferenceHelper.putToPreference(context, "CUSTOM_CONFIG_SET", Boolean.TRUE);
            if (intent.getAction().equalsIgnoreCase("DE_COLLISION_CONFIG")) {
                DebugLog.handleUserFriendlyLog("DE_COLLISION_CONFIG broadcast received by DrivingEngine SDK \n", context);
                DiagnosticLogger.logDebugToFile(true, "CEM",
                        "Broadcast Receiver - onReceive", "DE_COLLISION_CONFIG broadcast received by DrivingEngine SDK ");

                CollisionConfiguration collisionConfig = RemoteConfig.getConfigOrNew("crashDetection",
                        CollisionConfiguration.class);

                // Check for min speed start mems configuration
                if (intent.hasExtra("MIN_SPEED_START_MEMS_EVENT")) {
                    try {
                        // The -1 default only comes back when the extra exists but is not a float,
                        // since hasExtra was checked; -1 then fails the range test and is
                        // rejected.
                        float aMinSpeedStartMEMs = intent.getFloatExtra("MIN_SPEED_START_MEMS_EVENT", -1);

                        DiagnosticLogger.logDebugToFile(true, "CEM", "Broadcast Receiver - onReceive",
                                "MIN_SPEED_START_MEMS_EVENT value received = " + aMinSpeedStartMEMs);

                        // Inclusive range 15 to 25: 20 is stored, 14.9 or 25.1 is logged and
                        // dropped. A NaN value fails both comparisons, so the negated test sends
                        // it to the rejection branch.
                        if (!(aMinSpeedStartMEMs >= 15 && aMinSpeedStartMEMs <= 25)) {
                            DebugLog.handleUserFriendlyLog(
                                    "MIN_SPEED_START_MEMS_EVENT configuration input is not in Acceptable range \n", context);
                            DiagnosticLogger.logWithLevel(true, "CEM",
                                    "Broadcast Receiver - onReceive",
                                    "MIN_SPEED_START_MEMS_EVENT configuration input is not in Acceptable range ");
                        } else {
                            DebugLog.handleUserFriendlyLog(
                                    "MIN_SPEED_START_MEMS_EVENT configuration set as = " + aMinSpeedStartMEMs + "\n", context);
                            DiagnosticLogger.logDebugToFile(true, "CEM",
                                    "Broadcast Receiver - onReceive",
                                    "MIN_SPEED_START_MEMS_EVENT configuration set as = " + aMinSpeedStartMEMs);
                            // Stored under the same key as the extra name, so later readers of
                            // that preference see only values that passed the range test.
                            PreferenceHelper.putToPreference(context, "MIN_SPEED_START_MEMS_EVENT", aMinSpeedStartMEMs);
                        }
                    } catch (Exception e) {
                        DiagnosticLogger.logWithLevel(true, "CEM", "mWebServicesReceiver - onReceive",
                                "Exception: " + e.getLocalizedMessage());
                    }
                }

                if (intent.hasExtra("ACCELERATION_MAGNITUDE_THRESHOLD")) {
                    try {
                        float aAccelerationThreshold = intent.getFloatExtra("ACCELERATION_MAGNITUDE_THRESHOLD", -1);

                        DiagnosticLogger.logDebugToFile(true, "CEM", "Broadcast Receiver - onReceive",
                                "ACCELERATION_MAGNITUDE_THRESHOLD value received = " + aAccelerationThreshold);

                        // Inclusive float range 1.5 to 1.7: 1.6 is stored, 1.8 or 1.4 is rejected;
                        // the bounds are float literals so the comparison stays in float
                        // precision.
                        if (!(aAccelerationThreshold >= 1.5F && aAccelerationThreshold <= 1.7F)) {
                            DebugLog.handleUserFriendlyLog("ACCELERATION_MAGNITUDE_THRESHOLD configuration input is not in Acceptable range \n", context);
                            DiagnosticLogger.logWithLevel(true, "CEM", "Broadcast Receiver - onReceive", "ACCELERATION_MAGNITUDE_THRESHOLD configuration input is not in Acceptable range ");
                        } else {
                            DebugLog.handleUserFriendlyLog("ACCELERATION_MAGNITUDE_THRESHOLD configuration set as = " + aAccelerationThreshold + "\n", context);
                            DiagnosticLogger.logDebugToFile(true, "CEM", "Broadcast Receiver - onReceive", "ACCELERATION_MAGNITUDE_THRESHOLD configuration set as = " + aAccelerationThreshold);
                            PreferenceHelper.putToPreference(context, "ACCELERATION_MAGNITUDE_THRESHOLD", aAccelerationThreshold);
                        }
                    } catch (Exception e) {
                        DiagnosticLogger.logWithLevel(true, "CEM", "mWebServicesReceiver - onReceive",
                                "Exception: " + e.getLocalizedMessage());
                    }
                }

                if (intent.hasExtra("GAMMA_P")) {
                    try {
                        float aGammaValue = intent.getFloatExtra("GAMMA_P", -1);

                        DiagnosticLogger.logDebugToFile(true, "CEM", "Broadcast Receiver - onReceive", "GAMMA_P value received = " + aGammaValue);

                        // Inclusive range 0.2 to 0.5: 0.3 is stored, 0.6 is rejected.
                        if (!(aGammaValue >= 0.2F && aGammaValue <= 0.5F)) {
                            DebugLog.handleUserFriendlyLog("GAMMA_P configuration input is not in Acceptable range \n", context);
                            DiagnosticLogger.logWithLevel(true, "CEM", "Broadcast Receiver - onReceive", "GAMMA_P configuration input is not in Acceptable range ");
                        } else {
                            DebugLog.handleUserFriendlyLog("GAMMA_P configuration set as = " + aGammaValue + "\n", context);
                            DiagnosticLogger.logDebugToFile(true, "CEM", "Broadcast Receiver - onReceive", "GAMMA_P configuration set as = " + aGammaValue);
                            PreferenceHelper.putToPreference(context, "GAMMA_P", aGammaValue);
                        }
                    } catch (Exception e) {
                        DiagnosticLogger.logWithLevel(true, "CEM", "mWebServicesReceiver - onReceive",
                                "Exception: " + e.getLocalizedMessage());
                    }
                }
            }
        }
    };

    /**
     * Runs on every construction of the singleton, so the stored SDK version and build number
     * always match the running library.
     */
    private void storeDefaultPreferences(Context aContext) {
        // Store SDK version details in preferences
        DataStore.setSdkVersion(aContext, DebugLog.getVersionDigits());
        DataStore.setSdkVersionCode(aContext, DebugLog.getBuildNumber());
    }

    /**
     * Checks whether the stored user id, device id, token and org id are all set.
     * Returns true if so, else publishes an error and returns false
     */
    private synchronized boolean checkCredentials() {
        // Each stored id and the token are passed through encrypt with the same second argument
        // used throughout this class before the emptiness test; the org id is tested as stored.
        CryptoManager cryptoManager = CryptoManager.INSTANCE;

        if (!TextUtils.isEmpty(cryptoManager.encrypt(DataStore.getUserId(getContext()), 5))
                && !TextUtils.isEmpty(cryptoManager.encrypt(DataStore.getDeviceId(getContext()), 5))
                && !TextUtils.isEmpty(cryptoManager.encrypt(DataStore.getScopeToken(getContext()), 5))
                && !TextUtils.isEmpty(DataStore.getCustomerId(getContext()))) {
            // True only when all four values are non-empty; a single empty one falls through to
            // the error below.
            return true;
        }

        // Error code 60001 is the same one hasUserInfoChanged publishes for invalid input, so
        // listeners receive one code for both cases.
        ErrorManager errorManager = ErrorManager.getInstance();
        CoreEngineError error = new CoreEngineError(60001, "Driving behaviour credentials are not set");
        errorManager.publishError(error);

        DiagnosticLogger.logDebugToFile(true, "CEM", "checkIDAndToken", "Driving behaviour credentials not set");
        return false;
    }

    /**
     * This method returns whether the passed user info is valid and has changed with respect to the previously
     * stored user info or not
     *
     * @param aNewUserInfo : Updated user info
     * @return true- if all fields are set and any user info field differs from the previously set value
     * false- if a field is empty or the user info values are same as previously set values
     */
    private boolean hasUserInfoChanged(CoreEngineUserInfo aNewUserInfo) {

        // Any empty field rejects the whole object before any comparison, publishing an error;
        // nothing is written to DataStore in that case.
        if ((TextUtils.isEmpty(aNewUserInfo.userId)) || (TextUtils.isEmpty(aNewUserInfo.deviceId))
                || (TextUtils.isEmpty(aNewUserInfo.token)) || TextUtils.isEmpty(aNewUserInfo.orgId)) {
            // The token itself is never logged, only whether it is empty; ids and org id are
            // logged as given.
            DiagnosticLogger.logDebugToFile(true, "CEM",
                    "validateUserInfo", "Invalid credentials as User ID = " + aNewUserInfo.userId
                            + " , DeviceId = " + aNewUserInfo.deviceId + " , Token = "
                            + (TextUtils.isEmpty(aNewUserInfo.token) ? "<empty>" : "<redacted>")
                            + " , OrgId = " + aNewUserInfo.orgId);
            ErrorManager errorManager = ErrorManager.getInstance();
            CoreEngineError error = new CoreEngineError(60001, "User information is invalid");
            errorManager.publishError(error);
            return false;
        }

        // If userId is changed
        if (!aNewUserInfo.userId.equalsIgnoreCase(CryptoManager.INSTANCE.encrypt(DataStore.getUserId(context), 5))) {
            return true;
        }

        // If deviceId is changed
        if (!aNewUserInfo.deviceId.equalsIgnoreCase(CryptoManager.INSTANCE.encrypt(DataStore.getDeviceId(context), 5))) {
            // Fields are checked in the order userId, deviceId, orgId, token, and the first
            // difference returns true without checking the rest.
            return true;
        }

        // If orgId is changed
        if (!aNewUserInfo.orgId.equalsIgnoreCase(DataStore.getCustomerId(context))) {
            // The org id is stored without transformation, so it is compared directly.
            return true;
        }

        // If token is changed
        if (!aNewUserInfo.token.equalsIgnoreCase(CryptoManager.INSTANCE.encrypt(DataStore.getScopeToken(context), 5))) {
            return true;
        }
        // Reached only when all four fields match the stored ones; setUserInfo then returns false
        // and skips storing and all uploads.
        DiagnosticLogger.logDebugToFile(true, "CEM", "validateUserInfo", "Validation failed, user info values are unchanged from previously stored values");
        return false;
    }

    /**
     * parameterized constructor
     *
     * @param context: Application context
     */
    private CoreEngineManager(Context context) {
        // Converting to the application context here means the caller may pass any context without
        // the singleton keeping it alive.
        this.context = context.getApplicationContext();
        // The engine is built before the receiver is registered and before preferences are
        // written, so it exists for every later method call.
        this.drivingEngine = new DrivingEngine2(this.context);

        DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "CEM", "Constructor", "DEMDriving Engine Manager");

        // This is the only registration in the class; after shutdownEngine unregisters the
        // receiver, the same instance no longer gets collision config broadcasts.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(broadcastReceiver, new IntentFilter("DE_COLLISION_CONFIG"));

        storeDefaultPreferences(this.context);

        // deleteDatabase returns true only if a database named DE existed, so this runs on every
        // construction and reports which case happened.
        boolean deleted = this.context.deleteDatabase("DE");

        DiagnosticLogger.logDebugToFile(true, "CEM", "CoreEngineManager",
                deleted ? "Deleted DE database file on upgrade." : "No legacy database found to remove.");
    }

    /**
     * Removes stored configuration and state preferences
     */
    private void clearStoredPreferences() {
        // Called only from the end of a successful startEngine; it removes stored configuration
        // copies, speed and location counters, time zone values and cached response keys listed
        // below.
        PreferenceHelper.removeFromPreference(context, "RealtimeGPSConfigurationProd");
        PreferenceHelper.removeFromPreference(context, "LatestRealtimeGPSConfigurationProd");
        PreferenceHelper.removeFromPreference(context, "HFDConfigurationProd");
        PreferenceHelper.removeFromPreference(context, "LatestHFDConfigurationProd");
        PreferenceHelper.removeFromPreference(context, "SnoozeReleaseTime");
        PreferenceHelper.removeFromPreference(context, "SpeedSum");
        PreferenceHelper.removeFromPreference(context, "LocCount");
        PreferenceHelper.removeFromPreference(context, "LastUpdatedTime");
        PreferenceHelper.removeFromPreference(context, "AppId");
        PreferenceHelper.removeFromPreference(context, "MaxSpeedReached");
        PreferenceHelper.removeFromPreference(context, "activeState");
        PreferenceHelper.removeFromPreference(context, "LoggingConfigurationProd");
        PreferenceHelper.removeFromPreference(context, "LatestLoggingConfigurationProd");
        PreferenceHelper.removeFromPreference(context, "CollisionAMDConfigurationProd");
        PreferenceHelper.removeFromPreference(context, "LatestCollisionAMDConfigurationProd");
        PreferenceHelper.removeFromPreference(context, "PrefTimeZone");
        PreferenceHelper.removeFromPreference(context, "PrefTimeZoneRawOffset");
        PreferenceHelper.removeFromPreference(context, "recentEApiResponse");
        PreferenceHelper.removeFromPreference(context, "eapi_response_pref_file");
    }

    /**
     * Returns the static context captured by setContext, not the instance field, so it is null
     * until setContext has been called.
     */
    static public Context getContext() {
        return appContext;
    }

    /**
     * Returns the CoreEngineManager singleton instance
     *
     * @return CoreEngineManager instance
     */
    public static CoreEngineManager getInstance() {
        // The unlocked null test avoids synchronization once the instance exists; the synchronized
        // block repeats the test so two threads racing on the first call still create only one
        // instance.
        if (instance == null) {
            DiagnosticLogger.logDebugTagged("CEM", "getInstance",
                    "No instance exists : mAppContext : " + appContext);

            // Without a stored context the singleton cannot be built, so this throws instead of
            // returning null.
            if (appContext == null) {
                throw new IllegalStateException("You need to call setContext(applicationContext)"
                        + " first; preferably from Application onCreate() method");
            }

            DiagnosticLogger.logDebugTagged("CEM", "getInstance",
                    "No instance exists : mAppContext : " + appContext);

            synchronized (CoreEngineManager.class) {
                if (instance == null) {
                    DiagnosticLogger.logDebugTagged("CEM", "getInstance", "Creating new Singleton instance");
                    instance = new CoreEngineManager(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * @return current DrivingEngine version
     */
    public static String getVersion() {
        return DebugLog.getEngineVersion();
    }

    /**
     * Checks if crash detection is supported completely
     *
     * @return true if supported else false
     */
    public static boolean isCrashDetectionSupported(Context context) {
        // Passes false as the third argument, while startEngine probes the same sensor type with
        // true when DataStore has not yet recorded the result.
        return (DebugLog.isSensorAvailable(context, Sensor.TYPE_ACCELEROMETER, false));
    }

    /**
     * Checks if the device is compatible or not
     *
     * @return true if compatible else false
     */
    public static boolean isDeviceCompatible(Context context) {
        // Uses the same GPS probe as startEngine, but with false instead of true.
        return (DebugLog.isGpsSensorAvailable(context, false));
    }

    /**
     * Checks if phone movement detection is supported on the device
     *
     * @return true if supported else false
     */
    public static boolean isPhoneMovementEventSupported(Context context) {
        // Probes the same sensor type number that startEngine checks under phone movement
        // detection.
        return (DebugLog.isSensorAvailable(context, 9, false));
    }

    /**
     * Checks if stagging env is enabled in the library
     *
     * @return true if stagging is set else false
     */
    public static boolean isStagingEnv() {
        // True for any environment that EnvironmentConfig does not treat as production.
        return EnvironmentConfig.isNonProduction();
    }

    /**
     * This method needs to be called to set the application context which is needed for
     * instantiating some singleton objects needed by the library.
     *
     * @param aContext context whose application context is stored
     */
    public static void setContext(Context aContext) {
        // A null argument leaves any previously stored context in place and skips all other steps.
        if (aContext == null) {
            return;
        }

        // Always stores the application context so static users never hold an activity.
        appContext = aContext.getApplicationContext();
        if (appContext != null) {
            // For a host package com.example.app the action becomes
            // com.example.app.rawDataBroadCast.
            rawDataBroadcast = appContext.getPackageName() + ".rawDataBroadCast";
        } else {
            DiagnosticLogger.logDebugTagged("CEM", "setContext", "mAppContext == null, unable to set rawDataBroadcast");
        }

        DiagnosticLogger.logDebugToFile(true, "CEM", "setContext", "setContext is called");
    }

    /**
     * Sets the test environment
     *
     * @param aCoreEngineEnvironment : Environment to be set. Must be from CoreEngineEnvironment type
     */
    public static void setCoreEngineEnvironment(CoreEngineEnvironment aCoreEngineEnvironment) {
        // Ordinals are read before and after setting so the code can tell whether the call
        // actually changed the environment.
        int prevEnvVal = EnvironmentConfig.getCurrentEnvironment().ordinal();
        EnvironmentConfig.setCurrentEnvironment(aCoreEngineEnvironment);
        int currentEnvVal = EnvironmentConfig.getCurrentEnvironment().ordinal();

        // Example: the first call switching environment A to B never refetches; a later call
        // switching B to A resets the consolidated API timestamp to 0 and fetches config; a later
        // call setting A while A is current does nothing.
        if (prevEnvVal != currentEnvVal && !firstEnvironmentSet) {
            // Set Consolidated Api timestamp to zero
            DataStore.setConsolidatedApiTimestamp(appContext, 0L);

            // Fetch Config
            RemoteConfigManager.INSTANCE.fetchConfig(appContext);
        }

        // Cleared after every call, whether or not anything changed.
        firstEnvironmentSet = false;
    }

    /**
     * Package-private so only code in this package can reach the engine directly.
     */
    DrivingEngine2 getDrivingEngine() {
        return this.drivingEngine;
    }

    /**
     * gets the core engine event listener
     *
     * @return core engine listener
     */
    public ICoreEngineEventListener getCoreEngineEventListener() {
        // Returns whatever listener the engine currently holds; setCoreEngineEventListener never
        // clears it with null.
        return drivingEngine.getCoreEngineEventListener();
    }

    /**
     * Returns the engine mode
     *
     * @return current engine mode
     */
    public CoreEngineMode getEngineMode() {
        // The mode comes straight from the engine state, so it reflects startEngine,
        // shutdownEngine and simulation changes made there.
        return drivingEngine.getState();
    }

    /**
     * Requests logs to be uploaded into server
     */
    public void requestLogs() {
        DiagnosticLogger.logDebugToFile(true, "CEM", "requestLogs", "");
        if (drivingEngine != null) {
            // The upload itself happens in the engine; results are expected through
            // onLogUploadResult on the event listener.
            drivingEngine.requestLogs();
        } else {
            DiagnosticLogger.logWithLevel(true, "CEM", "requestLogs",
                    "mDrivingEngine is null!!!");
        }
    }

    public void setAdId(String aAdId) {
        // Any exception from the engine is logged and swallowed, so the caller gets no signal that
        // the id was not set.
        try {
            drivingEngine.setAdId(aAdId);
        } catch (Exception exception) {
            DiagnosticLogger.logWithLevel(true, "CEM", "setAdId",
                    "Cannot set adId. Exception : " + exception.getLocalizedMessage()
            );
        }
    }

    /**
     * Sets the listener for the Core Engine
     *
     * @param aCoreEngineEventListener : The callback Interface to be associated with Engine
     */
    public void setCoreEngineEventListener(ICoreEngineEventListener aCoreEngineEventListener) {
        String eventDescription = "";
        // A null listener is ignored and the previous one stays active; only that case adds a
        // description to the log line.
        if (aCoreEngineEventListener != null) {
            drivingEngine.setEventListener(aCoreEngineEventListener);
        } else {
            eventDescription = "listener == null";
        }
        DiagnosticLogger.logDebugToFile(true, "CEM", "setCoreEngineEventListener", eventDescription);
    }

    /**
     * Sets the receiver for data exchanged by the engine
     *
     * @param aDataExchange : Callback Interface
     * @return true | false
     */
    public boolean setDataExchangeReceiver(ICoreEngineDataExchange aDataExchange) {
        DiagnosticLogger.logDebug("CEM", "setDataExchangeReceiver");
        // Returns false for null and keeps any receiver already set; a non-null receiver is handed
        // to the engine and true is returned.
        if (aDataExchange != null) {
            drivingEngine.setDataExchange(aDataExchange);
            DiagnosticLogger.logDebugToFile(true, "CEM", "setDataExchangeReceiver", "");
        } else {
            DiagnosticLogger.logDebugTagged("CEM", "setDataExchangeReceiver",
                    "setDataExchangeReceiver == null");
            return false;
        }

        return true;
    }

    public void setHostSDK(String aHostSDK) {
        // Like setAdId, failures are only logged; the caller cannot see them.
        try {
            drivingEngine.setHostSdk(aHostSDK);
        } catch (Exception exception) {
            DiagnosticLogger.logWithLevel(true, "CEM", "setHostSDK",
                    "Cannot set HostSDK. Exception : " + exception.getLocalizedMessage()
            );
        }
    }

    /**
     * @param aSensorProvider : Sensor Provider for getting sensor data
     * @return : true | false
     */
    public boolean setSensorProvider(ISensorProvider aSensorProvider) {
        DiagnosticLogger.logDebug("CEM", "setSensorProvider");
        // Missing exact alarm permission only publishes a 70005 warning; the method continues with
        // the checks below.
        if (!UserStateHandler.hasExactAlarmPermission(context)) {
            ErrorManager.getInstance().publishError(new CoreEngineError(70005, "Schedule Exact Alarm permission not available to setup exact alarm"));
            DiagnosticLogger.logTaggedWithData("CEM", "setSensorProvider",
                    "EXACT_ALARM_DENIED");
        }
        // The mode check comes before the null check, so a null provider passed while the engine
        // is running yields error 11002, not 11003.
        if (getEngineMode() != CoreEngineMode.SHUTDOWN) {
            ErrorManager errorManager = ErrorManager.getInstance();
            CoreEngineError coreEngineError = new CoreEngineError(11002, "Sensor provider could be set only in engine shutdown mode. Invoke this API before startEngine()");
            errorManager.publishError(coreEngineError);
            return false;
        }

        if (aSensorProvider == null) {
            ErrorManager errorManager = ErrorManager.getInstance();
            CoreEngineError coreEngineError = new CoreEngineError(11003, "Unable to set sensor provider as a 'null'");
            errorManager.publishError(coreEngineError);
            DebugLog.handleUserFriendlyLog("Unable to set sensor provider as a 'null'", context);
            return false;
        }

        // This flag lets startEngine skip the Google Play services check; shutdownEngine sets it
        // back to false.
        PreferenceHelper.putToPreference(context, "EXTERNAL_SENSOR_PROVIDER_SET", Boolean.TRUE);

        // Setting a provider also starts the engine with it immediately, so no separate
        // startEngine call is needed for that to happen.
        drivingEngine.startEngineWithSensorProvider(aSensorProvider);

        return true;
    }

    /**
     * Set the user related info
     *
     * @param aCoreEngineUserInfo user info
     * @return true | false
     */
    public boolean setUserInfo(CoreEngineUserInfo aCoreEngineUserInfo) {
        try {
            // The app version is stored on every call, even when the info is null or unchanged.
            DataStore.setAppVersion(getContext(), DebugLog.getApplicationVersion(context));
            // A null argument skips all storing and uploads but still returns true; unchanged or
            // invalid info returns false instead.
            if (aCoreEngineUserInfo != null) {

                // Validate the user info before setting
                if (!hasUserInfoChanged(aCoreEngineUserInfo)) {
                    return false;
                }

                // Each id and the token are stored after decrypt with the same second argument
                // used for encrypt elsewhere; the org id is stored as given.
                DataStore.setDeviceId(getContext(), CryptoManager.INSTANCE.decrypt(aCoreEngineUserInfo.deviceId, 5));
                DataStore.setCustomerId(getContext(), aCoreEngineUserInfo.orgId);

                DataStore.setUserId(getContext(), CryptoManager.INSTANCE.decrypt(aCoreEngineUserInfo.userId,5));
                // Reference data is filled from the device id field, the same input as the device
                // id on the line above it.
                DataStore.setReferenceData(getContext(), CryptoManager.INSTANCE.decrypt(aCoreEngineUserInfo.deviceId,5));
                DataStore.setScopeToken(getContext(), CryptoManager.INSTANCE.decrypt(aCoreEngineUserInfo.token,5));
                // The log re-reads the stored values and passes the ids back through encrypt, so
                // it shows them in the form the caller supplied; the token is replaced by a
                // placeholder.
                DebugLog.handleUserFriendlyLog("\nSetting Org Id as " + DataStore.getCustomerId(context) +
                        ", appVersion as " + DataStore.getAppVersion(getContext()) + ", Token as <redacted>" +
                        ", UserId as " + CryptoManager.INSTANCE.encrypt(DataStore.getUserId(context),5) + ", DeviceID as " + CryptoManager.INSTANCE.encrypt(DataStore.getDeviceId(context),5) + "\n", context);

                DiagnosticLogger.logDebugTagged("CEM", "setUserInfo", "Setting Org Id as "
                        + DataStore.getCustomerId(context) + ", appVersion as "
                        + DataStore.getAppVersion(getContext()) + ", Token as <redacted>" +
                        ", UserId as " + CryptoManager.INSTANCE.encrypt(DataStore.getUserId(context),5) + ", DeviceID as " + CryptoManager.INSTANCE.encrypt(DataStore.getDeviceId(context),5));

                // Both network settings are applied before the config fetch and uploads below, so
                // those calls run with the new network state.
                NetworkControllerManager.getInstance().setNetworkPassive(true, context);
                NetworkControllerManager.getInstance().setNetworkActive(false, context);

                // Fetched right after new credentials are stored so the request uses them.
                RemoteConfigManager.INSTANCE.fetchConfig(context);

                // Pending trips, pending data and crash files are uploaded only when the engine is
                // not disabled; otherwise the skip is just logged.
                if (!EngineStatus.isEngineDisabled()) {
                    TripManager.uploadUnSubmittedTripsAsync(context, DataStore.getApplicationPath(context));
                    TripManager.sendPendingData(context);
                    CrashUploader.INSTANCE.uploadAllCrashFiles(context);
                } else {
                    DiagnosticLogger.logDebugToFile(true, "CEM", "setUserInfo",
                            "Can not try to upload, as engine is disabled");
                }
            }
        } catch (Exception exception) {
            DiagnosticLogger.logWithLevel(true, "CEM", "setUserInfo",
                    "Exception: " + exception.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * Shuts down the engine.
     */
    public void shutdownEngine() {
        try {
            DiagnosticLogger.logDebugToFile(true, "CEM", "shutdownEngine",
                    "shutdownEngine is called");
            DebugLog.handleUserFriendlyLog("Engine Shut Down ! \n", context);
            // The collision config receiver is removed here, so tuning broadcasts are ignored from
            // now on for this instance.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);

            // Clearing this flag means the next startEngine runs the Google Play services check
            // again unless a sensor provider is set once more.
            PreferenceHelper.putToPreference(context, "EXTERNAL_SENSOR_PROVIDER_SET", Boolean.FALSE);

            // Marks the stop as user requested; startEngine clears this flag again only after its
            // credential and Google Play checks pass.
            DataStore.setEngineShutdownByUser(context, true);
            DataStore.setEngineStartedByUser(context, false);

            // The heartbeat alarm is cancelled before the engine is destroyed, so no heartbeat
            // fires against a stopping engine.
            HeartbeatController.INSTANCE.cancelHeartbeatAlarm(context);

            DiagnosticLogger.logDebugToFile(true, "CEM", "shutdownEngine",
                    "DrivingEngineService stopped!!");
            drivingEngine.onDestroy2();
        } catch (Exception exception) {
            DiagnosticLogger.logWithLevel(true, "CEM", "shutdownEngine",
                    "Exception: " + exception.getLocalizedMessage());
        }
    }

    /**
     * Starts the engine after checking device support, locale, credentials, Google Play services,
     * storage and engine state, then initialises the heartbeat.
     *
     * @return false if one of the start checks fails, else true
     */
    public boolean startEngine() {

        try {
            // Missing exact alarm permission only publishes a 70005 warning and does not stop the
            // start.
            if (!UserStateHandler.hasExactAlarmPermission(context)) {
                ErrorManager.getInstance().publishError(new CoreEngineError(70005, "Schedule Exact Alarm permission not available to setup exact alarm"));
                DiagnosticLogger.logTaggedWithData("CEM", "startEngine",
                        "EXACT_ALARM_DENIED");
            }
            // Without GPS the engine cannot run: a running engine is shut down first, then false
            // is returned.
            if (!DebugLog.isGpsSensorAvailable(context, true)) {
                if (getInstance().getEngineMode() != CoreEngineMode.SHUTDOWN) {
                    shutdownEngine();
                }
                return false;
            }

            // Register crash detection support for device
            if (!DataStore.isCollisionSupportVerified(context)) {
                DebugLog.isSensorAvailable(context, Sensor.TYPE_ACCELEROMETER, true);
            }

            // Phone Movement detection support
            if (!DataStore.isPhoneMovementVerified(context)) {
                DebugLog.isSensorAvailable(context, 9, true);
            }

            // Gyroscope detection support
            if (!DataStore.isGyroscopeSensorAvailable(context)) {
                DebugLog.isSensorAvailable(context, 4, true);
            }

            // barometer sensor support
            if (!DataStore.isBarometerSensorAvailable(context)) {
                DebugLog.isSensorAvailable(context, 6, true);
            }

            // After a reboot the geofence status is reset so geofences are added again for the new
            // boot.
            if (DebugLog.isDeviceRebooted(context)) {

                // Clear first time geofence status
                GeofenceStatusUtils.setGeofenceStatus("addGeofenceOnReboot", context);
                DiagnosticLogger.logDebugTagged("CEM", "startEngine",
                        "Device has rebooted, cleared geofence status");
            }

            // Config is fetched before the locale check and the other checks below, on every start
            // attempt.
            RemoteConfigManager.INSTANCE.fetchConfig(context);

            // A disallowed locale shuts the engine down, which also marks the stop as user
            // requested, and returns false.
            if (!EngineStatus.isCurrentLocaleAllowed()) {
                DiagnosticLogger.logWithLevel(true, Constants.statePrefix + "CEM",
                        "startEngine", "Cannot start engine, engine is disabled as : Current locale : "
                                + DataStore.getDeviceLocale(context) + " not supported"
                );
                DebugLog.handleUserFriendlyLog("Cannot start engine as engine is disabled as : activeState : false, "
                        + "locale : " + DataStore.getDeviceLocale(context) + "\n", context
                );
                shutdownEngine();
                return false;
            }

            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + "CEM",
                    "startEngine", "Engine is Started!!!");

            // Returns false without calling shutdownEngine; checkCredentials has already published
            // error 60001.
            if (!checkCredentials()) {
                return false;
            }

            // Blocked notifications only publish warning 11004; despite the log text the start
            // continues.
            if (DebugLog.isNotificationsBlocked(context)) {
                DebugLog.handleUserFriendlyLog("Cannot start engine, as notifications are disabled. \n", context);
                ErrorManager.getInstance().publishError(new CoreEngineError(11004, "Warning: Notifications are disabled. As a result, foreground services may be affected. Trip Detection and Recording\u00a0may become inconsistent unless enabled again."));
            }

            // Skipped entirely when setSensorProvider stored the external provider flag, so the
            // Play services status matters only without an external provider.
            if (!PreferenceHelper.getFromPreference(context, "EXTERNAL_SENSOR_PROVIDER_SET", Boolean.FALSE)) {
                if (DebugLog.getGooglePlayServicesStatus(context) != ConnectionResult.SUCCESS) {
                    String googlePlayServiceStatus = GoogleApiAvailability.getInstance().getErrorString(DebugLog.getGooglePlayServicesStatus(context));

                    ConnectionResult connectionResult = new ConnectionResult(DebugLog.getGooglePlayServicesStatus(context));

                    DiagnosticLogger.logDebugToFile(true, "CEM", "startEngine",
                            "Unable to connect to Google-Play-Services");

                    //Create core engine error
                    CoreEngineError coreEngineError = new CoreEngineError(10007,
                            "Unable to connect to Google-Play-Services");
                    // The extra info joins the readable error string with the ConnectionResult
                    // text for the same status code.
                    coreEngineError.addAdditionalInfo("GooglePlayServiceConnectionFailed", googlePlayServiceStatus + " " + connectionResult.toString());

                    //Pass on to Error Manager
                    ErrorManager.getInstance().publishError(coreEngineError);
                    // Returns false without shutting the engine down, unlike the locale and
                    // disabled-engine cases.
                    return false;
                }
            }

            // engine is starting this will indicate
            // that engine is not shutdown deliberately by the client
            DataStore.setEngineShutdownByUser(context, false);

            // check if power is running on battery saver mode
            BatteryChecker.isPowerSaveModeOn(context);

            DebugLog.checkReferenceData(context);

            // If there is low storage, do not start the engine
            if (DebugLog.hasLowStorage()) {
                DiagnosticLogger.logDebugToFile(true, "CEM", "startEngine",
                        "hasInadequateSpaceInExtStorage > Returning - out of memory");
                DebugLog.handleUserFriendlyLog("Inadequate Storage Space in device. Cannot start Engine \n", context);
                EngineStartupChecks.checkLowStorage();
                return false;
            }

            // A disabled engine is shut down, which sets the user-shutdown flag back to true right
            // after it was cleared above, and false is returned.
            if (EngineStatus.isEngineDisabled()) {
                DiagnosticLogger.logDebugToFile(true, "CEM", "startEngine",
                        "unable to start engine as engine is in disabled/killed state");
                DebugLog.handleUserFriendlyLog("Unable to start engine as engine is in disabled/killed state", context);
                shutdownEngine();
                return false;
            }

            // The engine is started before FileNames.init and before the permission checks.
            drivingEngine.startEngine2();
            FileNames.init(context, DebugLog.getApplicationName(context), false);
            // A true result means a location permission problem; an error is published only if one
            // is available, and the start still goes on and returns true.
            if (EngineStartupChecks.checkLocationPermissions(false)) {
                DiagnosticLogger.logDebugToFile(true, "CEM", "startEngine",
                        "Location Permission error");
                CoreEngineError error = EngineStartupChecks.getLocationPermissionError();

                if (error != null) {
                    ErrorManager.getInstance().publishError(error);
                }
            } else {
                DiagnosticLogger.logDebugToFile(true, "CEM", "startEngine",
                        "Location Permission already given");
            }

            // As with location, true means the permission is missing; here the problem is only
            // logged and no error is published.
            if (EngineStartupChecks.checkActivityPermission(context)) { // Activity permission not available
                DiagnosticLogger.logDebugToFile(true, "CEM", "startEngine",
                        "Activity Recognition permission error");
            } else {
                DiagnosticLogger.logDebugToFile(true, "CEM", "startEngine",
                        "Activity Permission already given");

            }

            // Logs the stored org id, app version and ids re-encoded through encrypt; the token is
            // replaced by a placeholder.
            DebugLog.handleUserFriendlyLog("\n\nSetting Org Id as " + DataStore.getCustomerId(context) + ", appVersion as " + DataStore.getAppVersion(context) +
                    ", Token as <redacted>" + ", UserId as " + CryptoManager.INSTANCE.encrypt(DataStore.getUserId(context),5) + ", DeviceID as " + CryptoManager.INSTANCE.encrypt(DataStore.getDeviceId(context),5) + "\n\n", context
            );

            DiagnosticLogger.logDebugToFile(true, "CEM", "startEngine",
                    "executed");
        } catch (Exception exception) {
            DiagnosticLogger.logWithLevel(true, "CEM", "startEngine",
                    "Engine Start Exception: " + exception.getLocalizedMessage());
            return false;
        }

        // Only a path through the try block that neither returns early nor throws reaches this
        // point. So heartbeat setup, clearing preferences and returning true happen only after
        // every start step completed.
        DiagnosticLogger.logDebugToFile(true, "CEM",
                "startEngine", "INITHB from startEngine");
        // Heartbeat setup runs only after a start that completed every step in the try block.
        HeartbeatManager.INSTANCE.initHeartbeat(context);

        // Stored configuration and state keys are cleared after the heartbeat is set up, as the
        // last step before returning true.
        clearStoredPreferences();

        return true;
    }

    /**
     * Starts Trip Mocking
     *
     * @param mockFolderPath Folder path where the data is present
     * @param shouldMockFast whether the mock trip runs in fast mode
     * @param cadenceRate    users desired cadence value
     */
    public void startSimulation(String mockFolderPath, boolean shouldMockFast,
                                double cadenceRate) {

        try {
            // A null path returns with only a log entry; no error is published to listeners.
            if (mockFolderPath == null) {
                DiagnosticLogger.logDebugToFile(true, "CEM", "startSimulation",
                        "mockFolderPath == null, returning");
                return;
            }

            // A location mode of 0 publishes error 10002 and stops before any engine change.
            if (DebugLog.getLocationMode(context) == 0) {
                ErrorManager errorManager = ErrorManager.getInstance();
                CoreEngineError coreEngineError = new CoreEngineError(10002,
                        "Location service of the phone is disabled.");
                errorManager.publishError(coreEngineError);
                return;
            }

            // Low battery publishes error 10001 and stops before any engine state change.
            if (!BatteryChecker.isCurrentBatterySafe(context)) {
                DebugLog.handleUserFriendlyLog("Battery is low,cannot start trip,  \n", context);
                ErrorManager.getInstance().publishError(new CoreEngineError(10001, "Running on low battery"));
                return;
            }

            // Runs before the storage and credential checks, so the engine state may already be
            // changed even when a later check stops the simulation.
            if (drivingEngine != null) {
                if (drivingEngine.hasFlag(2)) {
                    drivingEngine.setState(2);
                }
            }

            // Low storage publishes error 90001 and returns, skipping the final log line.
            if (DebugLog.hasLowStorage()) {
                DebugLog.handleUserFriendlyLog("Cannot start trip, as Device storage is low. \n", context);
                ErrorManager.getInstance().publishError(new CoreEngineError(90001, "Device is running low on storage"));
                return;
            }

            // Failing credentials publishes error 60001 inside checkCredentials; failing either
            // permission check below publishes nothing here and falls through to the final log
            // line.
            if (checkCredentials()) {
                if (!EngineStartupChecks.checkLocationPermissions()) {
                    if (!EngineStartupChecks.checkActivityPermission(context)) {

                        // A mock already in progress is reported only to the user-friendly log; no
                        // error is published.
                        if (MockTripConfig.getInstance().isStarted()) {
                            DebugLog.handleUserFriendlyLog("Mock is already in progress!!", context);
                            return;
                        }

                        // Only IDLE starts a mock; SHUTDOWN publishes error 10004, and any other
                        // mode does nothing except the final log line.
                        if (getInstance().getEngineMode() == CoreEngineMode.IDLE) {
                            // The engine is switched into simulation before MockTripConfig starts
                            // reading the mock folder.
                            drivingEngine.startSimulation();
                            MockTripConfig.getInstance().startMockTrip(mockFolderPath,
                                    shouldMockFast, cadenceRate);
                        } else if (getInstance().getEngineMode() == CoreEngineMode.SHUTDOWN) {
                            CoreEngineError error = new CoreEngineError(10004,
                                    "Engine is in shutdown mode.");
                            ErrorManager.getInstance().publishError(error);
                            DebugLog.handleUserFriendlyLog("Cannot start mock, as engine is in Shutdown mode " + error.getErrorCode() + "\n", context);
                        }
                    }
                }
            }
            // Logged for every path that does not return early, including paths where no mock was
            // started.
            DiagnosticLogger.logDebugToFile(true, "CEM", "startSimulation",
                    "Mock folder path: " + mockFolderPath + " cadence:" + cadenceRate + ", Fast mock: " + shouldMockFast);
        } catch (Exception exception) {
            DiagnosticLogger.logWithLevel(true, "CEM", "startSimulation mockFolderPath API",
                    "Exception: " + exception.getLocalizedMessage());
        }
    }

    /**
     * Force stop an active trip.
     */
    public void stopRecording() {
        try {
            DiagnosticLogger.logDebugToFile(true, "CEM",
                    "stopRecording", "stopRecording has been called ");
            // Exceptions from the engine are logged and swallowed, so the caller gets no failure
            // signal.
            drivingEngine.stopRecording();
        } catch (Exception exception) {
            DiagnosticLogger.logWithLevel(true, "CEM", "stopRecording",
                    "Exception: " + exception.getLocalizedMessage());
        }
    }

    /**
     * Implemented by the host app and passed to setCoreEngineEventListener; besides event, error,
     * trip and upload callbacks it supplies metadata as a String and two Notification objects back
     * to the engine.
     */
    public interface ICoreEngineEventListener {
        void onEvent(CoreEngineEventInfo aEventInfo);

        void onError(CoreEngineError aError);

        void onRecordingStarted(CoreEngineTripInfo aTripInfo);

        void onRecordingProgress(CoreEngineTripInfo aTripInfo);

        void onRecordingStopped(CoreEngineTripInfo aTripInfo);

        void onTripUploaded(String aTripFileAbsolutePath, long aUploadResponseCode);

        void onInterruptedTripFound(CoreEngineTripInfo aTripInfo);

        void onLogUploadResult(boolean aUploadResult, long aResponseCode,
                               String aLogAbsolutePath);

        String onRequestMetaData();

        Notification onTripDetectionNotificationReceived();

        Notification onTripRecordingNotificationReceived();
    }

}
