/*
 * Builds and submits a POST request that uploads a log file. The request carries identity headers
 * built from DataStore values (three of them encrypted), a text/plain content header, and the
 * endpoint resolved for "logs". It is queued for immediate delivery on any network, with the
 * caller's count used as its retry count. The listener hears the outcome either at once, when
 * building or queuing fails, or later through the ResultCallback. The temporary upload log file is
 * deleted on each of those paths.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import com.selrator.coreengine.driving.CoreEngineManager;

import java.util.HashMap;

/**
 * Builds the log upload request with its headers and hands it to {@link NetworkControllerManager}.
 */
public class LogUploader {


    private HashMap<String, String> buildContentHeaders() {
        HashMap<String, String> contentHeaders = new HashMap<>();
        contentHeaders.put("Content-Type", "text/plain");
        return contentHeaders;
    }

    /**
     * Returns null when context is null or when the encrypted scope token, user id or device id is
     * empty. orgId is not checked. The scope token is read through the parameter context, while
     * the other three values are read through CoreEngineManager.getContext().
     */
    private HashMap<String, String> buildUploadHeaders(Context context) {
        HashMap<String, String> headers;
        if (context == null) {
            DiagnosticLogger.logWithLevel(true, "F_UH", "getHeader", "context is NULL" +
                    " cannot upload the file");
            return null;
        }
        String scopeToken = CryptoManager.INSTANCE.encrypt(DataStore.getScopeToken(context),
                5);
        String userId = CryptoManager.INSTANCE.encrypt(DataStore.getUserId(CoreEngineManager.getContext()),
                5);
        String deviceId = CryptoManager.INSTANCE.encrypt(DataStore.getDeviceId(CoreEngineManager.getContext()),
                5);
        String orgId = DataStore.getCustomerId(CoreEngineManager.getContext());
        if (!(TextUtils.isEmpty(scopeToken) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceId))) {
            headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + scopeToken);
            headers.put("userId", userId);
            headers.put("deviceId", deviceId);
            headers.put("orgId", orgId);
            headers.put("dataType", "de-log-data");
            // The folder path joins the application name, the literal "Android" and the encrypted
            // user id; for example, app "Demo" with user id "X" gives "Demo/Android/X".
            headers.put("folderName", DebugLog.getApplicationName(context) + "/" + "Android" + "/" + userId);
            headers.put("mobileSdkVersion", DebugLog.getEngineVersion());
        } else {
            DiagnosticLogger.logWithLevel(true, "F_UH", "getHeader", "ScopeToken or userId or deviceId is Empty or NULL"
                    + " cannot upload the file");
            return null;
        }
        return headers;
    }

    /**
     * Returns true only when the request was accepted for delivery; the server's verdict arrives
     * later through the listener. It returns false when the url is missing, when the request is
     * null, or when addRequest refuses it. On a missing url, neither the listener nor the file
     * deletion runs.
     */
    public boolean uploadLogFile(Context context, String logfileByteStream, int totalCount,
                                 CoreEngineManager.ICoreEngineEventListener listener) {
        boolean uploadSuccess = true;
        HashMap<String, String> uploadHeaders = buildUploadHeaders(context);
        HashMap<String, String> contentHeaders = buildContentHeaders();

        String url = EndpointResolver.INSTANCE.resolveEndpointUrl("logs");
        if (url == null) {
            DiagnosticLogger.logWithLevel(true, "F_UH", "uploadFile", "Error: Unable to find the url.");
            return false;
        }

        // The log text is passed as a string body, and totalCount becomes the retry count of the
        // request.
        DeRequest request = new DeRequest.Builder(UploadPayloadType.LOG_FILE,
                HttpMethod.POST,
                uploadHeaders, contentHeaders,
                null, logfileByteStream, true, url)
                .setNetwork(NetworkType.ANY)
                .setPolicy(RequestDeliveryMode.IMMEDIATE)
                .setRetryCount(totalCount)
                .build();


        if (request != null) {
            /*If there is a success or failure response from the server this will get notified to us*/
            if (!NetworkControllerManager.getInstance().addRequest(context, request,
                    new NetworkControllerManager.ResultCallback() {
                        @Override
                        public void onResult(UploadPayload dataPayload, Context context) {
                            String msg = "Log Upload Status: " + dataPayload.getOptions().isSuccessful() + ", " + dataPayload.getOptions().getMessage();
                            DiagnosticLogger.logWithLevel(true, "F_UH", "uploadFile LOG_FILE: ", msg);
                            DebugLog.handleUserFriendlyLog(msg + "\n", context);
                            DebugLog.deleteTempUploadLogFile();
                            listener.onLogUploadResult(dataPayload.getOptions().isSuccessful(), System.currentTimeMillis(), "Http Response - " + dataPayload.getRequestType());
                        }
                    })) {
                uploadSuccess = false;
                DiagnosticLogger.logWithLevel(true, "F_UH", "uploadFile", "Upload Engine Log failed");
                DebugLog.handleUserFriendlyLog("Upload Engine Log failed\n", context);
                listener.onLogUploadResult(false, System.currentTimeMillis(), "Upload Engine Log failed");
                DebugLog.deleteTempUploadLogFile();
            }
        } else {
            uploadSuccess = false;
            DiagnosticLogger.logWithLevel(true, "F_UH", "uploadFile", "Failed to create upload request");
            DebugLog.handleUserFriendlyLog("Failed to create upload request\n", context);
            listener.onLogUploadResult(false, System.currentTimeMillis(), "Failed to create upload request");
            DebugLog.deleteTempUploadLogFile();
        }

        return uploadSuccess;
    }

}
