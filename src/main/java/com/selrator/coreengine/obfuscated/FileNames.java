/*
 * Builds the file and folder paths the engine reads and writes, mostly as strings rooted at
 * basePath, which the static initializer sets once to a CoreEngine_ folder named after the app
 * inside the app's external files directory. Paths nest through private helpers: Debug holds
 * Trips, Logs and RawData with Mock below it, Release holds Staging and Production trees, and
 * ExchangeData holds trip and collision exchange files. Getters only build strings and create
 * nothing on disk; init, given a non-null context, creates the folder tree through
 * createBaseFolders.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;

import com.selrator.coreengine.driving.CoreEngineManager;

import java.io.File;

public class FileNames {
    /**
     * Root of nearly every path here, ending in a separator; it is read on each getter call, so
     * changing it redirects all paths built afterwards.
     */
    public static String basePath;
    public static boolean initialized;

    /**
     * Mock sensor files are named by a suffix alone, such as _Accelerometer.csv inside
     * Debug/RawData/Mock under basePath.
     */
    public static String getAccelerometerPath() {
        return getMockDir() + "_Accelerometer.csv";
    }

    public static String getAdvancedCrashProductionDir() {
        return basePath + "Release" + File.separator+ "Production" + File.separator + "CE" + File.separator + "AdvancedCrash" + File.separator;
    }

    public static String getAdvancedCrashStagingDir() {
        return basePath + "Release" + File.separator+ "Staging" + File.separator + "CE" + File.separator + "AdvancedCrash" + File.separator;
    }

    public static String getBarometerPath() {
        return getMockDir() + "_Barometer.csv";
    }

    public static String getBaseResearchGpsPath() {
        // Sits directly in basePath with a leading dot; getResearchGpsPath puts a trip id between
        // the dot and the suffix, so T1 gives .T1_ResearchGPS.csv.
        return basePath + "._ResearchGPS.csv";
    }

    public static String getCollisionContextDir() {
        return getReleaseEnvDir() + "CollisionContextualData" + File.separator;
    }

    /**
     * Example: tripId T1 and type start give ExchangeData/Collision/collision_T1_start.json under
     * basePath.
     */
    public static String getCollisionExchangePath(String tripId, String type) {
        return getExchangeDataDir() + "Collision" + File.separator + "collision_" + tripId + "_" + type + ".json";
    }

    /**
     * Returns a prefix, not a whole name: callers append the rest of the file name after the
     * trailing underscore.
     */
    public static String getCollisionPrefix(String collisionId) {
        return getCollisionContextDir() + "collision_" + collisionId + "_";
    }

    public static String getCoreEngineLogPath() {
        return getLogsDir() + "CoreEngineLogs.txt";
    }

    public static String getProductionInfoPath() {
        return getReleaseDir() + "Production" +  File.separator + "Info.txt";
    }

    /**
     * Same prefix as getCollisionPrefix but with a dot before collision, in the same
     * CollisionContextualData folder.
     */
    public static String getDotCollisionPrefix(String collisionId) {
        return getCollisionContextDir() + ".collision_" + collisionId + "_";
    }

    private static String getDebugDir() {
        return basePath + "Debug" + File.separator;
    }

    public static String getDrivingEngineLogPath() {
        return basePath + "DrivingengineLog.txt";
    }

    public static String getProductionDrivingEngineLogDir() {
        // Unlike the other directory getters, this result has no trailing separator, so callers
        // must add one before a file name.
        return getReleaseDir() + "Production" +  File.separator + "DrivingEngineLog";
    }

    /**
     * Goes into the Staging or Production folder chosen by getReleaseEnvDir at the moment of the
     * call.
     */
    public static String getEncryptedTripPath(String tripId) {
        return getReleaseEnvDir() + tripId + "_encrypted.json";
    }

    private static String getExchangeDataDir() {
        return basePath + "ExchangeData" + File.separator;
    }

    public static String getFilteredGpsPath(String tripId) {
        // getRawDataPath(tripId) serves as a per-trip folder here, so T1 gives
        // Debug/RawData/T1/T1_FilteredGPS.csv under basePath.
        return getRawDataPath(tripId) + File.separator + tripId + "_FilteredGPS.csv";
    }

    public static String getGeofencePath() {
        return getMockDir() + "_Geofence.csv";
    }

    public static String getGpsPath(String tripId) {
        return getRawDataPath(tripId) + File.separator + tripId  + "_GPS" + ".csv";
    }

    public static String getGravityPath() {
        return getMockDir() + "_Gravity.txt";
    }

    public static String getGyroscopePath() {
        return getMockDir() + "_GyroScope.csv";
    }

    public static String getHbProductionDir() {
        return basePath + "Release" + File.separator +"Production"+ File.separator + "HB" + File.separator;
    }
    public static String getHbStagingDir() {
        return basePath + "Release" + File.separator +"Staging"+ File.separator + "HB" + File.separator;
    }
    public static String getLocationPath() {
        return getMockDir() + "_Location.txt";
    }

    private static String getLogsDir() {
        return getDebugDir() + "Logs" + File.separator;
    }

    public static String getMotionPath() {
        return getMockDir() + "_Motion.txt";
    }

    public static String getMockDir() {
        return getRawDataDir() + "Mock"+ File.separator;
    }

    private static String getMockFilesDir() {
        // Lies outside basePath, directly under the external files directory next to the
        // CoreEngine_ folder.
        return CoreEngineManager.getContext().getExternalFilesDir(null) + File.separator + "MockFiles"+ File.separator;
    }

    public static String getProductionFilesDir() {
        return basePath + "Release" + File.separator +"Production"+ File.separator + "Files"+ File.separator;
    }
    public static String getResearchGpsPath(String tripId) {
        return basePath + "." + tripId + ("_ResearchGPS") + ".csv";
    }

    private static String getReleaseDir() {
        return basePath + "Release" + File.separator;
    }

    public static String getReleaseEnvDir() {
        // Checked on every call, so paths follow the current EnvironmentConfig setting rather than
        // a value fixed at startup.
        if(EnvironmentConfig.isNonProduction()) {
            return  getReleaseDir() + "Staging" + File.separator;
        }
        return  getReleaseDir() + "Production" + File.separator;
    }

    public static String getStagingFilesDir() {
        return basePath + "Release" + File.separator +"Staging"+ File.separator + "Files"+ File.separator;
    }

    public static String getRawDataDir() {
        return getDebugDir() + "RawData" + File.separator;
    }

    public static String getRawDataPath(String filename) {
        return getRawDataDir() + filename;
    }

    public static String getTempUploadLogPath() {
        return getLogsDir() + "TempUploadCoreEngineLogs" + File.separator + "CoreEngineLogs.txt";
    }

    public static String getTransitionPath() {
        return getMockDir() + "_Transition.txt";
    }

    /**
     * The basePath parameter shadows the static field, so this overload uses the caller's root;
     * the LogFileEntry overload uses the static root and the entry's name as trip id.
     */
    public static String getTripTrailsPath(String tripId, String basePath) {
        return basePath + "." + tripId + ("_trails") + ".csv";
    }

    public static String getTripTrailsPath(LogFileEntry tripId) {
        return basePath + "." + tripId.getName() + ("_trails") + ".csv";
    }

    public static String getTripSummaryExchangePath(String tripId) {
        return getExchangeDataDir() + "Trips" + File.separator + tripId + "_tripsummaryexchange.json";
    }

    private static String getTripsDir() {
        return getDebugDir() + "Trips" + File.separator;
    }

    public static String getUnencryptedTripPath(String tripId) {
        return getTripsDir() + tripId + "_unencrypted.json";
    }

    public static String getUnencryptedTripPath(LogFileEntry tripId) {
        return getTripsDir() + tripId.getName() + "_unencrypted.json";
    }

    public static String getUserFriendlyLogPath() {
        return getLogsDir()+"UserFriendlyLogs.txt";
    }

  /**
   * Initializes the base path under the app's external files directory.
   */
  static {
    // Runs once when the class is first used, so CoreEngineManager must already hold a context by
    // then; every later getter depends on this value.
    basePath = CoreEngineManager.getContext().getExternalFilesDir(null)+ File.separator +"CoreEngine_" +
      DebugLog.getApplicationName(CoreEngineManager.getContext()) + File.separator;
    initialized = false;
  }

  /**
   * Create all the necessary base folders.
   */
  private static void createBaseFolders(){
    // Any exception during creation is logged and swallowed, so init returns normally even when
    // some folders were not made.
    try {
      DiagnosticLogger.logDebugTagged("DataManager", "createBaseFolders",
        "initializing folder creation");
      File debugDir = new File(getDebugDir());
      // mkdirs also creates missing parent folders; its boolean result is not checked in these
      // steps.
      if(!debugDir.exists()){
        debugDir.mkdirs();
      }
      File tripsDir = new File(getTripsDir());
      if(!tripsDir.exists()){
        tripsDir.mkdirs();
      }
      File logsDir = new File(getLogsDir());
      if(!logsDir.exists()){
        logsDir.mkdirs();
      }
      File rawDataDir = new File(getRawDataDir());
      if(!rawDataDir.exists()){
        rawDataDir.mkdirs();
      }
      File mockFilesDir = new File(getMockFilesDir());
      if(!mockFilesDir.exists()){
        mockFilesDir.mkdirs();
      }
      File mockDir = new File(getMockDir());
        // mkdirs on a folder that already exists just returns false, so this step needs no exists
        // check.
        mockDir.mkdirs();

      File releaseDir = new File(getReleaseDir());
      if(!releaseDir.exists()){
        // Staging and Production are made here only when Release itself was just created, but the
        // HB and AdvancedCrash steps below create both again as parents of their own folders.
        if(releaseDir.mkdirs()){
          new File(getReleaseDir() +"Staging" + File.separator).mkdirs();
          new File(getReleaseDir() +"Production"+ File.separator).mkdirs();
        }
      }
      File hbProductionDir = new File(getHbProductionDir());
      if(!hbProductionDir.exists()){
        hbProductionDir.mkdirs();
      }
      File hbStagingDir = new File(getHbStagingDir());
      if(!hbStagingDir.exists()){
        hbStagingDir.mkdirs();
      }
      File advancedCrashProd = new File(getAdvancedCrashProductionDir());
      if(!advancedCrashProd.exists()){
        advancedCrashProd.mkdirs();
      }
      File advancedCrashStage = new File(getAdvancedCrashStagingDir());
      if(!advancedCrashStage.exists()){
        advancedCrashStage.mkdirs();
      }
      DiagnosticLogger.logDebugTagged("DataManager", "createBaseFolders", "Completed folder creation");
    }
    catch(Exception e) {
      DiagnosticLogger.logDebugTagged("DataManager", "createBaseFolders","Exception: " + e.getLocalizedMessage());
    }
  }

  /**
   * Creates the base folders. {@code subLocation} and {@code forceReset} are not used.
   *
   * @param context The application context; nothing is done when it is null.
   */
  public static void init(Context context, String subLocation, boolean forceReset){
    if(context==null){
      DiagnosticLogger.logDebugTagged("DataManager", "init", "Context is null ");
      return;
    }
    createBaseFolders();
  }

  /**
   * Example: abc_123.csv loses .csv to give abc_123, then abc; only the last extension goes, so
   * a.b.csv leaves a.b, and a name without an underscore comes back whole.
   */
  public static String parseFileNameFirstPart(String fileName) {
    // Scrubs off the file extension (whatever comes after the ".")
    String firstPart = fileName.replaceFirst("[.][^.]+$", "");

    // Returns the part before the first "_"
    return firstPart.split("_")[0];
  }

  /**
   * For abc_123_x.csv this returns 123; a name with no underscore splits into one element, so
   * index 1 throws ArrayIndexOutOfBoundsException.
   */
  public static String parseFileNameSecondPart(String fileName) {
    // Scrubs off the file extension (whatever comes after the ".")
    String firstPart = fileName.replaceFirst("[.][^.]+$", "");
    // Returns the part between the first and second "_"
    return firstPart.split("_")[1];
  }

}
