/*
 * Builds, saves and reads back the encrypted JSON record of one trip, along with its companion
 * files: an encrypted GPS trail, a preamble trail and, when the data recorder switch is on, raw
 * and filtered GPS CSV files and an unencrypted copy of the trip JSON. During a trip,
 * updateTripData merges each kernel snapshot into an in-memory TripUploadInfo, which
 * fetchOrCreateTripData loads or creates lazily, and saves it through commit2 in non-finishing
 * mode. finishTrip reloads missing trail points and runs commit2 in finishing mode. That mode adds
 * device and config data, wraps the record in a payload with a header, may hand it to the
 * data-exchange listener and then removes the trail files. Static helpers check trip validity
 * against remote config, decrypt files and start background uploads of pending trips when the
 * engine is not recording.
 */
package com.selrator.coreengine.obfuscated;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;

import com.selrator.coreengine.beans.CoreEngineEventInfo;
import com.selrator.coreengine.beans.CoreEngineLocation;
import com.selrator.coreengine.beans.CoreEngineTripInfo;
import com.selrator.coreengine.collision.CollisionConfiguration;
import com.selrator.coreengine.constants.CoreEngineMode;
import com.selrator.coreengine.driving.CoreEngineManager;
import com.selrator.coreengine.driving.ICoreEngineDataExchange;
import com.selrator.coreengine.internalbeans.TimeZoneInfo;
import com.selrator.coreengine.remoteconfig.beans.Event;
import com.selrator.coreengine.remoteconfig.beans.eventconfig.AutomotiveTripSummaryConfig;
import com.selrator.drivingenginekernel.beans.KernelDrivingEvent;
import com.selrator.drivingenginekernel.beans.TripData;
import com.selrator.drivingenginekernel.beans.TripPoint;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one trip id. The path fields are fixed at construction and nulled by
 * clearTripInfo, and tripInfo caches the trip record between calls so that each update works on
 * the same object.
 */
public class TripManager {
    private String tripId;
    /**
     * Encrypted trip JSON, rewritten in full by every commit2 and read back by fetchTripData and
     * fetchExchangeData; it holds the wrapped payload after a finishing commit and the plain
     * record otherwise.
     */
    private String tripFilePath;
    /**
     * Encrypted trail file that addTripTrails appends one seven-field line per point to;
     * finishTrip reads it back when the in-memory trail is empty and deletes it once the final
     * record is written.
     */
    private String gpsTrailsPath;
    /**
     * Per-trip copy of the research GPS trail; updateTripInfoWithResearchTrail reads it into the
     * record's preamble list, and finishTrip and deleteTrip remove it.
     */
    private String tripPreamblePath;
    /**
     * Assigned only by initRawDataFile, so appendToRawFile and writeLocationDetails pass a null
     * path to FileManager until that method has run with the recorder switch on.
     */
    private String rawDataPath;
    /**
     * Assigned only by initFilteredGpsFile; appendToProcessedFile and writeProcessedGpsData depend
     * on it the same way rawDataPath is depended on.
     */
    private String filteredGpsPath;
    /**
     * Plain-text copy of the trip JSON, written by commit2 only when rawDataEnabled is true.
     */
    private String unencryptedTripPath;
    /**
     * Cached trip record; null until fetchOrCreateTripData runs and again after clearTripInfo, and
     * most update methods read it directly without loading it first.
     */
    private TripUploadInfo tripInfo;
    private final Context context;
    /**
     * Read once from remote config in each constructor, so a later change to the data recorder
     * switch does not affect an existing instance.
     */
    private final boolean rawDataEnabled;
    /**
     * Non-null while a data-exchange file write started by writeDataAndSendDataExchangeCallback is
     * pending; the listener stored in pendingCallback sets it back to null when that write
     * completes.
     */
    private FileManager pendingWriter = null;
    private FileManager.WriteListener pendingCallback = null;
    /**
     * Receives the final payload JSON at trip stop; stays null unless setDataExchangeListener is
     * called with a non-null value.
     */
    private ICoreEngineDataExchange dataExchangeListener;
    /**
     * Replaced as a whole by updateTripData whenever it gets a non-null collision list. Being a
     * HashSet, entries that are equal by TimedEventInfo's equals and hashCode collapse into one.
     * commit2 adds the contents to every saved record while crash detection is enabled in remote
     * config.
     */
    private final Set<TimedEventInfo> collisionEvents = new HashSet<>();
    /**
     * Same handling as collisionEvents, but it is guarded by the crashDetectionAMD remote event.
     */
    private final Set<TimedEventInfo> advancedCrashEvents = new HashSet<>();

    /**
     * Derives every file path from the trip id; only the trails path also uses appPathForTrips.
     * The listener value in the log line is always null here, because the field is set only later
     * through setDataExchangeListener.
     */
    public TripManager(final Context context, final String tripID, final String appPathForTrips) {
        this.context = context;
        tripId = tripID;
        tripFilePath = FileNames.getEncryptedTripPath(tripID);
        gpsTrailsPath = FileNames.getTripTrailsPath(tripID, appPathForTrips);
        tripPreamblePath = FileNames.getResearchGpsPath(tripID);
        unencryptedTripPath = FileNames.getUnencryptedTripPath(tripID);
        rawDataEnabled = RemoteConfig.isDataRecorderEnabled();
        DiagnosticLogger.logDebugTagged("TM", "TripManager constructor",
                "TripID : " + tripID + ",App path : " + appPathForTrips + ", mDataExchangeListener:" + dataExchangeListener);
    }

    /**
     * Reopens a trip from an entry found on disk. The entry name becomes the trip id, and the
     * entry's file is used directly as the encrypted trip file instead of a path derived from the
     * id.
     */
    public TripManager(Context context, LogFileEntry tripFile) {
        this.context = context;
        tripId = tripFile.getName();
        tripFilePath = tripFile.getFile().getAbsolutePath();
        gpsTrailsPath = FileNames.getTripTrailsPath(tripFile);
        tripPreamblePath = FileNames.getResearchGpsPath(tripFile.getName());
        unencryptedTripPath = FileNames.getUnencryptedTripPath(tripFile);
        rawDataEnabled = RemoteConfig.isDataRecorderEnabled();
        DiagnosticLogger.logDebugTagged("TM", "TripManager constructor", "TripFile : " + tripFile);
    }

    public String getTripFilePath() {
        return tripFilePath;
    }

    /**
     * Parses each stored permission sample, kept as the text state,timestamp, into a record; for
     * example "2,5000" gives state 2 and timestamp 5000. An entry without a comma or with a
     * non-numeric part throws, and the exception reaches the caller. The list follows the stored
     * Set's iteration order and is not sorted here.
     */
    private static List<PermissionStateRecord> loadStoredSamples(Context context) {
        Set<String> samples = DataStore.getPhoneStatePermissions(context);
        List<PermissionStateRecord> permissionsList = new ArrayList();
        Iterator iterator = samples.iterator();

        while (iterator.hasNext()) {
            String sample = (String) iterator.next();
            String[] arr = sample.split(",");
            PermissionStateRecord entry = new PermissionStateRecord();
            entry.setPermState(Integer.parseInt(arr[0]));
            entry.setTimestamp(Long.parseLong(arr[1]));
            permissionsList.add(entry);
        }

        return permissionsList;
    }

