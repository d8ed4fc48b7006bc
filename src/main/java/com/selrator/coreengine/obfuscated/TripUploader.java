/*
 * Turns a stored trip into a JSON summary and queues it for upload, deleting trips that must not
 * or cannot be sent. uploadTrips wraps a log entry in a TripManager and hands it to uploadTrip.
 * That method checks engine and remote-config gates, loads the payload, drops trips with no GPS
 * trail or failing TripManager.isValidTrip, stamps device and upload data, and writes the JSON
 * back to the trip file. uploadTripSummary then reloads that file, adds a gpsEpoch to every trail
 * point and queues a POST with auth headers; its callback deletes the file on success or on a 400
 * or 413 reply.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import com.selrator.coreengine.beans.CoreEngineLocation;
import com.selrator.coreengine.driving.CoreEngineManager;
import com.selrator.coreengine.remoteconfig.beans.Event;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class prepares trip summaries and uploads them.
 */
public class TripUploader {
    /**
     * True from the moment NetworkControllerManager accepts a request until its callback runs,
     * whatever the result.
     */
    private static boolean uploadInProgress = false;

    /**
     * Re-serializes each trail point with a plain Gson that has no exclusion strategy, adds a
     * gpsEpoch string formatted from the point's time, and replaces the geoPoint and tripPreamble
     * arrays under tripSummaryUpload, keeping list order. Any exception, such as a missing
     * tripSummaryUpload key or a null list, yields an empty string, which uploadTripSummary then
     * rejects as invalid request data.
     */
    private static String appendGpsEpochToTrails(String rawJsonString, List<CoreEngineLocation> gpsTrail, List<CoreEngineLocation> preAmbleTrail) {
        try {
            JSONObject demTripInfoJsonObject = new JSONObject(rawJsonString);

            JSONArray increasedGpsTrailArray = new JSONArray();
            JSONArray increasedPreambleTrailArray = new JSONArray();

            Gson newGson = new GsonBuilder().disableHtmlEscaping().create();

            for (CoreEngineLocation coreEngineLocationObj : gpsTrail) {
                String jsonString = newGson.toJson(coreEngineLocationObj);
                JSONObject singleGpsTrailJSON = new JSONObject(jsonString);
                String gpsEpochString = DebugLog.formatTimeW3C(coreEngineLocationObj.getTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                singleGpsTrailJSON.put("gpsEpoch", gpsEpochString);
                increasedGpsTrailArray.put(singleGpsTrailJSON);
            }

            for (CoreEngineLocation coreEngineLocationObj : preAmbleTrail) {
                String jsonString = newGson.toJson(coreEngineLocationObj);
                JSONObject singleGpsTrailJSON = new JSONObject(jsonString);
                String gpsEpochString = DebugLog.formatTimeW3C(coreEngineLocationObj.getTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                singleGpsTrailJSON.put("gpsEpoch", gpsEpochString);
                increasedPreambleTrailArray.put(singleGpsTrailJSON);
            }

            demTripInfoJsonObject.getJSONObject("tripSummaryUpload").put("geoPoint", increasedGpsTrailArray);
            demTripInfoJsonObject.getJSONObject("tripSummaryUpload").put("tripPreamble", increasedPreambleTrailArray);

            return demTripInfoJsonObject.toString();
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "TDUH", "appendGpsEpochTimeToTrails", "Exception: " + e.getLocalizedMessage());
            return "";
        }
    }

    /**
     * A new map on each call, holding only the JSON content type; it is passed to DeRequest
     * alongside the auth headers.
     */
    private static HashMap<String, String> getJsonHeaders() {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Uploads the trip described by the given log entry and then the pending trips.
     */

    public static synchronized void uploadTrips(Context context, LogFileEntry logEntry) {
        // uploadPendingTrips is true here, so a successful upload also starts the upload of
        // unsubmitted trips.
        TripManager mManager = new TripManager(context, logEntry);
        uploadTrip(context, mManager, true);
    }

    /**
     * Reports to the app listener through CoreEngineManager when both the manager and its listener
     * exist; otherwise it only logs.
     */
    private static void notifyTripUploaded(String tripId, long timeSinceStalled) {
        if (null != CoreEngineManager.getInstance() && null != CoreEngineManager.getInstance().getCoreEngineEventListener())
            CoreEngineManager.getInstance().getCoreEngineEventListener().onTripUploaded(tripId, timeSinceStalled);
        else
            DiagnosticLogger.logDebugToFile(true, "TDUH", "notifyTripUpload", "stop; no DrivingEngineNotifierListener");
    }

    /**
     * Method for uploading a single trip. The trip is read from its file, written back as JSON and
     * its summary upload is requested.
     */
    public static synchronized void uploadTrip(Context context, TripManager tripManager, boolean uploadPendingTrips) {
        String message = "";
        // The gates run in this order: engine disabled, payload upload turned off, data exchange
        // on; only the last two delete the trip file.
        if (EngineStatus.isEngineDisabled()) {
            DiagnosticLogger.logWithLevel(true, "TDUH", "uploadTrip", "Can't upload trip, as engine is disabled");
            DebugLog.handleUserFriendlyLog("Can't upload trip, as engine is disabled\n", context);
            return;
        }
        //FORCE delete files if Payload upload disabled
        Event tripSummary = RemoteConfig.getEventByName("automotiveTripSummary");

        // A missing automotiveTripSummary event lets the upload continue; only an explicit
        // payloadUpload of false deletes the file. Errors from the deletion are caught as well, so
        // this branch always returns without throwing.
        if (tripSummary != null && ! tripSummary.getPayloadUpload()) {
            DiagnosticLogger.logWithLevel(true, "TDUH", "uploadTrip", "Can't upload trip as payloadUpload is disabled");
            DebugLog.handleUserFriendlyLog("Can't upload trip as payloadUpload is disabled\n", context);
            try {
                deleteTripFile(tripManager.getTripId(), context);
            } catch (Exception | Error e) {
                DiagnosticLogger.logWithLevel(true, "TDUH", "uploadTrip", "Exception: " + e.getLocalizedMessage());
            }
            return;
        }
        //When DataExchange is enabled, the trip is deleted instead of uploaded
        RemoteConfigStore remoteConfigStore = RemoteConfigStore.INSTANCE;
        if (remoteConfigStore.getConfigurations().getDataExchange()) {
            DiagnosticLogger.logWithLevel(true, "TDUH", "uploadTrip", "Can't upload trip, as DataExchange is enabled");
            DebugLog.handleUserFriendlyLog("Can't upload trip, as DataExchange is enabled\n", context);
            deleteTripFile(tripManager.getTripId(), context);
            return;
        }
        if (tripManager == null) {
            DiagnosticLogger.logWithLevel(true, "TDUH", "uploadTrip", "TripManager is null; Don't upload");
            return;
        }

        // The payload is read through the TripManager; a null payload or null upload info falls
        // through to the closing log without deleting anything.
        TripSummaryPayload demTripSummaryPayload = tripManager.fetchExchangeData();

        if (null != demTripSummaryPayload) {
            EventHeader demMetaData = demTripSummaryPayload.getMetaData();
            if (demMetaData != null) {
                // The message type id is set on the metadata before serialization so that the
                // written JSON carries it.
                demMetaData.setMessageTypeId("MB-DE-MSG0001");
            }

            TripUploadInfo tripInfo = demTripSummaryPayload.getUpload();
            if (tripInfo != null) {
                try {
                    DiagnosticLogger.logDebugToFile(true, "TDUH", "uploadTrip", "TerminationId : TerminationType : TripID : " + tripInfo.getTerminationId() + ", " + tripInfo.getTerminationType() + ", " + tripInfo.getTripID());

                    // One timestamp feeds both the W3C upload time and the upload epoch, so the
                    // two always agree.
                    long timeSinceStalled = System.currentTimeMillis();

                    // Trips with no GPS points are deleted through TripManager rather than
                    // uploaded, and so are trips failing isValidTrip below.
                    if (tripInfo.getGpsTrailArray() == null || tripInfo.getGpsTrailArray().isEmpty()) {
                        tripManager.deleteTrip(tripInfo.getTripID(), true);
                        DiagnosticLogger.logDebugToFile(true, "TDUH", "uploadTrip", "Deleting the trip, returning and not uploading, as Gps Trails are missing for Trip :" + tripInfo.getTripID());
                        return;
                    }

                    if (!TripManager.isValidTrip(tripInfo)) {
                        tripManager.deleteTrip(tripManager.getTripId(), true);
                        DiagnosticLogger.logDebugToFile(true, "TDUH", "uploadTrip", "Deleting invalid trip, returning and not uploading, :" + tripInfo.getTripID());
                        return;
                    }
                    String mobileAppVersion = DebugLog.getApplicationVersion(context);
                    // Underscores are stripped from the version, model and OS strings before they
                    // are stored in the payload.
                    tripInfo.setMobileAppVersion(DebugLog.stripUnderscores(mobileAppVersion));
                    tripInfo.setMobileAppDevice(DebugLog.stripUnderscores(DebugLog.getDeviceModel()));
                    tripInfo.setMobileOsVersion(DebugLog.stripUnderscores(DebugLog.getAndroidVersion()));

                    tripInfo.setTripUploadTs(DebugLog.getCurrentTimeStampW3C(timeSinceStalled));
                    tripInfo.setTripUploadEpoch(timeSinceStalled);
                    // Empty or missing reference data is filled with the device id from DataStore,
                    // encrypted by CryptoManager.
                    if (tripInfo.getReferenceData() == null || tripInfo.getReferenceData().length() == 0) {
                        CryptoManager cryptoManager = CryptoManager.INSTANCE;
                        tripInfo.setReferenceData(cryptoManager.encrypt(DataStore.getDeviceId(context), 5));
                        DiagnosticLogger.logDebugTagged("TDUH", "uploadTrip", "Fetching blank or null, picking saved ReferenceData from DataStore : " + tripInfo.getReferenceData());
                    }
                    // The exclusion strategy is built from JsonUtils.JsonIncluded, and
                    // uploadTripSummary uses the same setup, so both passes serialize the same
                    // fields.
                    JsonUtils.ClassAndAnnotationExclusion classAndAnnotationExclusion = new JsonUtils.ClassAndAnnotationExclusion(null, JsonUtils.JsonIncluded.class);
                    Gson gson = new GsonBuilder().disableHtmlEscaping().setExclusionStrategies(classAndAnnotationExclusion).create();
                    String jsonString = gson.toJson(demTripSummaryPayload);
                    // Each pair of backslash characters becomes one, undoing the doubling Gson
                    // applies when it escapes a backslash inside a string.
                    jsonString = jsonString.replace("\\\\", "\\");

                    //Check again that dataExchange is off before writing and uploading
                    if (!remoteConfigStore.getConfigurations().getDataExchange()) {
                        // The summary is written back to the trip file first because
                        // uploadTripSummary reloads the trip through a new TripManager instead of
                        // using this payload.
                        tripManager.writeTripDataToFile(jsonString, tripManager.getTripFilePath());

                        uploadTripSummary(context, tripInfo.getTripID(), uploadPendingTrips);

                    }
                    // Returning here skips the closing log, which serves only the failure
                    // branches.
                    return;
                } catch (Exception e) {
                    // Any exception in the steps above is only logged below; the trip file is not
                    // deleted.
                    message = "Exception: " + e.getLocalizedMessage();
                }
            } else {
                String logMsg = "Don't upload because tripInfo is null. tripId:" +
                        tripManager.getTripId() + "; Need to remove the JSON file- " + tripManager.getTripFilePath();
                message = logMsg;
            }
        } else {
            String tempMessage = "Don't upload because demTripInfoWrapper is null; tripId:" +
                    tripManager.getTripId() + "; Need to remove the JSON file - " + tripManager.getTripFilePath();
            message = tempMessage;
        }
        DiagnosticLogger.logWithLevel(true, "TDUH", "uploadTrip", message);
        return;
    }

    /**
     * Delete the Trip JSON file and removing it from the unuploaded trip list.
     * This is used when a trip is forcefully deleted, uploaded, or rejected with 400/413 on upload
     *
     * @param tripId the id of the trip to delete
     */
    private static void deleteTripFile(String tripId, Context context) {
        DiagnosticLogger.logDebugToFile(true, "TDUH", "deleteTripFile", "Deleting Trip file and Removing from List");
        DebugLog.deleteUploadedTripJson(tripId);
        UnuploadedTripRemover.removeTripFromList(context, tripId);
    }

    /**
     * Method for uploading TripSummary. The trip summary is read from the Application Data Path and
     * its upload request is queued.
     */
    private static void uploadTripSummary(Context context, String tripId, boolean uploadPendingTrips) {
        try {
            if (EngineStatus.isEngineDisabled()) {
                DiagnosticLogger.logDebugToFile(true, "TDUH", "uploadTripSummaryRequest", "Can not upload trip summary, as engine is disabled");
                return;
            }

            // A fresh TripManager on the application path reads back the summary that uploadTrip
            // just wrote.
            final TripManager tripManager = new TripManager(context, tripId, DataStore.getApplicationPath(context));

            TripSummaryPayload demTripSummaryPayload = tripManager.fetchExchangeData();

            /**
             * Adding gpsTrail array with individual gpsEpoch in tripSummaryUpload Json
             */
            final List<CoreEngineLocation> gpsTrails = demTripSummaryPayload.getUpload().getGpsTrailArray();
            // A null payload or upload object throws here and ends in the outer catch, which only
            // logs.
            final List<CoreEngineLocation> preAmbleTrail = demTripSummaryPayload.getUpload().getTripPreambleArray();

            JsonUtils.ClassAndAnnotationExclusion classAndAnnotationExclusion = new JsonUtils.ClassAndAnnotationExclusion(null, JsonUtils.JsonIncluded.class);
            Gson gson = new GsonBuilder().disableHtmlEscaping().setExclusionStrategies(classAndAnnotationExclusion).create();
            String jsonString = gson.toJson(demTripSummaryPayload);

            // If adding gpsEpoch fails, jsonString becomes empty and the request is refused at the
            // header and data check.
            jsonString = appendGpsEpochToTrails(jsonString, gpsTrails, preAmbleTrail);
            jsonString = jsonString.replace("\\\\", "\\");

            DiagnosticLogger.logDebug("TDUH", "uploadTripSummaryRequest:Trip Summary JSon: " + jsonString);
            // With the data recorder enabled, the final JSON is also written through
            // writeTripDataToFileWithoutEncryption to the path from
            // FileNames.getUnencryptedTripPath.
            if (RemoteConfig.isDataRecorderEnabled() && tripId != null)
                tripManager.writeTripDataToFileWithoutEncryption(FileNames.getUnencryptedTripPath(tripId), jsonString);

            // getTripHeaders returns null when no scope token can be produced, which sends the
            // flow to the invalid header branch.
            HashMap<String, String> headers = getTripHeaders();
            String requestData = jsonString;
            // Request data must be non-empty and must not be the literal text null, compared
            // ignoring case.
            if (null != headers && !requestData.isEmpty() && ! requestData.equalsIgnoreCase("null")) {
                String endPointUrl = EndpointResolver.INSTANCE.resolveEndpointUrl("tripSummary");
                if (null != endPointUrl) {
                    // The body is the JSON encoded with String.getBytes, so in the platform
                    // default charset. The request is a POST, allowed on any network, delivered
                    // immediately, with a retry count of 1.
                    DeRequest tripSummaryRequest = new DeRequest.Builder(UploadPayloadType.TRIP_SUMMARY, HttpMethod.POST, headers, getJsonHeaders(), requestData.getBytes(), null, false, endPointUrl)
                            .setNetwork(NetworkType.ANY)
                            .setPolicy(RequestDeliveryMode.IMMEDIATE)
                            .setRetryCount(1)
                            .build();
                    String message;
                    if (null != tripSummaryRequest) {
                        final NetworkControllerManager.ResultCallback callback = new NetworkControllerManager.ResultCallback() {
                            @Override
                            public void onResult(UploadPayload upResponse, Context co) {
                                // Cleared before the result is examined, so every outcome ends the
                                // in-progress state.
                                uploadInProgress = false;
                                if (upResponse.getOptions().isSuccessful()) {
                                    DiagnosticLogger.logDebugToFile(true, "TDUH", "uploadTripSummaryRequest:onResult", "Sending Trip Upload callback to App  as HttpCode - " + upResponse.getRequestType());
                                    // The uploaded trip counter defaults to 0, so the first
                                    // success stores 1.
                                    int totalUploadedTripCount = PreferenceHelper.getFromPreference(co, "UPLOADED_TRIP_COUNT", 0);
                                    totalUploadedTripCount += 1;
                                    PreferenceHelper.putToPreference(co, "UPLOADED_TRIP_COUNT", totalUploadedTripCount);
                                    // The value passed as timeSinceStalled is the current
                                    // wall-clock time in milliseconds.
                                    notifyTripUploaded(tripId, System.currentTimeMillis());

                                    // The file is deleted only after the listener is told; pending
                                    // trips follow if the caller asked for them.
                                    deleteTripFile(tripId, co);
                                    String msg = "tripID :" + tripId + ";  HTTP code - " + upResponse.getRequestType() + "; " + upResponse.getOptions().getMessage() + "; " + upResponse.getContentType();
                                    DiagnosticLogger.logDebugToFile(true, "TDUH", "uploadTripSummaryRequest:onResult", "Trip Upload: " + msg);
                                    DebugLog.handleUserFriendlyLog("Trip uploaded\n" + msg + "\n", co);

                                    if (uploadPendingTrips)
                                        TripManager.uploadUnSubmittedTripsAsync(co, DataStore.getApplicationPath(co));
                                } else if ((upResponse.getRequestType() == HttpURLConnection.HTTP_BAD_REQUEST) || upResponse.getRequestType() == HttpURLConnection.HTTP_ENTITY_TOO_LARGE) {
                                    //If the file is rejected due to HTTP_BAD_REQUEST or data being too large then delete the file.
                                    String msg = "Trip Upload failed as HttpCode : " + upResponse.getRequestType() + "  for Trip -" + tripId;
                                    DiagnosticLogger.logWithLevel(true, "TDUH", "uploadTripSummaryRequest:onResult", msg);
                                    deleteTripFile(tripId, co);
                                } else {
                                    // Any other failure leaves the trip file and its list entry in
                                    // place.
                                    String msg = "Trip Upload failed as HttpCode : " + upResponse.getRequestType() + "  for Trip -" + tripId;
                                    DiagnosticLogger.logWithLevel(true, "TDUH", "uploadTripSummaryRequest:onResult", msg);
                                    DebugLog.handleUserFriendlyLog("Failed to upload Trip\ntripID :" + tripId + "\n", co);
                                }
                            }
                        };

                        // A true result means the request is queued; its outcome then arrives only
                        // through the callback.
                        if (NetworkControllerManager.getInstance().addRequest(context, tripSummaryRequest, callback)) {
                            uploadInProgress = true;
                            return;
                        } else {
                            message = "Failed to add the upload trip data request";
                            DiagnosticLogger.logWithLevel(true, "TDUH", "uploadTripSummaryRequest", message);
                            message = message + "\n";
                        }
                    } else {
                        message = "Failed to create upload trip data request as DeRequest object is NULL";
                        DiagnosticLogger.logWithLevel(true, "TDUH", "uploadTripSummaryRequest", message);
                        message = "Failed to create upload trip data request  as DeRequest object is NULL \n";
                    }
                    // Both request-building failures also reach the user-friendly log, with the
                    // newline-terminated message.
                    DebugLog.handleUserFriendlyLog(message, context);
                } else {
                    String logMsg = "Error: Unable to find the url. TripId:" +
                            tripId;
                    DiagnosticLogger.logWithLevel(true, "TDUH", "uploadTripSummaryRequest", logMsg);
                }
            } else {
                String logMsg = "Error: Unable to upload as Invalid header/RequestData . TripId:" +
                        tripId + " , RequestData = " + requestData;
                DiagnosticLogger.logWithLevel(true, "TDUH", "uploadTripSummaryRequest", logMsg);
            }
        } catch (Exception e) {
            // An exception anywhere above is only logged; no file is deleted and uploadInProgress
            // is left as it was.
            DiagnosticLogger.logWithLevel(true, "TDUH", "uploadTripSummaryRequest", "Exception: " + e.getLocalizedMessage());
        }
    }

    public static boolean isUploadInProgress() {
        return uploadInProgress;
    }

    /**
     * Builds the auth headers with the context from CoreEngineManager, not the caller's; the user
     * id, device id and scope token are each passed through CryptoManager.encrypt.
     */
    private static HashMap<String, String> getTripHeaders() {
        CryptoManager cryptoManager = CryptoManager.INSTANCE;
        String scopeToken = cryptoManager.encrypt(DataStore.getScopeToken(CoreEngineManager.getContext()), 5);

        // An empty encrypted token returns null instead of headers, so no request is built.
        if (TextUtils.isEmpty(scopeToken)) {
            DiagnosticLogger.logDebug("TDUH", "getTripHeader: Error: cannot get ScopeToken");
            return null;
        }
        HashMap<String, String> mHeaders = new HashMap<>();
        mHeaders.put("userId", cryptoManager.encrypt(DataStore.getUserId(CoreEngineManager.getContext()), 5));
        mHeaders.put("deviceId", cryptoManager.encrypt(DataStore.getDeviceId(CoreEngineManager.getContext()), 5));
        mHeaders.put("scope", "mobile");
        // The encrypted scope token is sent as a bearer credential.
        mHeaders.put("Authorization", "Bearer " + scopeToken);
        return mHeaders;
    }
}
