/*
 * uploadRawData finds the trip's zip at RawData/<tripId>.zip, checks it exists, builds request
 * headers carrying an encrypted scope token, user id and device id, resolves the rawdata endpoint
 * URL and queues a POST with NetworkControllerManager on any network with a retry count of three.
 * The trip leaves DataStore's unuploaded raw-data list when the zip is missing or when the
 * asynchronous callback reports success; other failures return early and leave it listed. Each
 * step is logged, and any exception is caught and logged.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import com.selrator.coreengine.driving.CoreEngineManager;

import java.io.File;
import java.util.HashMap;

/**
 * Uploads the zipped raw data of a trip.
 */

public class RawDataUploader {

    /**
     * Headers describing the zip upload body.
     *
     * @return Http headers.
     */
    private HashMap<String,String> getUploadHeaders(){
        // These headers describe the zip body and are passed to the request builder separately
        // from the metadata map of getRawDataHeaders.
        HashMap<String,String> headerMap = new HashMap<>();
        headerMap.put("Content-Type","application/zip");
        return headerMap;
    }

    /**
     * @return A fully formed <code>HashMap Object</code> representing all the required headers.  May
     *  return <code>null</code> if the request cannot be formed properly.
     */
    private HashMap<String,String> getRawDataHeaders(String tripId){
        CryptoManager fieldEncryptor = CryptoManager.INSTANCE;
        String scopeToken= DataStore.getScopeToken(CoreEngineManager.getContext());
        // The token is encrypted before the emptiness check, so the check applies to the encrypted
        // result; an empty one aborts the whole header map.
        scopeToken=fieldEncryptor.encrypt(scopeToken,5);
        if(TextUtils.isEmpty(scopeToken)){
            DiagnosticLogger.logDebug("RDUH","getRawDataHeader: Error: cannot get ScopeToken");
            return null;
        }
        HashMap<String,String> map = new HashMap<>();
        String folderName= "EngineTest/Android";
        map.put("folderName", folderName);
        map.put("dataType", "de-raw-data");
        String keyid= DataStore.getUserId(CoreEngineManager.getContext());
        keyid=fieldEncryptor.encrypt(keyid,5);
        map.put("userId",keyid);
        keyid=DataStore.getDeviceId(CoreEngineManager.getContext());
        keyid=fieldEncryptor.encrypt(keyid,5);
        map.put("deviceId",keyid );
        // Unlike the user and device ids, the customer id is sent as stored, without encryption.
        keyid= DataStore.getCustomerId(CoreEngineManager.getContext());
        map.put("orgId",keyid);
        keyid=DebugLog.getVersionDigits();
        map.put("mobileSdkVersion", keyid);

        // The bearer value is the encrypted scope token produced above.
        map.put("Authorization","Bearer "+scopeToken);
        map.put("tripId", tripId);
        return map;
    }

    private void logMessage(Context context, String message) {
        // Newlines around the message keep entries apart in the user-friendly log; the diagnostic
        // log gets the bare message.
        String msg="\n"+message+"\n";
        DebugLog.handleUserFriendlyLog(msg, context);
        DiagnosticLogger.logDebug("RDUH",message);
    }

    /**
     * Entry point for uploading of Raw Data.  The request is handed to {@link NetworkControllerManager}.
     */
    public void uploadRawData(Context context, String tripId) {
        String zippedFolderName= FileNames.getRawDataDir() + tripId + ".zip";
        logMessage(context, "uploadRawData: TripId:"+tripId+", zippedFolderPath:"+zippedFolderName);
        try {
            if (DebugLog.isEmpty(tripId) || DebugLog.isEmpty(zippedFolderName)) {
                logMessage(context, "Error: Unable to upload raw data. TripId:" + tripId + ", zippedFolderPath:" + zippedFolderName);
                return;
            }
            File rawDataZipFile = new File(zippedFolderName);
            // With no zip there is nothing to send, so the trip is dropped from the unuploaded
            // list instead of being kept for another attempt.
            if (!rawDataZipFile.exists()) {
                logMessage(context, "Error: Raw data file does not exist. zippedFolderPath:" + zippedFolderName);
                DataStore.removeUnuploadedRawDataTrip(context, tripId);
                return;
            }

            HashMap<String,String> headerMap = getRawDataHeaders(tripId);
            // A null header map returns without touching DataStore, so the trip stays listed as
            // unuploaded.
            if(headerMap == null){
                logMessage(context, "Error: Unable to create Http Header to upload raw data. TripId:"+tripId+", zippedFolderPath:"+zippedFolderName);
                return;
            }
            String url = EndpointResolver.INSTANCE.resolveEndpointUrl("rawdata");
            if(url == null){
                DiagnosticLogger.logWithLevel(true,"RDUH", "uploadRawData","Error: Unable to find the url.");
                return;
            }
            DeRequest request = new DeRequest.Builder(UploadPayloadType.DEBUG_RAW_DATA,
                    HttpMethod.POST, headerMap, getUploadHeaders(), null, zippedFolderName, true, url).setNetwork(
                    NetworkType.ANY).setPolicy(RequestDeliveryMode.DEFAULT).setRetryCount(
                    3).build();
            if (request != null) {
                // addRequest only reports whether the request was queued; the upload outcome
                // arrives later through onResult, which receives its own context.
                boolean isSuccess = NetworkControllerManager.getInstance().addRequest(context, request, new NetworkControllerManager.ResultCallback() {
                    @Override
                    public void onResult(UploadPayload payload, Context context) {
                        // Only a successful upload removes the trip; a failed one is logged but
                        // stays listed as unuploaded.
                        if (payload.getOptions().isSuccessful()) {
                            DataStore.removeUnuploadedRawDataTrip(context, tripId);
                        }
                        String msg = "" + payload.getOptions().isSuccessful() + "; " + payload.getOptions().getMessage() + "; " + payload.getContentType();
                        DiagnosticLogger.logDebug("RDUH", "uploadRawData:onResult: " + msg);
                        msg = "Upload Raw Data:\n" + msg;
                        DebugLog.handleUserFriendlyLog(msg, context);
                    }
                });
                if (!isSuccess) {
                    DiagnosticLogger.logDebug("RDUH", "uploadRawData: Failed to add the upload Raw Data request");
                    DebugLog.handleUserFriendlyLog("Failed to add the upload Raw Data request\n",context);
                }
            } else {
                DiagnosticLogger.logDebug("RDUH", "uploadRawData: Failed to create upload Raw Data request");
                DebugLog.handleUserFriendlyLog("Failed to create upload Raw Data request\n",context);
            }
        }catch (Exception e){
            DiagnosticLogger.logTagged("RDUH", "uploadRawData : Exception : "+e.getLocalizedMessage());
        }
    }

}