    /**
     * Snapshots the device state into flags encoded as 1 or 0; location counts as enabled for any
     * location mode other than 0. The stored permission history and the idle state are added as
     * well. commit2 attaches this only in finishing mode, so the values describe the moment the
     * trip is finalised, not when it started.
     */
    private static SensorConfig collectDeviceSettings(Context context) {
        SensorConfig featureSupport = new SensorConfig();
        featureSupport.setDeviceSupported(CoreEngineManager.isDeviceCompatible(context) ? 1 : 0);
        featureSupport.setLocationEnabled(DebugLog.getLocationMode(context) != 0 ? 1 : 0);
        featureSupport.setMotionEnabled(DebugLog.hasActivityRecognitionPermission(context) ? 1 : 0);
        featureSupport.setSensorsEnabled(DataStore.isAccelerometerSensorAvailable(context) ? 1 : 0);
        featureSupport.setBackgroundEnabled(DebugLog.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, context) ? 1 : 0);
        featureSupport.setPermissions(loadStoredSamples(context));
        featureSupport.setDeviceState(BatteryChecker.getDeviceIdleState(context));
        return featureSupport;
    }

    /**
     * Skipped entirely while the engine is in RECORDING mode; otherwise every stored collision
     * file is handed to a new CollisionDataUploader, with an empty string as the second argument.
     */
    public static void sendPendingData(Context context) {
        if (CoreEngineManager.getInstance().getEngineMode() != CoreEngineMode.RECORDING) {
            CollisionDataUploader collisionDataUploader = new CollisionDataUploader();
            collisionDataUploader.uploadAllCollisionFiles(context, "");
        }
    }

    /**
     * Drops the list contents of the cached record and nulls every path field. After this, any
     * method on this instance that builds a File from those paths throws a NullPointerException.
     * It also clears the static FileManager.instances collection, which holds writers for all
     * trips, not only this one.
     */
    public void clearTripInfo() {
        try {
            DiagnosticLogger.logDebugToFile(true, "TM", "clearTripInfo", "clearTripInfo has been called");
            if (this.tripInfo != null) {
                this.tripInfo.setGpsTrailArray(null);
                this.tripInfo.setTripPreambleArray(null);
                this.tripInfo.setEventList(null);
            }

            this.tripInfo = null;
            this.tripId = null;
            this.tripFilePath = null;
            this.gpsTrailsPath = null;
            this.tripPreamblePath = null;
            this.unencryptedTripPath = null;
            if (FileManager.instances != null) {
                FileManager.instances.clear();
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "TM", "clearTripInfo", "Exception: " + e.getLocalizedMessage());
        }

    }

    /**
     * Does nothing while an upload is already in progress, and only logs while the engine is
     * recording. Otherwise a new thread scans the trip files under rootPath and acts on the first
     * entry whose isEnabled() returns false. Without a network that candidate is only logged, so
     * nothing is uploaded on this call.
     */
    public static void uploadUnSubmittedTripsAsync(final Context context, final String rootPath) {
        DiagnosticLogger.logDebugToFile(true, "TM", "uploadUnSubmittedTripsAsync", "");
        if (!TripUploader.isUploadInProgress()) {
            if (CoreEngineManager.getInstance().getEngineMode() != CoreEngineMode.RECORDING) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map tripFiles = TripFileUtils.getTripFiles(rootPath);
                        DiagnosticLogger.logDebugTagged("TM", "uploadUnSubmittedTripsAsync:run", "Number of trips: " + tripFiles.size());
                        Iterator iterator = tripFiles.values().iterator();

                        while (iterator.hasNext()) {
                            LogFileEntry tripFile = (LogFileEntry) iterator.next();
                            if (!tripFile.isEnabled()) {
                                if (DebugLog.isNetworkAvailable(context)) {
                                    DiagnosticLogger.logDebugToFile(true, "TM", "uploadUnSubmittedTripsSync", "Normal upload");
                                    TripUploader.uploadTrips(context, tripFile);
                                } else {
                                    DiagnosticLogger.logDebugToFile(true, "TM", "uploadUnSubmittedTripsSync", "No active network, can not upload trip");
                                }

                                // This return sits inside the loop, so at most one trip is handled
                                // per call, whether or not an upload was attempted; the remaining
                                // trips wait for a later call.
                                return;
                            }
                        }

                    }
                });
                thread.start();
            } else {
                DiagnosticLogger.logWithLevel(true, "TM", "uploadUnSubmittedTripsSync", "Not uploading trip as TripSummary " +
                        "Config is NULL , EngineMode - " + CoreEngineManager.getInstance().getEngineMode());
            }
        }
    }

    /**
     * A null argument is ignored, so once a listener is set it cannot be cleared through this
     * method.
     */
    public void setDataExchangeListener(ICoreEngineDataExchange listener) {
        if (listener != null) {
            this.dataExchangeListener = listener;
        }

    }

    /**
     * Creates the raw GPS CSV file and its folders when the recorder switch is on, and sets
     * rawDataPath, which appendToRawFile needs. The header is written only when createNewFile
     * really creates the file, so calling this again for an existing file does not add a second
     * header row.
     */
    public void initRawDataFile() {
        try {
            DiagnosticLogger.logDebugTagged("TM", "initRawData", "Creating Raw Data File in the required format");
            if (!this.rawDataEnabled) {
                DiagnosticLogger.logDebugTagged("TM", "initRawData", "Raw Data switch not enabled. Not creating Raw Data File.");
            } else {
                this.rawDataPath = FileNames.getGpsPath(this.tripId);
                File rawDataFile = new File(this.rawDataPath);
                if (!rawDataFile.getParentFile().exists()) {
                    rawDataFile.getParentFile().mkdirs();
                }

                if (!rawDataFile.exists() && rawDataFile.createNewFile()) {
                    this.appendToRawFile(this.getCsvHeader());
                }

            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "TM", "initRawData", "Exception: " + e.getLocalizedMessage());
        }

    }

    /**
     * Same pattern as initRawDataFile, applied to the filtered GPS CSV. It sets filteredGpsPath
     * for appendToProcessedFile and writes the shared header only when the file is newly created.
     */
    public void initFilteredGpsFile() {
        try {
            DiagnosticLogger.logDebugTagged("TM", "initFilteredGPSRawData", "Creating processed GPS Data File in the required format");
            if (!this.rawDataEnabled) {
                DiagnosticLogger.logDebugTagged("TM", "initFilteredGPSRawData", "Raw Data switch not enabled. Not creating Raw Data File.");
            } else {
                this.filteredGpsPath = FileNames.getFilteredGpsPath(this.tripId);
                File filteredGpsFile = new File(this.filteredGpsPath);
                if (!filteredGpsFile.getParentFile().exists()) {
                    filteredGpsFile.getParentFile().mkdirs();
                }

                if (!filteredGpsFile.exists()) {
                    if (filteredGpsFile.createNewFile()) {
                        this.appendToProcessedFile(this.getCsvHeader());
                    }
                }

            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "TM", "initRawData", "Exception: " + e.getLocalizedMessage());
        }

    }

    /**
     * Makes sure the encrypted trail file and the per-trip preamble file exist, creating parent
     * folders first. It then renames the shared base research GPS file onto the new preamble file
     * or deletes it. In the branches that do not return early, the base file is scheduled for
     * deletion at VM exit.
     */
    public void initGpsTrailsFile() {
        try {
            DiagnosticLogger.logDebugTagged("TM", "initTrails", "Creating GPS Trails Data File in the required format");
            File gpsTrlFile = new File(this.gpsTrailsPath);
            if (!gpsTrlFile.getParentFile().exists()) {
                gpsTrlFile.getParentFile().mkdirs();
            }

            if (!gpsTrlFile.exists()) {
                gpsTrlFile.createNewFile();
            }

            File tGpsFile = new File(FileNames.getBaseResearchGpsPath());
            File tripGpsFile = new File(this.tripPreamblePath);
            if (!tripGpsFile.getParentFile().exists()) {
                tripGpsFile.getParentFile().mkdirs();
            }

            if (!tripGpsFile.exists()) {
                tripGpsFile.createNewFile();
                if (!tGpsFile.renameTo(tripGpsFile) || tGpsFile.delete()) {
                    return;
                }
            } else if (tGpsFile.delete()) {
                return;
            }

            tGpsFile.deleteOnExit();
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "TM", "initTrails", "Exception: " + e.getLocalizedMessage());
        }

    }

    /**
     * Builds the 20-column header shared by the raw and filtered CSV files. buildGpsRow writes its
     * values in exactly this column order, so a column added here must be added there at the same
     * position.
     */
    private String getCsvHeader() {
        StringBuilder sb = new StringBuilder();
        sb.append("tripID");
        sb.append(",");
        sb.append("timestamp");
        sb.append(",");
        sb.append("timestampEpoch");
        sb.append(",");
        sb.append("timeReceived");
        sb.append(",");
        sb.append("timeReceivedEpoch");
        sb.append(",");
        sb.append("altitude");
        sb.append(",");
        sb.append("course");
        sb.append(",");
        sb.append("horizontalAccuracy");
        sb.append(",");
        sb.append("latitude");
        sb.append(",");
        sb.append("longitude");
        sb.append(",");
        sb.append("rawSpeed");
        sb.append(",");
        sb.append("speedInMPH");
        sb.append(",");
        sb.append("verticalAccuracy");
        sb.append(",");
        sb.append("timestampSpeedUnder20MPH");
        sb.append(",");
        sb.append("timestampTripStop");
        sb.append(",");
        sb.append("chargedStatus");
        sb.append(",");
        sb.append("batterylevel");
        sb.append(",");
        sb.append("ignoredStatusFlag");
        sb.append(",");
        sb.append("nLocations");
        sb.append(",");
        sb.append("elapseRealTimeNanos");
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Fills the preamble list from the per-trip preamble file only while the cached record has no
     * preamble points, so repeated calls do not duplicate them. It does nothing when no record is
     * cached, and it expects getTripPreambleArray to return a non-null list.
     */
    public void updateTripInfoWithResearchTrail() {
        if (this.tripInfo != null) {
            List<CoreEngineLocation> researchTrailList = this.tripInfo.getTripPreambleArray();
            if (researchTrailList.size() == 0) {
                List<CoreEngineLocation> trailsList = this.getTrailsFromFile(this.tripPreamblePath);
                if (trailsList != null && trailsList.size() > 0) {
                    researchTrailList.addAll(trailsList);
                }

                DiagnosticLogger.logDebugToFile(true, "TM", "updatedTripInfoWithResearchTrail", "Updated researchTrailList size " +
                        "after fetching it from file : " + researchTrailList.size());
                this.tripInfo.setTripPreambleArray(researchTrailList);
            }

        }
    }

    /**
     * Decrypts a trail file and parses each non-empty line in the layout addTripTrails writes:
     * time, latitude, longitude, speed, accuracy, altitude, bearing. The ISO timestamp text is
     * rebuilt in the device's current default zone, not the zone in effect when the point was
     * recorded. A missing or empty file gives an empty list. After a parse or decryption failure,
     * the points read before it are still returned.
     */
    private List<CoreEngineLocation> getTrailsFromFile(String filePath) {
        DiagnosticLogger.logDebugTagged("TM", "getTrailsFromFile", "filePath: " + filePath);
        List<CoreEngineLocation> trailsList = new ArrayList();
        File file = new File(filePath);

        CipherInputStream inputStream = null;
        BufferedReader bufferedReader = null;

        try {
            if (file.exists() && file.length() > 0L) {
                // Mode 8 is the same value appendToGpsTrailsFile passes when encrypting, so the
                // reader and the writer must keep matching values.
                inputStream = CryptoManager.INSTANCE.openDecryptStream(file, 8);
                String line;
                if (inputStream != null) {
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                    while ((line = bufferedReader.readLine()) != null) {
                        if (!TextUtils.isEmpty(line)) {
                            String[] geoPointSplit = line.split(",");
                            CoreEngineLocation location = new CoreEngineLocation();
                            // For a line T,12.5,-3.25,10.0,5.0,100.0,90.0, where T is epoch
                            // milliseconds, the location gets latitude 12.5, longitude -3.25 and
                            // the combined location text 12.5,-3.25.
                            long time = Long.parseLong(geoPointSplit[0]);
                            location.setTimeStamp(DebugLog.formatTimeInZone(time, "yyyy-MM-dd'T'HH:mm:ssZZZZZ", TimeZone.getDefault().getID()));
                            location.setTime(time);
                            double latitudeValue = Double.parseDouble(geoPointSplit[1]);
                            double longitudeValue = Double.parseDouble(geoPointSplit[2]);
                            location.setLocation(latitudeValue + "," + longitudeValue);
                            location.setLatitude(latitudeValue);
                            location.setLongitude(longitudeValue);
                            location.setSpeed(Float.parseFloat(geoPointSplit[3]));
                            location.setAccuracy(Float.parseFloat(geoPointSplit[4]));
                            location.setAltitude(Double.parseDouble(geoPointSplit[5]));
                            location.setBearing(Double.parseDouble(geoPointSplit[6]));
                            trailsList.add(location);
                        }
                    }
                }
            } else {
                DiagnosticLogger.logDebugToFile(true, "TM", "getGpsTrailsFromFile", "trial file doesn't exist or file is empty");
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "TM", "getGpsTrailsFromFile", "Exception while decrypting the gpsTrails : " + e.getLocalizedMessage());
        } finally {
            // The cipher stream and the reader wrapping it are closed separately, and each failure
            // is logged on its own, so a failure on one does not skip the other.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    DiagnosticLogger.logWithLevel(true, "TM", "getGpsTrailsFromFile", "IOException handling CipherInputStream : " + e
                            .getLocalizedMessage());
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    DiagnosticLogger.logWithLevel(true, "TM", "getGpsTrailsFromFile", "IOException handling BufferedReader : " +
                            e.getLocalizedMessage());
                }
            }

        }

        return trailsList;
    }

    /**
     * Decrypts a whole trip file with the shared CryptoManager instance; the result is null when
     * the file is missing or cannot be read.
     */
    public String readTripData(String filePath) {
        return readDecryptedFile(filePath, CryptoManager.INSTANCE);
    }

    /**
     * Stores the metadata only on an already cached record. If none is loaded, the value is logged
     * and dropped, and no record is created here.
     */
    public void setMetadataInManager(String metadata) {
        String tag = "";
        if (this.tripInfo != null) {
            this.tripInfo.setMetadata(metadata);
        } else {
            tag = " Unable to set as tripData is null : ";
        }

        DiagnosticLogger.logDebugTagged("TM", "setMetadataInManager", tag + metadata);
    }

    /**
     * Passes the text to the FileManager registered for rawDataPath, together with the raw-data
     * executor, in append mode; initRawDataFile must have set rawDataPath first.
     */
    public void appendToRawFile(String rawData) {
        FileManager fm = FileManager.getInstance(this.rawDataPath, ExecutorProvider.getRawDataExecutor());
        fm.writeToFile(rawData, true);
    }

    /**
     * Counterpart of appendToRawFile for the filtered GPS file; it uses filteredGpsPath and the
     * processed-GPS executor.
     */
    public void appendToProcessedFile(String rawData) {
        FileManager fm = FileManager.getInstance(this.filteredGpsPath, ExecutorProvider.getProcessedGpsRawDataExecutor());
        fm.writeToFile(rawData, true);
    }

    /**
     * Merges one kernel snapshot into the cached record and saves it. The order matters:
     * applyTripSummary runs first because it loads or creates tripInfo, which addTripTrails and
     * the later steps read directly. Collision and advanced-crash sets are replaced only when a
     * non-null list is passed, so null keeps their earlier contents. Any exception is logged, and
     * the current record, possibly null, is returned.
     */
    public TripUploadInfo updateTripData(TripData tripData, List<TripSummary2> fusedTripTimeStamps, List<LocationSample2> locationTimeStamps,
                                         List<KernelDrivingEvent> drivingEvents2s, List<TripSummary2> locationOffTripTimeStamps,
                                         List<TimedEventInfo> collision, List<TripSummary2> accelAlign,
                                         List<TimedEventInfo> advancedCrashEventList, List<TimeZoneInfo> timezone) {
        DiagnosticLogger.logDebugToFile(true, "TM", "updateTripData", "updateTripData has been called");

        try {
            this.applyTripSummary(tripData);
            this.addTripTrails(tripData.getTripPoints());
            if(collision!=null) {
                collisionEvents.clear();
                collisionEvents.addAll(collision);
            }
            if(advancedCrashEventList != null) {
                advancedCrashEvents.clear();
                advancedCrashEvents.addAll(advancedCrashEventList);
            }
            // Events are added before the zone check so that the newly added ones are reformatted
            // too when the zone has changed.
            addEvents(drivingEvents2s, fusedTripTimeStamps, locationOffTripTimeStamps, accelAlign);

            if (DataStore.isTimeZoneChanged(context)) {
                // Rewrites already formatted event and trail times in the current default zone,
                // then clears the stored flag so that the rewrite happens once per zone change.
                normalizeTimestamps();
                DataStore.setTimeZoneChanged(context, false);
            }
            tripInfo.setTimezone(timezone);
            // Saves in non-finishing mode: the plain record is written without device data,
            // payload wrapper or listener callback.
            this.saveTrip();
            // Raw CSV rows are written after the save, and only when the recorder switch is on;
            // the passed list is emptied as a side effect.
            this.writeLocationDetails(locationTimeStamps);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "TM", "updateTripData", "Exception :" + e.getLocalizedMessage());
        }

        return this.tripInfo;
    }

    /**
     * Runs three passes, all using the same second-precision ISO pattern with offset and the
     * device's current default zone. Event infos are reformatted from their Date fields, event
     * details are converted from their existing text, and trail points are reformatted from their
     * epoch times. All three lists must be non-null.
     */
    private void normalizeTimestamps() {
        for(CoreEngineEventInfo event : tripInfo.getEventList()) {
            event.setEventStartTime(DebugLog.
                    formatTimeInZone(event.getStartDateTime().getTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                            TimeZone.getDefault().getID()));
            event.setEventEndTime(DebugLog.
                    formatTimeInZone(event.getEndDateTime().getTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                            TimeZone.getDefault().getID()));
        }

        for(TimedEventInfo timedEvent : tripInfo.getEventDetails()) {
            timedEvent.setEventStartTime(DebugLog.
                    convertTimeZone(timedEvent.getEventStartTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                            TimeZone.getDefault().getID()));
            timedEvent.setEventEndTime(DebugLog.
                    convertTimeZone(timedEvent.getEventEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                            TimeZone.getDefault().getID()));
        }

        for(CoreEngineLocation loc : tripInfo.getGpsTrailArray()) {
            loc.setTimeStamp(DebugLog.
                    formatTimeInZone(loc.getTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                            TimeZone.getDefault().getID()));
        }
    }

    /**
     * Turns each location sample into one CSV row through buildGpsRow and appends all rows to the
     * raw file in a single write. Each sample goes back to LocationSamplePool right after its
     * values are copied out, and the caller's list is cleared at the end. The caller must
     * therefore reuse neither the samples nor the list contents. Nothing happens when the recorder
     * is off or the list is null or empty.
     */
    private void writeLocationDetails(List<LocationSample2> locationTimeStampList) {
        if (this.rawDataEnabled) {
            try {
                if (locationTimeStampList == null || locationTimeStampList.isEmpty()) {
                    return;
                }

                StringBuilder sb = new StringBuilder();
                DiagnosticLogger.logDebugTagged("TM", "writeRawData", "Setting Location Details to DEMTripInfo Object");
                Iterator iterator = locationTimeStampList.iterator();

                while (iterator.hasNext()) {
                    LocationSample2 locSample = (LocationSample2) iterator.next();
                    Location loc = locSample.getLocation();
                    long gpsEpoch = loc.getTime();
                    long receivedTime = locSample.getTimeReceived();
                    float speed = loc.getSpeed();
                    float speedInMPH = locSample.getSpeedMph();
                    double altitude = loc.getAltitude();
                    float bearing = loc.getBearing();
                    float horizontalAccuracy = loc.getAccuracy();
                    double latitude = loc.getLatitude();
                    double longitude = loc.getLongitude();
                    long eleapseRealTime = loc.getElapsedRealtimeNanos();
                    // The battery column of the raw CSV is filled from the sample's scale factor.
                    float batteryLevel = locSample.getScaleFactor();
                    this.buildGpsRow(gpsEpoch, receivedTime, speed, speedInMPH, altitude, bearing, horizontalAccuracy, latitude,
                            longitude, eleapseRealTime, batteryLevel, sb);
                    LocationSamplePool.release(locSample);
                }

                String csvLines = sb.toString();
                if (!csvLines.isEmpty()) {
                    this.appendToRawFile(csvLines);
                }

                locationTimeStampList.clear();
            } catch (Exception e) {
                DiagnosticLogger.logTaggedWithData("TM", "writeRawData", "Error writing raw GPS file.");
            }

        }
    }

    /**
     * Reads and decrypts the trip file, but deserializes it to TripUploadInfo only when isExtended
     * is true; with false it always returns null after reading. A record saved in finishing mode
     * is wrapped under tripSummaryUpload, so that inner object is used; a non-finishing save is
     * used as is. The result is null when checkLocationPermissions(false) returns true. On a parse
     * error the file is only scheduled for deletion at VM exit.
     */
    public TripUploadInfo fetchTripData(boolean isExtended) {
        TripUploadInfo tripData = null;
        if (EngineStartupChecks.checkLocationPermissions(false)) {
            DiagnosticLogger.logDebugTagged("TM", "fetchTripData", "Returning null DemTripInfo, permissions denied");
            return tripData;
        } else {
            DiagnosticLogger.logDebugTagged("TM", "fetchTripData ", "isExtended :" + isExtended);
            String decryptedData = this.readTripData(this.tripFilePath);
            if (decryptedData != null) {
                try {
                    JSONObject jsonObject = new JSONObject(decryptedData);
                    String requiredData = decryptedData;
                    if (jsonObject.has("tripSummaryUpload")) {
                        JSONObject tripSummaryObject = jsonObject.getJSONObject("tripSummaryUpload");
                        requiredData = tripSummaryObject.toString();
                    }

                    if (isExtended) {
                        tripData = JsonUtils.fromJson(TripUploadInfo.class, requiredData);
                    }
                } catch (Exception e) {
                    DiagnosticLogger.logWithLevel(true, "TM", "fetchTripData", "Exception" + e.getLocalizedMessage());
                    File file = new File(this.tripFilePath);
                    if (file.exists()) {
                        file.deleteOnExit();
                    }

                    DiagnosticLogger.logWithLevel(true, "TM", "fetchExchangeData", "Trip File deleted - Filepath - " + this.tripFilePath);
                }
            } else {
                DiagnosticLogger.logDebugToFile(true, "TM", "fetchTripData", "Unable to find tripData file, returning null tripData");
            }

            return tripData;
        }
    }

    /**
     * Reads the trip file as the whole payload, header plus tripSummaryUpload, instead of the
     * inner record; when the key is present, the text passes through JSONObject before
     * deserializing. Only JSONException is caught, so any other exception propagates to the
     * caller. The result is null under the same permission check as fetchTripData or when the file
     * is missing.
     */
    public TripSummaryPayload fetchExchangeData() {
        TripSummaryPayload data = null;
        if (EngineStartupChecks.checkLocationPermissions(false)) {
            DiagnosticLogger.logDebugTagged("TM", "fetchExchangeData", "Returning null DemTripInfo, permissions denied");
            return data;
        } else {
            String decryptedData = this.readTripData(this.tripFilePath);
            if (decryptedData != null) {
                try {
                    JSONObject jsonObject = new JSONObject(decryptedData);
                    String requiredData = decryptedData;
                    if (jsonObject.has("tripSummaryUpload")) {
                        requiredData = jsonObject.toString();
                    }

                    data = JsonUtils.fromJson(TripSummaryPayload.class, requiredData);
                } catch (JSONException e) {
                    DiagnosticLogger.logWithLevel(true, "TM", "fetchExchangeData", "Exception" + e.getLocalizedMessage());
                    File file = new File(this.tripFilePath);
                    if (file.exists()) {
                        file.deleteOnExit();
                    }

                    DiagnosticLogger.logWithLevel(true, "TM", "fetchExchangeData", "Trip File deleted - Filepath - " + this.tripId);
                }
            } else {
                DiagnosticLogger.logDebugToFile(true, "TM", "fetchExchangeData", "Unable to find tripData file, returning null tripData");
            }

            return data;
        }
    }

    /**
     * Copies kernel summary values onto the cached record, loading or creating the record first.
     * It returns after logging when no record can be obtained.
     */
    private void applyTripSummary(TripData tripData) {
        TripUploadInfo tripData2 = this.fetchOrCreateTripData();
        if (tripData2 == null) {
            DiagnosticLogger.logDebugToFile(true, "TM", "updateTripData", "Returning without saving,tripData being null");
        } else {
            DiagnosticLogger.logDebugTagged("TM", "updateTripData", "Updating trip object");
            // Reference data is recomputed from the device id with crypto mode 5 on every update,
            // not only when it is missing.
            tripData2.setReferenceData(CryptoManager.INSTANCE.encrypt(DataStore.getDeviceId(this.context), 5));
            tripData2.setStartLocation(tripData.getStartLocation());
            tripData2.setEndLocation(tripData.getEndLocation());
            tripData2.setStartTime(tripData.getStartTime());
            tripData2.setEndTime(tripData.getEndTime());
            tripData2.setTripStartDateTime(tripData.getTripStartDateTime());
            tripData2.setTripEndDateTime(tripData.getTripEndDateTime());
            tripData2.setTripStartEpoch(tripData.getTripStartEpoch());
            tripData2.setTripEndEpoch(tripData.getTripEndEpoch());
            // The start level is set only while it is still 0.0, so it keeps the first reading of
            // the trip, while the end level below is refreshed on every update. Both are converted
            // from percent to a fraction; for example 85 becomes 0.85.
            if (tripData2.getStartBatteryLevel() == 0.0F) {
                tripData2.setStartBatteryLevel(BatteryChecker.getBatteryLevel(this.context) / 100.0F);
            }

            tripData2.setEndBatteryLevel(BatteryChecker.getBatteryLevel(this.context) / 100.0F);
            tripData2.setDistanceCovered(tripData.getDistanceCovered());
            // Duration and idle time are multiplied by 1000 before storing, so a kernel duration
            // of 120 is stored as 120000.0.
            tripData2.setDuration(tripData.getDuration() * 1000.0);
            tripData2.setAverageSpeed(tripData.getAverageSpeed());
            tripData2.setMaximumSpeed(tripData.getMaximumSpeed());
            tripData2.setTerminationId(tripData.getTerminationId());
            tripData2.setTerminationType(tripData.getTerminationType());
            tripData2.setIdleTime(tripData.getIdleTime() * 1000.0);
            tripData2.setMileageWhileSpeeding(tripData.getMileageWhileSpeeding());
            tripData2.setBatteryChargingStatus(BatteryChecker.isBatteryCharging(this.context));
            // Research data is copied only when the kernel provides it, so an earlier value stays
            // in place otherwise.
            if (tripData.getResearchData() != null) {
                tripData2.setResearchDiagnostics(tripData.getResearchData());
            }

            DiagnosticLogger.logDebugToFile(false, "TM", "updateTripDataInternal", "getResearchData : " + tripData.getResearchData());
        }
    }

    /**
     * Loads the record only on the first call; later calls return the cached object unchanged.
     * When fetchTripData returns null, including when the permission check fails, createTripData
     * builds a new record and writes it over the trip file. The first load also moves stored
     * wakeup events (geofence, activity and transition) into the event list, tagging each with
     * this trip id.
     */
    public TripUploadInfo fetchOrCreateTripData() {
        if (this.tripInfo == null) {
            this.tripInfo = this.fetchTripData(true);
            DiagnosticLogger.logDebugToFile(true, "TM", "fetchOrCreateTripData", "fetchOrCreateTripData has been called, returning existing object");
            if (this.tripInfo == null) {
                DiagnosticLogger.logDebugToFile(true, "TM", "fetchOrCreateTripData", "fetchOrCreateTripData has been called, returning newly created object");
                this.tripInfo = this.createTripData();
            }

            try {
                List<CoreEngineEventInfo> wakeupEventList = new LinkedList();
                wakeupEventList.addAll(DataStore.getGeofenceWakeupEvents(this.context));
                wakeupEventList.addAll(DataStore.getActivityWakeupEvents(this.context));
                wakeupEventList.addAll(DataStore.getTransitionWakeupEvents(this.context));
                StringBuilder log;
                Iterator iterator;
                CoreEngineEventInfo wakeup;
                DiagnosticLogger.logDebugTagged("TM", "fetchOrCreateTripData", "Initial EventList.size: " + tripInfo.getEventList().size());

                iterator = wakeupEventList.iterator();

                while(iterator.hasNext()) {
                    wakeup = (CoreEngineEventInfo) iterator.next();
                    // A wakeup counts as finished when either its end date or its end-time text is
                    // set; getEventEndTime must not return null here.
                    if (wakeup.getEndDateTime() == null && wakeup.getEventEndTime().isEmpty()) {
                        log = new StringBuilder();
                        log.append("Skip adding Wakeup Event. Type: ");
                        log.append(wakeup.getEventType());
                        log.append("with StartDateTime: ");
                        log.append(wakeup.getStartDateTime().getTime());
                        DiagnosticLogger.logDebugTagged("TM", "fetchOrCreateTripData", log.toString());
                    } else {
                        wakeup.setTripID(this.tripId);
                        tripInfo.addToEventList(wakeup);
                        log = new StringBuilder();
                        log.append("Add Wakeup Event. Type: ");
                        log.append(wakeup.getEventType());
                        log.append(", StartDateTime: ");
                        log.append(wakeup.getStartDateTime().getTime());
                        DiagnosticLogger.logDebugTagged("TM", "fetchOrCreateTripData", log.toString());
                    }
                }

                DiagnosticLogger.logDebugTagged("TM", "fetchOrCreateTripData", "Clear wakeup Events in DataStore. Num Wakeup Events: "
                        + wakeupEventList.size());
                // The stores are emptied even when some wakeups were skipped above, so those
                // skipped events are not kept for a later trip.
                DataStore.setGeofenceWakeupEvents(context, Collections.<CoreEngineEventInfo>emptyList());
                DataStore.setActivityWakeupEvents(context, Collections.<CoreEngineEventInfo>emptyList());
                DataStore.setTransitionWakeupEvents(context, Collections.<CoreEngineEventInfo>emptyList());
            } catch (Exception e) {
                DiagnosticLogger.logTaggedWithData("TM", "fetchOrCreateTripData", "wakeup Exception: " + e.getLocalizedMessage());
            }
        }

        return this.tripInfo;
    }

    /**
     * The new record holds only the trip id and is encrypted to the trip file at once, so the file
     * exists from the first update onward.
     */
    private TripUploadInfo createTripData() {
        DiagnosticLogger.logDebugToFile(true, "TM", "createTripData", "createTripData has been called, with tripId:" + this.tripId);
        TripUploadInfo tripData = new TripUploadInfo();
        tripData.setTripID(this.tripId);
        String json = JsonUtils.toJson(tripData);
        this.writeTripDataToFile(json, this.tripFilePath);
        return tripData;
    }

    /**
     * Completes the trip and returns the cached record, or null when none can be loaded or
     * created. It fills in missing reference data, reloads an empty in-memory trail from the trail
     * file, commits in finishing mode and then deletes the trail and preamble files. The files are
     * removed only after commit2 has written the final record that uses their points.
     */
    public CoreEngineTripInfo finishTrip(boolean isTripStopFlow, boolean isInterruptedTrip) {
        DiagnosticLogger.logDebugToFile(true, "TM", "finishTrip", "isTripStopFlow: " + isTripStopFlow + ", isInterruptedTrip: " + isInterruptedTrip);
        CoreEngineTripInfo tripData = this.fetchOrCreateTripData();
        if (tripData == null) {
            DiagnosticLogger.logDebugToFile(true, "TM", "finishTrip", "Unable to finishTrip, tripData being null");
            return null;
        }

        if (tripData.getReferenceData() == null || tripData.getReferenceData().length() == 0) {
            tripData.setReferenceData(CryptoManager.INSTANCE.encrypt(DataStore.getDeviceId(this.context), 5));
            DiagnosticLogger.logDebugTagged("TM", "finishTrip",
                    "Fetching blank or null, picking saved ReferenceData from DataStore : " + tripData.getReferenceData());
        }

        DiagnosticLogger.logDebugTagged("TM", "finishTrip",
                "TripID: " + tripData.getTripID() + ", TerminationType: " + tripData.getTerminationType() + ", TerminationId: "
                        + tripData.getTerminationId());

        try {
            List<CoreEngineLocation> gpsTrailArray = tripData.getGpsTrailArray();
            // Only an empty trail is reloaded from the file, so points already in memory are not
            // added twice.
            if (gpsTrailArray.size() == 0) {
                if (this.gpsTrailsPath != null && this.gpsTrailsPath.length() > 0) {
                    DiagnosticLogger.logDebugTagged("TM", "finishTrip", "gpsTrailList has values, so adding. TripTrailPath is:" + this.gpsTrailsPath);
                    gpsTrailArray.addAll(this.getTrailsFromFile(this.gpsTrailsPath));
                } else {
                    DiagnosticLogger.logDebugToFile(true, "TM", "finishTrip", "gpsTrailList empty");
                }
            } else {
                DiagnosticLogger.logDebugToFile(true, "TM", "finishTrip", "gpsTrailList empty");
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "TM", "finishTrip", "Exception :" + e.getLocalizedMessage());
        }

        // Finishing commit: it embeds the trail and preamble, adds the device data and may notify
        // the listener when isTripStopFlow is true.
        this.commit2(true, isTripStopFlow, isInterruptedTrip);

        try {
            if (this.gpsTrailsPath != null && this.gpsTrailsPath.length() > 0) {
                File gpsTrailsFile = new File(this.gpsTrailsPath);
                if (gpsTrailsFile.exists()) {
                    // A file that cannot be deleted now is scheduled for deletion at VM exit
                    // instead.
                    if (!gpsTrailsFile.delete()) {
                        gpsTrailsFile.deleteOnExit();
                        DiagnosticLogger.logDebugToFile(true, "TM", "finishTrip", "Deleted the trials file after processing");
                    }
                } else {
                    DiagnosticLogger.logDebugToFile(true, "TM", "finishTrip", "trial file doesn't exist");
                }
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "TM", "finishTrip", " Exception : " + e.getLocalizedMessage());
        }

        try {
            if (this.tripPreamblePath != null && this.tripPreamblePath.length() > 0) {
                File preambleFile = new File(this.tripPreamblePath);
                if (preambleFile.exists() && !preambleFile.delete()) {
                    preambleFile.deleteOnExit();
                }
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "TM", "finishTrip", " Exception : " + e.getLocalizedMessage());
        }

        DiagnosticLogger.logDebugTagged("TM", "finishTrip", " Trip trail path : " + this.gpsTrailsPath);
        return tripData;
    }

    /**
     * Persists the current record without the finishing extras: no device data, no payload wrapper
     * and no listener callback.
     */
    public void saveTrip() {
        this.commit2(false, false,false);
    }

    /**
     * Writes the final payload JSON to the per-trip data-exchange file at most once. Nothing is
     * written when that file already exists or when an earlier write is still pending.
     */
    private void writeDataAndSendDataExchangeCallback(String tripJson, String tripID) {
        DiagnosticLogger.logDebugTagged("TM", "writeDataAndSendDataExchangeCallback", "trip ID :" + tripID);

        try {
            String fileFullPath = FileNames.getTripSummaryExchangePath(tripID);
            this.pendingCallback = new FileManager.WriteListener() {
                @Override
                public void onWriteComplete(boolean success) {
                    // Runs on completion whether or not the write succeeded. It detaches this
                    // listener and frees pendingWriter so that a later write can start.
                    pendingWriter.removeListener(pendingCallback);
                    pendingWriter = null;
                }
            };
            if (!(new File(fileFullPath)).exists() && this.pendingWriter == null) {
                this.pendingWriter = FileManager.getInstance(fileFullPath, ExecutorProvider.getDataExchangeExecutor());
                this.pendingWriter.addListener(this.pendingCallback);
                this.pendingWriter.writeToFile(tripJson, false);
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "TM", "writeDataAndSendDataExchangeCallback", "Exception : " + e.getLocalizedMessage
                    ());
        }
    }

    /**
     * Removes the encrypted trip file. Only when that file existed are the trail and preamble
     * files removed too, plus the unencrypted copy when asked. Each file that cannot be deleted
     * now is scheduled for deletion at VM exit. The unencrypted path is derived from the tripId
     * argument, while the other paths come from this instance's fields.
     */
    public void deleteTrip(String tripId, boolean deleteUnencryptedFile) {
        File tripFile = new File(this.tripFilePath);
        DiagnosticLogger.logDebugToFile(true, "TM", "deleteTrip", "" + this.tripFilePath);
        if (tripFile.exists()) {
            if (!tripFile.delete()) {
                tripFile.deleteOnExit();
            }

            File gpsTrailsFile = new File(this.gpsTrailsPath);
            if (gpsTrailsFile.exists() && !gpsTrailsFile.delete()) {
                gpsTrailsFile.deleteOnExit();
            }

            File researchGpsFile = new File(this.tripPreamblePath);
            if (researchGpsFile.exists() && !researchGpsFile.delete()) {
                researchGpsFile.deleteOnExit();
            }

            if (deleteUnencryptedFile) {
                File unencryptedTripFile = new File(FileNames.getUnencryptedTripPath(tripId));
                if (unencryptedTripFile.exists() && !unencryptedTripFile.delete()) {
                    unencryptedTripFile.deleteOnExit();
                }
            }
        }
    }

    public String getTripId() {
        return this.tripId;
    }

    /**
     * Adds only the points that the record does not hold yet; the loop starts at the current trail
     * size, which relies on the kernel passing the full cumulative point list each time. For
     * example, with 10 points stored and 15 passed in, indices 10 to 14 are converted and 5 lines
     * go to the encrypted trail file. The record must already be loaded.
     */
    private void addTripTrails(List<TripPoint> dekLocations) {
        if (dekLocations.isEmpty()) {
            DiagnosticLogger.logDebugToFile(true, "TM", "addTripTrails", "DEKLocations list if empty!!");
        } else {
            DiagnosticLogger.logDebugTagged("TM", "addTripTrials", "addTripTrials has been called");
            StringBuilder trailsStringBuilder = new StringBuilder();
            List<CoreEngineLocation> mTripTrailArray = this.tripInfo.getGpsTrailArray();

            for (int i = mTripTrailArray.size(); i < dekLocations.size(); ++i) {
                TripPoint geoPoint = dekLocations.get(i);
                CoreEngineLocation geoPointEx = new CoreEngineLocation();
                geoPointEx.setTimeStamp(DebugLog.formatTimeInZone(geoPoint.getTimestamp(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ", TimeZone.getDefault().getID()));
                geoPointEx.setTime(geoPoint.getTimestamp());
                geoPointEx.setLocationDateTime(new Date(geoPoint.getTimestamp()));
                geoPointEx.setLocation(geoPoint.getLatitude() + "," + geoPoint.getLongitude());
                geoPointEx.setLatitude(geoPoint.getLatitude());
                geoPointEx.setLongitude(geoPoint.getLongitude());
                geoPointEx.setSpeed(geoPoint.getSpeed());
                geoPointEx.setAccuracy(geoPoint.getAccuracy());
                geoPointEx.setAltitude(geoPoint.getAltitude());
                geoPointEx.setBearing(geoPoint.getBearing());
                mTripTrailArray.add(geoPointEx);
                // The file line keeps the seven-field order that getTrailsFromFile parses back, so
                // both methods must change together.
                trailsStringBuilder.append(geoPoint.getTimestamp());
                trailsStringBuilder.append(",");
                trailsStringBuilder.append(geoPoint.getLatitude());
                trailsStringBuilder.append(",");
                trailsStringBuilder.append(geoPoint.getLongitude());
                trailsStringBuilder.append(",");
                trailsStringBuilder.append(geoPoint.getSpeed());
                trailsStringBuilder.append(",");
                trailsStringBuilder.append(geoPoint.getAccuracy());
                trailsStringBuilder.append(",");
                trailsStringBuilder.append(geoPoint.getAltitude());
                trailsStringBuilder.append(",");
                trailsStringBuilder.append(geoPoint.getBearing());
                trailsStringBuilder.append("\n");
            }

            if (trailsStringBuilder.length() > 0) {
                this.appendToGpsTrailsFile(trailsStringBuilder.toString());
            }

            DiagnosticLogger.logDebugTagged("TM", "addTripTrials", "Setting Location Details to DEMTripInfo Object");
        }
    }

    /**
     * Opens the encrypted trail file in append mode with mode 8 and writes the text through a
     * PrintWriter; closing the writer also closes the cipher stream beneath it. On an exception
     * the error is logged and the text is not written again.
     */
    private void appendToGpsTrailsFile(String tripTrail) {
        File file = new File(this.gpsTrailsPath);
        CipherOutputStream mCipherOutputStream = null;

        try {
            mCipherOutputStream = CryptoManager.INSTANCE.openEncryptStream(file, true, 8);
            PrintWriter printWriter = new PrintWriter(mCipherOutputStream);
            printWriter.print(tripTrail);
            printWriter.close();
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "TM", "appendToGpsTrialsFile", "Exception :" + e.getLocalizedMessage());
        } finally {
            if (mCipherOutputStream != null) {
                try {
                    mCipherOutputStream.flush();
                } catch (IOException e) {
                    DiagnosticLogger.logWithLevel(true, "TM", "appendToGpsTrialsFile", "IOException handling CipherOutputStream : " + e.getLocalizedMessage());
                }
            }

        }

    }

    /**
     * Returns early only when all four lists are null or empty. Otherwise the kernel events become
     * a pair: the first list holds event infos and the second holds timed event details. The
     * summaries are then converted and appended to the first list in this order: input,
     * accel-align, location. Nothing here sorts them.
     */
    private void addEvents(List<KernelDrivingEvent> inputEventInfoList, List<TripSummary2> inputEventTimestamps, List<TripSummary2> locationEventTimestamps, List<TripSummary2> accelAlignEventTimestamps) {
        if ((inputEventInfoList == null || inputEventInfoList.size() <= 0) && (inputEventTimestamps == null || inputEventTimestamps.size() <= 0) && (accelAlignEventTimestamps == null || accelAlignEventTimestamps.size() <= 0) && (locationEventTimestamps == null || locationEventTimestamps.size() <= 0)) {
            DiagnosticLogger.logDebugToFile(true, "TM", "addEvents", "events object is null or empty!!!");
        } else {
            Pair contribution = EventInfoConverter.convertEventInfoList(inputEventInfoList);
            List<TripSummary2> sortedSummaries = new ArrayList();
            DiagnosticLogger.logDebugTagged("TM", "addEvents", "Adding Event Details to DEMTripInfo object ");

            try {
                if (inputEventTimestamps != null && inputEventTimestamps.size() > 0) {
                    sortedSummaries.addAll(inputEventTimestamps);
                }

                if (accelAlignEventTimestamps != null && accelAlignEventTimestamps.size() > 0) {
                    sortedSummaries.addAll(accelAlignEventTimestamps);
                }

                // The location list is added even when it is empty; only the null check applies
                // here.
                if (locationEventTimestamps != null) {
                    sortedSummaries.addAll(locationEventTimestamps);
                }

                for (TripSummary2 eventSummary : sortedSummaries) {
                    ((List) contribution.first).add(DebugLog.toTripEventInfo(eventSummary, TimeZone.getDefault().getID()));
                }
                // Both converted lists go to calculateEventCount, which appends them to the cached
                // record.
                calculateEventCount((List) contribution.first, (List) contribution.second);

            } catch (Exception e) {
                DiagnosticLogger.logWithLevel(true, "TM", "addEvents", "Fetch event Exception: " + e.getLocalizedMessage());
            }

        }
    }

    /**
     * Appends the converted event infos and timed details to the cached record, loading or
     * creating the record if needed; it only logs when no record is available.
     */
    private void calculateEventCount(List<CoreEngineEventInfo> mEventList, List<TimedEventInfo> timedEventList) {
        TripUploadInfo tripData = this.fetchOrCreateTripData();
        Iterator iterator = mEventList.iterator();

        while (iterator.hasNext()) {
            CoreEngineEventInfo eventInfoExItem = (CoreEngineEventInfo) iterator.next();
            if (eventInfoExItem.getEventType() != 101 && eventInfoExItem.getEventType() != 102 && eventInfoExItem.getEventType() != 201 && eventInfoExItem.getEventType() != 202 && eventInfoExItem.getEventType() != 105) {
                eventInfoExItem.getEventType();
            }
        }

        if (tripData != null) {
            tripData.addAllToEventList(mEventList);
            tripData.addEventDetails((Collection) timedEventList);
        } else {
            DiagnosticLogger.logDebugToFile(true, "TM", "calculateEventCount", "Unable to update,tripData being null");
        }

    }

    /**
     * Serializes the cached record and writes it to the encrypted trip file, and to the
     * unencrypted copy when the recorder switch is on. In finishing mode it also stamps version
     * and ad details, filters events, embeds the trail and preamble, adds device and config data,
     * wraps the record with a header and may pass it to the listener. In non-finishing mode the
     * plain record is saved. Nothing happens when no record is cached.
     */
    private void commit2(boolean finishing, boolean isTripStopFlow, boolean isInterruptedTrip) {
        DiagnosticLogger.logDebugToFile(true, "TM", "commit", "isFinishing: " + finishing);
        if (this.tripInfo != null) {
            if (finishing) {
                String engineVersion = DebugLog.getEngineVersion();
                this.tripInfo.setVersion(engineVersion);
                this.tripInfo.setAdId(DebugLog.getAdId(this.context));
                this.tripInfo.setHostSdk(DebugLog.getHostSdk(this.context));
                DiagnosticLogger.logDebugToFile(true, "TM", "commit", "DE_V : " + engineVersion);
                String logString = "startBatteryLevel set to : " + this.tripInfo.getStartBatteryLevel() + "endBatteryLevel set to : " + this.tripInfo.getEndBatteryLevel();
                DiagnosticLogger.logDebugTagged("TM", "commit", logString);
            }

            List<CoreEngineEventInfo> mEventList = this.tripInfo.getEventList();
            // Types 201 and 202 stay in the list but get no event detail. The end-time check
            // applies only to types 101 to 106, and every kept event of another type also gets an
            // event detail. The loop walks the original list while removals go to a copy, so the
            // list being iterated does not change.
            if (finishing && mEventList != null && mEventList.size() > 0) {
                List<CoreEngineEventInfo> mEventListNew = new ArrayList(mEventList);
                // The trip end time is parsed with the same second-precision pattern used when
                // event end times were formatted, so both sides compare as epoch milliseconds.
                long tripEndTime = DebugLog.parseTimeMillis(this.tripInfo.getEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                Iterator iterator = mEventList.iterator();

                int type;
                while(iterator.hasNext()) {
                    CoreEngineEventInfo eventInfoExItem = (CoreEngineEventInfo)iterator.next();
                    type = eventInfoExItem.getEventType();
                    if (type != 101 && type != 102 && type != 104 && type != 103 && type != 105 && type != 106) {
                        if (type == 201 || type == 202) {
                            continue;
                        }
                    } else if (DebugLog.parseTimeMillis(eventInfoExItem.getEventEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ") > tripEndTime) {
                        // Events ending after the trip end are dropped from the trip
                        mEventListNew.remove(eventInfoExItem);
                        continue;
                    }
                    this.tripInfo.addEventDetail(DebugLog.toInternalEvent(eventInfoExItem, null));
                }

                this.tripInfo.setEventList(mEventListNew);
            }

            // HTML escaping is disabled, so characters such as < and = stay literal in the stored
            // JSON. The exclusion strategy is built with the JsonExcluded annotation.
            Gson gson = new GsonBuilder().disableHtmlEscaping().setExclusionStrategies(new JsonUtils.ClassAndAnnotationExclusion(null, JsonUtils.JsonExcluded.class)).create();
            String dataExchangeJsonString = gson.toJson(this.tripInfo);
            JSONArray gpsTrails = null;
            JSONArray preamble = null;
            List<CoreEngineLocation> researchTrailList = this.tripInfo.getGpsTrailArray();
            List<CoreEngineLocation> researchList = this.tripInfo.getTripPreambleArray();
            // The plain trip JSON is written out when building the upload JSON fails
            String dataExchangeJsonString2 = dataExchangeJsonString;
            if (finishing) {
                try {
                    JSONObject dataExchangeJsonObject = new JSONObject(dataExchangeJsonString);
                    // Only the main trail is thinned by the configured interval; the preamble is
                    // always kept in full.
                    gpsTrails = buildGeoPointJson(researchTrailList, true);
                    preamble = buildGeoPointJson(researchList, false);
                    dataExchangeJsonObject.put("geoPoint", gpsTrails);
                    dataExchangeJsonObject.put("tripPreamble", preamble);
                    dataExchangeJsonString = dataExchangeJsonObject.toString();
                    DiagnosticLogger.logDebugTagged("TM", "commit", "isFinishing: " + finishing + ", trip data found");
                } catch (JSONException e) {
                    DiagnosticLogger.logTaggedWithData("TM", "commit", "JSONException :" + e.getLocalizedMessage());
                }
            }

            try {
                // The JSON is parsed back into a new TripUploadInfo, so the additions below are
                // made on demData and not on the cached tripInfo.
                TripUploadInfo demData = JsonUtils.fromJson(TripUploadInfo.class, dataExchangeJsonString);
                DiagnosticLogger.logDebugTagged("TM", "commit", "Creating DEMTripInfoEx object");
                if (finishing) {
                    demData.setFeatureSupport(collectDeviceSettings(this.context));
                    demData.setMobileAppVersion(DebugLog.getApplicationVersion(this.context));
                    demData.setMobileAppDevice(DebugLog.getDeviceModel());
                    demData.setMobileOsVersion(DebugLog.getAndroidVersion());
                    demData.setLocale(DataStore.getDeviceLocale(this.context));
                    demData.setRemoteConfigRef(String.valueOf(DataStore.getConsolidatedApiTimestamp(this.context)));
                    // The full serialized remote configuration is embedded as a JSON object, and
                    // remoteConfigRef records the consolidated API timestamp as text.
                    demData.setConfig(com.google.gson.JsonParser.parseString(RemoteConfigStore.INSTANCE.serializeConfigurations()).getAsJsonObject());
                    if (demData.getReferenceData() == null || demData.getReferenceData().length() == 0) {
                        demData.setReferenceData(CryptoManager.INSTANCE.encrypt(DataStore.getDeviceId(this.context), 5));
                        DiagnosticLogger.logDebugTagged("TM", "commit", "Fetching blank or null, picking saved ReferenceData from DataStore : " + demData.getReferenceData());
                    }
                }

                // Collision and advanced-crash details are added on every commit, finishing or
                // not, as long as the matching remote event is enabled.
                Event event = RemoteConfig.getEventByName("crashDetection");
                if(event != null && event.getEnabled()) {
                    if(!collisionEvents.isEmpty()) {
                        DiagnosticLogger.logDebugTagged("TM","commit() - Add Collision","Collision Event List Size  : " + collisionEvents.size());
                        demData.addEventDetails(collisionEvents);
                    }
                } else {
                    DiagnosticLogger.logDebugTagged("TM","commit() - Add Collision"," Collision: Collision Detection is disabled");
                }

                Event eventAM = RemoteConfig.getEventByName("crashDetectionAMD");
                if(eventAM != null && eventAM.getEnabled()) {
                    if(!advancedCrashEvents.isEmpty()) {
                        DiagnosticLogger.logDebugTagged("TM","commit() - Add AdvancedCrash","AdvancedCrash Event List Size  : " + advancedCrashEvents.size());
                        demData.addEventDetails(advancedCrashEvents);
                    }
                }else {
                    DiagnosticLogger.logDebugTagged("TM","commit() - Add AdvancedCrash"," AdvancedCrash:Detection is disabled");
                }

                // The research diagnostics block is built only for trips that pass isValidTrip;
                // for the others TripEventCache.flushTrips runs instead. Any earlier diagnostics
                // text is kept as the gap field. Interrupted trips take unprocessed events from
                // the cache, and normal stops take pending ones.
                if (finishing && this.context != null) {
                    boolean isValidTrip = isValidTrip((CoreEngineTripInfo)this.tripInfo);
                    if (isValidTrip) {
                        TripConfigPayload tripConfig = new TripConfigPayload();
                        UploadCount rawGpsCount = new UploadCount();
                        // A default of -1 is passed here, so a counter missing from preferences
                        // appears as -1 in the payload.
                        rawGpsCount.setTotal(PreferenceHelper.getFromPreference(this.context, "totalGPSCount", -1));
                        rawGpsCount.setUploaded(PreferenceHelper.getFromPreference(this.context, "rtgpsGPSCount", -1));
                        CollisionConfiguration collisionConfig = RemoteConfig.getConfigOrNew("crashDetection", CollisionConfiguration.class);
                        SensorThresholds sensorThresholds = new SensorThresholds();
                        sensorThresholds.setAccelerationThreshold(CollisionManager.accelerationMagnitudeThreshold);
                        sensorThresholds.setMinSpeedStart(CollisionManager.minSpeedStartMems);
                        sensorThresholds.setGammaP(CollisionManager.gammaP);
                        String finalTripData = demData.getResearchDiagnostics();
                        if (!DebugLog.isEmpty(finalTripData)) {
                            tripConfig.setGap(finalTripData);
                        }
                        tripConfig.setResearch(!isInterruptedTrip ? TripEventCache.collectPendingEvents(this.context) : TripEventCache.collectUnprocessedEvents(this.context));
                        tripConfig.setStopTimerId(TripEventCache.getPendingCount(this.context));
                        DiagnosticLogger.logDebugToFile(true, "TM", "commit", "Adding NotificationEndTs at TripStop with Timestamp - " + System.currentTimeMillis());
                        tripConfig.setNotiEndTs(System.currentTimeMillis());
                        tripConfig.setRtGps(rawGpsCount);
                        tripConfig.setCollisionConfigs(sensorThresholds);
                        finalTripData = gson.toJson(tripConfig);
                        DiagnosticLogger.logDebugToFile(false, "TM", "commit()", "finalResearchData : " + finalTripData);

                        try {
                            // The serialized TripConfigPayload, encrypted with mode 2, replaces
                            // the plain research diagnostics. If the encryption throws, the
                            // earlier value stays and only a log line is written.
                            demData.setResearchDiagnostics(CryptoManager.INSTANCE.encrypt(finalTripData, 2));
                        } catch (Exception e) {
                            DiagnosticLogger.logWithLevel(true, "TM", "commit()", "Encryption Exception!!!");
                        }
                    } else {
                        TripEventCache.flushTrips(this.context);
                    }
                }

                try {
                    if (finishing) {
                        // The payload carries a rounded clone of demData with its event list set
                        // to null.
                        TripUploadInfo demDataCopy = this.getTripInfoForPayload(demData);
                        demDataCopy.setEventList(null);
                        // The header message name is MB-DE-MSG0001 when trip summary payload
                        // upload is enabled. It becomes MB-DE-MSG0002 whenever data exchange is
                        // on, and stays empty when neither holds.
                        String configName = "";
                        Event tripEvent = RemoteConfig.getEventByName("automotiveTripSummary");
                        if (tripEvent != null && tripEvent.getPayloadUpload()) {
                            configName = "MB-DE-MSG0001";
                        }

                        if (RemoteConfigStore.INSTANCE.getConfigurations().getDataExchange()) {
                            configName = "MB-DE-MSG0002";
                        }

                        EventHeader metaData;
                        if (this.context != null) {
                            // The customer id goes into the header as is, while the user id is
                            // encrypted with mode 5 first.
                            String customerId = DataStore.getCustomerId(this.context);
                            String encryptedUserId = CryptoManager.INSTANCE.encrypt(DataStore.getUserId(this.context), 5);
                            metaData = new EventHeader(customerId, encryptedUserId, String.valueOf(System.currentTimeMillis()), configName);
                        } else {
                            metaData = new EventHeader("", "", String.valueOf(System.currentTimeMillis()), configName);
                        }

                        TripSummaryPayload tripSummaryPayload = new TripSummaryPayload();
                        tripSummaryPayload.setMetaData(metaData);
                        tripSummaryPayload.setUpload(demDataCopy);
                        dataExchangeJsonString2 = gson.toJson(tripSummaryPayload);

                        try {
                            JSONObject dataExchangeJsonObject2 = new JSONObject(dataExchangeJsonString2);
                            // When the serialized payload lacks tripSummaryUpload, commit2 returns
                            // here, so neither the listener call nor the file writes below run for
                            // this commit.
                            if (!dataExchangeJsonObject2.has("tripSummaryUpload")) {
                                return;
                            }

                            JSONObject obj = dataExchangeJsonObject2.getJSONObject("tripSummaryUpload");
                            // Event details are stripped from the payload JSON after
                            // serialization, so they remain in demData but are not in the saved or
                            // delivered text.
                            if (obj.has("eventDetailsInfo")) {
                                obj.remove("eventDetailsInfo");
                            }

                            dataExchangeJsonString2 = dataExchangeJsonObject2.toString();
                        } catch (JSONException e) {
                            DiagnosticLogger.logTagged("TM", "commit");
                        }
                    } else {
                        // Non-finishing saves store demData unwrapped, which is why the readers
                        // check for tripSummaryUpload.
                        dataExchangeJsonString2 = gson.toJson(demData);
                    }

                    // gpsTrails is non-null only in finishing mode after the geo arrays were
                    // built. In that case rounded copies replace the geoPoint and tripPreamble
                    // arrays inside tripSummaryUpload.
                    if (gpsTrails != null) {
                        JSONObject uploadJsonObject = new JSONObject(dataExchangeJsonString2);
                        uploadJsonObject.getJSONObject("tripSummaryUpload").put("geoPoint", DataRounder.roundJsonLocations(gpsTrails));
                        uploadJsonObject.getJSONObject("tripSummaryUpload").put("tripPreamble", DataRounder.roundJsonLocations(preamble));
                        dataExchangeJsonString2 = uploadJsonObject.toString();
                    }
                } catch (Exception e) {
                    DiagnosticLogger.logWithLevel(true, "TM", "commit", "Exception while preparing the finalJsonToUpload, Exception :" + e.getLocalizedMessage());
                }

                // Every doubled backslash in the final JSON text becomes a single one before the
                // text is delivered or written.
                dataExchangeJsonString2 = dataExchangeJsonString2.replace("\\\\", "\\");
                // The listener and the data-exchange file are reached only on the trip-stop path,
                // for a valid trip with both payload upload and data exchange enabled; the file
                // copy also needs the recorder switch.
                if (isTripStopFlow && isValidTrip((CoreEngineTripInfo)this.tripInfo)) {
                    Event tripSummaryEvent = RemoteConfig.getEventByName("automotiveTripSummary");
                    if (tripSummaryEvent != null && tripSummaryEvent.getPayloadUpload()) {
                        if (RemoteConfigStore.INSTANCE.getConfigurations().getDataExchange()) {
                            if (this.dataExchangeListener != null) {
                                DiagnosticLogger.logDebugTagged("TM", "commit", "mDataExchangeListener != null, sending the onReceiveDataExchange callback");
                                // The listener gets a JSONObject parsed from the same final text
                                // that is written to the trip file below, along with this trip's
                                // id.
                                this.dataExchangeListener.onReceiveTripDataExchange(new JSONObject(dataExchangeJsonString2), this.tripId);
                            } else {
                                DiagnosticLogger.logDebugTagged("TM", "commit", "isTripStopFlow: " + isTripStopFlow + ", mDataExchangeListener:" + this.dataExchangeListener + ", dataExchange:" + RemoteConfigStore.INSTANCE.getConfigurations().getDataExchange());
                            }

                            if (this.rawDataEnabled) {
                                this.writeDataAndSendDataExchangeCallback(dataExchangeJsonString2, this.tripInfo.getTripID());
                            }
                        } else {
                            DiagnosticLogger.logDebugToFile(true, "TM", "commit", "dataExchange is false, cannot send onReceiveTripDataExchange callback to client");
                        }
                    } else {
                        DiagnosticLogger.logDebugToFile(true, "TM", "commit", "dataExchange is false, cannot send onReceiveTripDataExchange callback to client");
                    }
                } else {
                    DiagnosticLogger.logDebugTagged("TM", "commit", "isTripStopFlow: " + isTripStopFlow + ", mDataExchangeListener:" + this.dataExchangeListener);
                }
            } catch (Exception e) {
                DiagnosticLogger.logTaggedWithData("TM", "commit", "Exception :" + e.getLocalizedMessage());
            }

            DiagnosticLogger.logDebugTagged("TM", "commit", "Writing the Trip JSON to the encrypted file");
            // The text written here is the wrapped payload after a finishing commit and the plain
            // record otherwise, so readers must handle both shapes.
            this.writeTripDataToFile(dataExchangeJsonString2, this.tripFilePath);
            if (this.rawDataEnabled) {
                DiagnosticLogger.logDebugTagged("TM", "commit", "Writing the Trip JSON to the unencrypted file");
                this.writeTripDataToFileWithoutEncryption(this.unencryptedTripPath, dataExchangeJsonString2);
            }
        } else {
            DiagnosticLogger.logDebugTagged("TM", "commit", "isFinishing: " + finishing + "trip data found to be null");
        }

    }

    /**
     * Converts trail points to JSON objects, adding a gpsEpoch field to each. Thinning applies
     * only when requested and the configured interval is positive; the seconds are converted to
     * milliseconds. A point is kept only when at least that interval has passed since the last
     * kept point. The last point is then appended unless it serialized the same as the last kept
     * one. A null or empty list gives an empty array.
     */
    private JSONArray buildGeoPointJson(List<CoreEngineLocation> researchTrailList, boolean removeSimilarJsons) {
        JSONArray geoPointsArray = new JSONArray();
        if (researchTrailList != null && researchTrailList.size() > 0) {
            DiagnosticLogger.logDebugTagged("TM", "fetchFilteredGeopoints", "Adding the GPS trials here");
            Gson gson2 = new GsonBuilder().disableHtmlEscaping().setExclusionStrategies(new JsonUtils.ClassAndAnnotationExclusion(null, JsonUtils.JsonIncluded.class)).create();

            try {
                AutomotiveTripSummaryConfig tripSummaryConfig = RemoteConfig.getConfigOrNew("automotiveTripSummary", AutomotiveTripSummaryConfig.class);
                float geopointInterval = tripSummaryConfig.getGeoPointIntervalSeconds() * 1000.0F;
                if(removeSimilarJsons && geopointInterval > 0f) {
                    String previousJson = "";
                    // Starting at 0 lets the first point pass the check whenever its
                    // epoch-millisecond time is at least the interval. Example with a 5-second
                    // interval and times T, T+2000, T+5000 and T+6000: T and T+5000 are kept, and
                    // T+6000 is added as the last point, giving three entries.
                    long previousTimestamp = 0;
                    for(CoreEngineLocation geoPointEx : researchTrailList) {
                        long timestamp = geoPointEx.getTime();
                        if(timestamp - previousTimestamp >= geopointInterval) {
                            String geoPointJson = gson2.toJson(geoPointEx);
                            geoPointsArray.put(new JSONObject(geoPointJson).put("gpsEpoch", timestamp));
                            previousJson = geoPointJson;
                            previousTimestamp = timestamp;
                        }
                    }
                    CoreEngineLocation geoPointLast = researchTrailList.get(researchTrailList.size() - 1);
                    String geoPointLastJson = gson2.toJson(geoPointLast);
                    // The comparison ignores case and uses whole serialized objects, so the last
                    // point is skipped only when it is the point kept last.
                    if(!previousJson.equalsIgnoreCase(geoPointLastJson)) {
                        geoPointsArray.put(new JSONObject(geoPointLastJson).put("gpsEpoch", geoPointLast.getTime()));
                    }
                } else {
                    for (CoreEngineLocation geoPointEx : researchTrailList) {
                        String geoPointJson = gson2.toJson(geoPointEx);
                        geoPointsArray.put(new JSONObject(geoPointJson).put("gpsEpoch", geoPointEx.getTime()));
                    }
                }

            } catch (JSONException e) {
                DiagnosticLogger.logWithLevel(true, "TM", "fetchFilteredGeopoints", "JSONException :" + e.getLocalizedMessage());
            }

        }

        return geoPointsArray;
    }

    /**
     * A trip is valid when both its covered distance and its duration reach the minimums from the
     * automotive trip summary config; a value equal to the minimum passes. A null trip is invalid,
     * and every invalid case is logged.
     */
    public static boolean isValidTrip(CoreEngineTripInfo tripData) {
        String tag = "";
        AutomotiveTripSummaryConfig tripSummaryConfig = RemoteConfig.getConfigOrNew("automotiveTripSummary", AutomotiveTripSummaryConfig.class);
        if (tripData != null) {
            if (tripData.getDistanceCovered() >= tripSummaryConfig.getMinTripDistanceMiles() && tripData.getDuration() >= tripSummaryConfig.getMinTripDurationSeconds()) {
                return true;
            }

            tag = "Trip is NOT VALID, getDistanceCovered():" + tripData.getDistanceCovered() + ", getDuration(): " +
                    tripData.getDuration();
        } else {
            tag = "Trip is INVALID, mTripData null";
        }

        DiagnosticLogger.logDebugToFile(true, "TM", "isValidTrip", tag);
        return false;
    }

    /**
     * Returns a rounded clone of the record. If cloning or rounding throws, the original unrounded
     * object is returned instead, and a null input returns null.
     */
    private TripUploadInfo getTripInfoForPayload(TripUploadInfo tripData) {
        if (tripData != null) {
            try {
                TripUploadInfo tripCopy = (TripUploadInfo) tripData.clone();
                DataRounder.roundTrip(tripCopy);
                return tripCopy;
            } catch (Exception e) {
                DiagnosticLogger.logWithLevel(true, "TM", "getTripInfoForPayload", "Exception :" + e.getLocalizedMessage());
                return tripData;
            }
        }

        return tripData;
    }

    /**
     * Creates the parent folders and the file when needed, then encrypts the whole string with
     * mode 1, the mode readDecryptedFile uses to read it back. It returns false when opening or
     * writing fails. The bytes use the platform default charset, and the reader decodes them as
     * UTF-8.
     */
    public boolean writeTripDataToFile(String dataExchangeJsonModified, String tripFilePath) {
        File tripFile = new File(tripFilePath);
        CipherOutputStream cipherOutputStream = null;

        boolean written;
        try {
            if (!tripFile.getParentFile().exists()) {
                tripFile.getParentFile().mkdirs();
            }

            if (!tripFile.exists()) {
                tripFile.createNewFile();
            }

            // The whole file is rewritten on every commit, not appended to. If close fails, the
            // error is logged and false is returned.
            cipherOutputStream = CryptoManager.INSTANCE.openEncryptStream(tripFile, false, 1);
            cipherOutputStream.write(dataExchangeJsonModified.getBytes());
            written = true;
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "TM", "writeTripDataToFile", "Exception :" + e.getLocalizedMessage());
            return false;
        } finally {
            if (cipherOutputStream != null) {
                try {
                    cipherOutputStream.close();
                } catch (IOException e) {
                    DiagnosticLogger.logWithLevel(true, "TM", "writeTripDataToFile", "IOException :" + e.getLocalizedMessage());
                    written = false;
                }
            }

        }

        return written;
    }

    /**
     * Plain-text counterpart of writeTripDataToFile. A FileOutputStream opened without the append
     * flag truncates and rewrites the file each time. Failures are only logged, and the method
     * gives no result.
     */
    public void writeTripDataToFileWithoutEncryption(String unencryptedTripFilePath, String dataExchangeJson) {
        File unencryptedTripFile = new File(unencryptedTripFilePath);
        FileOutputStream jsonOutputStream = null;

        try {
            if (!unencryptedTripFile.getParentFile().exists()) {
                unencryptedTripFile.getParentFile().mkdirs();
            }

            if (!unencryptedTripFile.exists()) {
                unencryptedTripFile.createNewFile();
            }

            jsonOutputStream = new FileOutputStream(unencryptedTripFile);
            jsonOutputStream.write(dataExchangeJson.getBytes());
        } catch (IOException e) {
            DiagnosticLogger.logWithLevel(true, "TM", "writeTripDataToFileWithoutEncryption", "IOException :" + e.getLocalizedMessage());
        } finally {
            if (jsonOutputStream != null) {
                try {
                    jsonOutputStream.close();
                } catch (IOException e) {
                    DiagnosticLogger.logWithLevel(true, "TM", "writeTripDataToFileWithoutEncryption", "IOException handling " +
                            "FileOutputStream:" + e.getLocalizedMessage());
                }
            }

        }

    }

    /**
     * Writes filtered GPS samples as CSV rows to the processed file. It returns true only when
     * rows were appended, and false when the recorder is off, the list is null or empty, or an
     * exception occurs. Unlike writeLocationDetails, it leaves the list unchanged.
     */
    public boolean writeProcessedGpsData(List<GpsSensorData> gpsSensorDataList) {
        if (!this.rawDataEnabled) {
            return false;
        } else {
            try {
                if (gpsSensorDataList == null || gpsSensorDataList.isEmpty()) {
                    return false;
                }

                StringBuilder sb = new StringBuilder();
                Iterator iterator = gpsSensorDataList.iterator();

                while (iterator.hasNext()) {
                    GpsSensorData locSample = (GpsSensorData) iterator.next();
                    // Both time columns come from the sensor time, and the elapsed-time and
                    // battery columns are written as 0, because these samples carry neither value.
                    long gpsEpoch = locSample.getSensorTime().longValue();
                    long receivedTime = locSample.getSensorTime().longValue();
                    float speed = locSample.getSpeed().floatValue();
                    // The mph column is derived from the speed in meters per second, so the raw
                    // and mph columns always describe the same value.
                    float speedInMPH = DebugLog.metersPerSecondToMph((double) locSample.getSpeed().floatValue());
                    double altitude = locSample.getAltitude().doubleValue();
                    float bearing = locSample.getBearing().floatValue();
                    float horizontalAccuracy = locSample.getAccuracy().floatValue();
                    double latitude = locSample.getLatitude().doubleValue();
                    double longitude = locSample.getLongitude().doubleValue();
                    long eleapseRealTime = 0L;
                    float batteryLevel = 0.0F;
                    this.buildGpsRow(gpsEpoch, receivedTime, speed, speedInMPH, altitude, bearing, horizontalAccuracy, latitude,
                            longitude, eleapseRealTime, batteryLevel, sb);
                }

                String csvLines = sb.toString();
                if (!csvLines.isEmpty()) {
                    this.appendToProcessedFile(csvLines);
                    return true;
                }

                return false;
            } catch (Exception e) {
                DiagnosticLogger.logTaggedWithData("TM", "writeProcessedGpsData", "Error writing processed GPS file.");
                return false;
            }
        }
    }

    /**
     * Appends one 20-value line to sb in the header's column order: the three columns after
     * speedInMPH are single spaces, the ignored flag is always N and the location count is always
     * 1. It returns the builder's whole text, which both callers ignore.
     */
    private String buildGpsRow(long gpsEpoch, long receivedTime, float speed, float speedInMPH, double altitude, float bearing, float horizontalAccuracy, double latitude, double longitude, long eleapseRealTime, float batteryLevel, StringBuilder sb) {
        String chargedStatus = "Unplugged";
        // The charging status reflects the charger state when the row is built, not when the
        // sample was taken.
        if (BatteryChecker.isChargerConnected(this.context)) {
            chargedStatus = "Plugged";
        }

        // Row times carry milliseconds and a zone offset, unlike the second-precision pattern used
        // for trip events.
        String gpsTime = DebugLog.formatTimeW3C(gpsEpoch, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
        String receivedTimeString = DebugLog.formatTimeW3C(receivedTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
        sb.append(this.tripId);
        sb.append(",");
        sb.append(gpsTime);
        sb.append(",");
        sb.append(gpsEpoch);
        sb.append(",");
        sb.append(receivedTimeString);
        sb.append(",");
        sb.append(receivedTime);
        sb.append(",");
        sb.append(altitude);
        sb.append(",");
        sb.append(bearing);
        sb.append(",");
        sb.append(horizontalAccuracy);
        sb.append(",");
        sb.append(latitude);
        sb.append(",");
        sb.append(longitude);
        sb.append(",");
        sb.append(speed);
        sb.append(",");
        sb.append(speedInMPH);
        sb.append(",");
        sb.append(" ");
        sb.append(",");
        sb.append(" ");
        sb.append(",");
        sb.append(" ");
        sb.append(",");
        sb.append(chargedStatus);
        sb.append(",");
        sb.append(batteryLevel);
        sb.append(",");
        sb.append("N");
        sb.append(",");
        sb.append("1");
        sb.append(",");
        sb.append(eleapseRealTime);
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Decrypts the whole file with mode 1 in 1024-byte chunks, decodes it as UTF-8 and trims
     * surrounding whitespace. It returns null when the file does not exist or any step fails. On
     * failure the file is also scheduled for deletion at VM exit.
     */
    public static String readDecryptedFile(String tripFilePath, CryptoManager cryptoManager) {
        String response = null;
        File file = new File(tripFilePath);
        if (file.exists()) {
            CipherInputStream mCipherInputStream = null;
            ByteArrayOutputStream mByteArrayOutputStream = null;

            try {
                mCipherInputStream = cryptoManager.openDecryptStream(file, 1);
                mByteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                int i;
                // Reading stops only at end of stream (-1); a zero-length read writes nothing and
                // the loop continues.
                while((i = mCipherInputStream.read(buffer, 0, buffer.length)) != -1) {
                    mByteArrayOutputStream.write(buffer, 0, i);
                }

                mByteArrayOutputStream.flush();
                byte[] ret = mByteArrayOutputStream.toByteArray();
                response = new String(ret, "UTF-8");
                response = response.trim();
            } catch (Exception e) {
                DiagnosticLogger.logWithLevel(true, "TM", "fetchDecryptedData", "Exception " + e.getLocalizedMessage());
                if (file.exists()) {
                    file.deleteOnExit();
                }

                DiagnosticLogger.logWithLevel(true, "TM", "fetchDecryptedData", "Deleting file - Filepath -  " + tripFilePath);
            } finally {
                if (mCipherInputStream != null) {
                    try {
                        mCipherInputStream.close();
                    } catch (IOException e) {
                        DiagnosticLogger.logWithLevel(true, "TM", "fetchTripData", "IOException handling CipherInputStream :" +
                                e.getLocalizedMessage());
                    }
                }

                if (mByteArrayOutputStream != null) {
                    try {
                        mByteArrayOutputStream.close();
                    } catch (IOException e) {
                        DiagnosticLogger.logWithLevel(true, "TM", "fetchTripData", "IOException handling ByteArrayOutputStream :" +
                                e.getLocalizedMessage());
                    }
                }

            }
        }

        return response;
    }
}
