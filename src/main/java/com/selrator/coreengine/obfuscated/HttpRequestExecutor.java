/*
 * Runs HTTPS requests described by a DeRequest and turns each outcome into an UploadPayload.
 * executeWithRetry seeds the shared retryCount from the request and calls executeOnce in a loop.
 * Each attempt configures and connects a connection, writes the body for POST from a byte array or
 * a file, and reads the status code. It reads the reply body on 2xx only, then disconnects. A 2xx,
 * 400, 401 or 413 reply zeroes retryCount to end the loop, while other codes and any exception let
 * it count down. A 401 also stops the loop at once and sends a local broadcast through a receiver
 * kept in a static field.
 */
package com.selrator.coreengine.obfuscated;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Executes HTTPS requests and manages retry logic.
 * It sends request data, sets headers and processes HTTP responses.
 * Requests are retried until they succeed, the backend rejects them or the retry count runs out.
 */
public class HttpRequestExecutor {
    // Current number of retry attempts remaining
    private int retryCount = 0;
    // Receiver for the 401 broadcast, registered once per process
    private static NetworkErrorReceiver networkErrorReceiver;

    /**
     * Sends request data to the server.
     */
    private int sendRequestData(HttpsURLConnection urlConnection, DeRequest appRequest)
            throws IOException {
        DiagnosticLogger.logDebugToFile(true, "NHUC", "sendRequestWithData",
                "Sending Data for Type - " + appRequest.getAuth() + " and UploadFileFlag - " +
                        appRequest.getUploadFromFile());

        // The length returned is what executeOnce checks: zero bytes from the file or an empty
        // body array leads to a ProtocolException there.
        int requestDataLength;
        if (appRequest.getUploadFromFile()) {
            // Upload from file
            requestDataLength = uploadFile(urlConnection, appRequest.getFilePath());
        } else {
            // Upload from byte array
            DataOutputStream dos = null;
            try {
                // getOutputStream needs doOutput, which only the POST branch of setRequestMethod
                // turns on.
                dos = new DataOutputStream(urlConnection.getOutputStream());
                dos.write(appRequest.getBody());
                dos.flush();
                requestDataLength = appRequest.getBody().length;
            } finally {
                if (dos != null) {
                    dos.close();
                }
            }
        }

        return requestDataLength;
    }

    /**
     * Opens and connects an HTTPS connection for the request.
     */
    private HttpsURLConnection openConnection2(DeRequest appRequest) throws IOException {
        // Wrapping with FirebasePerfUrlConnection lets Firebase Performance record the call. If
        // the wrapped connection is not an HttpsURLConnection, the cast fails and executeOnce
        // reports it as a general exception with code -1.
        URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(appRequest.getUrl()).openConnection());
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;

        // Set request method
        setRequestMethod(httpsURLConnection, appRequest);
        // Set request headers
        setRequestHeaders(httpsURLConnection, appRequest);
        // Apply content type headers
        applyHeaders(httpsURLConnection, appRequest);
        // Content types are applied after the request headers and this property after both, so
        // each later setRequestProperty replaces an earlier value under the same key.
        httpsURLConnection.setRequestProperty("connection", "close");
        httpsURLConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

        httpsURLConnection.setUseCaches(false);
        httpsURLConnection.setDoInput(true);
        // A timeout surfaces as an IOException, which executeOnce turns into a -1 payload that the
        // loop retries.
        httpsURLConnection.setConnectTimeout(30000);
        httpsURLConnection.setReadTimeout(30000);

        // Method, headers and streaming mode must all be set before this call, since they cannot
        // be changed once connected.
        httpsURLConnection.connect();

        return httpsURLConnection;
    }

    /**
     * Uploads a file to the server.
     *
     * @return number of bytes read from the file
     */
    private int uploadFile(HttpsURLConnection urlConnection, String filePath)
            throws IOException {
        // Returns 0 without touching the connection when the path is null or empty.
        int requestDataLength = 0;
        if (filePath != null && filePath.length() != 0) {
            FileInputStream fis = new FileInputStream(filePath);
            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
            try {
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                // read file and write it into form...
                int bytesRead = fis.read(buffer, 0, bufferSize);
                // read returns -1 at end of file, and the loop sums each chunk it copies. Example:
                // a 2500-byte file is read as 1024, 1024 and 452 bytes and returns 2500.
                while (bytesRead > 0) {
                    requestDataLength += bytesRead;
                    dos.write(buffer, 0, bytesRead);
                    bytesRead = fis.read(buffer, 0, bufferSize);
                }
                dos.flush();
            } finally {
                fis.close();
                dos.close();
            }
        }

        return requestDataLength;
    }

    /**
     * Sets the content type headers, defaulting to JSON.
     */
    private void applyHeaders(HttpsURLConnection urlConnection, DeRequest appRequest) {
        // Every entry of the content-type map is applied as given; only a null or empty map falls
        // back to a JSON Content-Type.
        if (appRequest.getContentTypes() != null && !appRequest.getContentTypes().isEmpty()) {
            Set<Map.Entry<String, String>> setContentTypes = appRequest.getContentTypes().entrySet();
            for (Map.Entry<String, String> entry : setContentTypes) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        } else {
            urlConnection.setRequestProperty("Content-Type", "application/json");

        }
    }

    /**
     * Reads the response body, as bytes for octet streams and as text otherwise.
     */
    private Pair<byte[], String> readResponse(HttpsURLConnection httpsResponse) {
        String webServerResponse = "";
        boolean isOctetStreamReply = false;
        byte[] responseByteArray = new byte[0];

        try {
            InputStream input = httpsResponse.getInputStream();
            // A reply without a Content-Type header is read as text.
            String contentType = httpsResponse.getHeaderField("Content-Type");
            // Only an exact match counts, so a value with parameters appended, such as a charset,
            // is read as text.
            isOctetStreamReply = "application/octet-stream".equals(contentType);

            int i;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole body is buffered in memory one byte at a time; toString below decodes it
            // with the platform default charset.
            while ((i = input.read()) != -1) {
                bytes.write(i);
            }
            if (isOctetStreamReply) {
                responseByteArray = bytes.toByteArray();
            } else {
                webServerResponse = bytes.toString();
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "NHUC", "processHttpResponse",
                    "Exception to read reply: " + e.getLocalizedMessage() + "; OS: " + Build.VERSION.SDK_INT);
        }
        // Both values are assigned only after a full read, so a read failure returns empty data
        // and the 2xx payload carries no body.
        return new Pair<>(responseByteArray, webServerResponse);
    }

    /**
     * Sends a broadcast for unauthorized access (401 response).
     *
     * @param data HTTP message put into the broadcast
     */
    private boolean sendUnauthorizedBroadcast(String data, Context context) {
        try {
            // The receiver is registered on the first 401, before the broadcast is sent.
            final LocalBroadcastManager broadcastHelper = registerReceiver("com.selrator.coreEngine.networking.webservices.WebServiceHelper.ACTION_HTTP_CODE_401", context);
            // The intent carries 401 under HttpCode and the given text under HttpMessage;
            // executeWithRetry passes payload.getUrl() as that text.
            Intent broadcastMessage = new Intent("com.selrator.coreEngine.networking.webservices.WebServiceHelper.ACTION_HTTP_CODE_401");
            broadcastMessage.putExtra("HttpCode", 401);
            broadcastMessage.putExtra("HttpMessage", data);
            broadcastHelper.sendBroadcast(broadcastMessage);
            return true;
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "NHUC", "onHttpResponseCode401", "Exception : " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Executes a single attempt of the request
     */
    private UploadPayload executeOnce(DeRequest appRequest) {
        HttpsURLConnection httpsResponse = null;
        UploadPayload uploadPayload = null;

        try {
            httpsResponse = openConnection2(appRequest);

            int requestDataLength = 0;
            // setRequestMethod admits only GET and POST, so this branch writes the POST body.
            if (HttpMethod.GET != appRequest.getMethod()) {
                // we're uploading data - send them
                requestDataLength = sendRequestData(httpsResponse, appRequest);
                if (requestDataLength == 0) {
                    // nothing to upload...
                    DiagnosticLogger.logWithLevel(true, "NHUC", "executeServiceRequest", "Error: No data to upload for non-GET method");
                    // ProtocolException is an IOException, so this lands in the IOException
                    // handler below and yields a -1 payload that the loop retries.
                    throw new ProtocolException("No data to upload");
                }
            }

            // now check the response
            int httpCode = httpsResponse.getResponseCode();
            String httpMessage = httpsResponse.getResponseMessage();
            DiagnosticLogger.logDebugToFile(true, "NHUC", "executeServiceRequest",
                    "HttpCode=" + httpCode + "; HttpMessage=" + httpMessage);

            // default to Fail
            boolean isSuccess = false;
            String sessionStatusMessage = "Failed to upload";
            byte[] webServerResponseData = new byte[0];
            String webServerResponse = "";
            Pair<byte[], String> result = new Pair<>(webServerResponseData, webServerResponse);

            // For codes outside 2xx, the payload keeps an empty byte array and an empty string.
            if (httpCode >= 200 && httpCode < 300) {
                DiagnosticLogger.logDebugToFile(true, "NHUC", "executeServiceRequest", "Success HttpCode =" + httpCode);
                result = readResponse(httpsResponse);

                isSuccess = true;
                sessionStatusMessage = "Uploaded " + requestDataLength + " byte data for " +
                        appRequest.getAuth() + " request";
                // Zeroing is how success ends the loop in executeWithRetry: after its decrement
                // the count is -1 and the do-while exits.
                retryCount = 0;
                DiagnosticLogger.logDebugToFile(true, "NHUC", "executeServiceRequest", "ServerResponseData=" + result.second);
            } else if (httpCode == 400 || httpCode == 401 || httpCode == 413) { // 413: payload too large
                // the backend rejected the request, so it is not retried
                DiagnosticLogger.logWithLevel(true, "NHUC", "executeServiceRequest", "HTTP error: " + httpCode);
                sessionStatusMessage = "Backend rejected " + appRequest.getAuth() + " request";
                // Other codes, such as 404 or 500, skip both branches, keep the Failed to upload
                // message and leave retryCount unchanged, so they are retried.
                retryCount = 0;
            }
            uploadPayload = UploadPayload.create(appRequest, httpCode, httpMessage, result.first, result.second, isSuccess, sessionStatusMessage);
        } catch (IOException e) {
            DiagnosticLogger.logWithLevel(true, "NHUC", "executeServiceRequest",
                    "IOException: " + e.getLocalizedMessage() + "; OS: " + Build.VERSION.SDK_INT);
            // An attempt that throws reports code -1, empty reply data and the exception text as
            // its status message.
            uploadPayload = UploadPayload.create(appRequest, -1, "", new byte[0], "", false, "IOException: " + e.getLocalizedMessage());
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "NHUC", "executeServiceRequest",
                    "Exception: " + e.getLocalizedMessage() + "; OS: " + Build.VERSION.SDK_INT);
            uploadPayload = UploadPayload.create(appRequest, -1, "", new byte[0], "", false, "Exception: " + e.getLocalizedMessage());
        } finally {
            // Disconnecting in finally releases the connection on every outcome, including
            // exceptions thrown while writing or reading.
            if (httpsResponse != null) {
                httpsResponse.disconnect();
            }
        }
        return uploadPayload;
    }

    /**
     * Executes the request with retry logic
     */
    public synchronized UploadPayload executeWithRetry(DeRequest appRequest, Context context) {
        // retryCount is an instance field that executeOnce also zeroes, which is why this method
        // is synchronized: concurrent calls on one executor would otherwise overwrite each other's
        // count.
        retryCount = appRequest.getRetryCount();
        UploadPayload payload = null;
        // The do-while makes at least one attempt even when the request's count is zero or
        // negative. Example: a count of 3 with only 500 replies makes three attempts (3, 2, 1,
        // then 0 stops); a count of 3 with a 500 and then a 200 makes two. Attempts follow one
        // another with no delay.
        do {
            DiagnosticLogger.logDebugToFile(true, "NHUC", "executeRequest", "Current RetryCount = " + retryCount);
            payload = executeOnce(appRequest);
            // getRequestType is the value logged as HttpCode below; a 401 leaves through break, so
            // the request is not attempted again.
            if (payload.getRequestType() == 401) {
                // Send unauthorized broadcast
                sendUnauthorizedBroadcast(payload.getUrl(), context);
                break;
            }
            retryCount--;
        } while (retryCount > 0);

        // only header names are logged, values may carry credentials
        DiagnosticLogger.logDebugTagged("NHUC", "executeRequest", "RequestType=" + payload.getSession() +
                "; URL=" + appRequest.getUrl() + "; Headers=" +
                (appRequest.getHeaders() == null ? null : appRequest.getHeaders().keySet()) +
                "; HttpCode=" + payload.getRequestType() + "; Status=" + payload.getOptions().isSuccessful() +
                "; StatusMessage=" + payload.getOptions().getMessage());

        return payload;
    }

    /**
     * Registers a receiver for the given broadcast action.
     */
    private LocalBroadcastManager registerReceiver(String action, Context context) {
        // Synchronized on the class because networkErrorReceiver is static and shared by all
        // executors. Only the first call's action goes into the filter; actions passed later are
        // not added.
        LocalBroadcastManager broadcastHelper = LocalBroadcastManager.getInstance(context);
        synchronized (HttpRequestExecutor.class) {
            if (networkErrorReceiver == null) {
                networkErrorReceiver = new NetworkErrorReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(action);
                broadcastHelper.registerReceiver(networkErrorReceiver, filter);
            }
        }
        return broadcastHelper;
    }

    /**
     * Executes a network request and delivers the response to the callback.
     */
    public void executeAsync(DeRequest appRequest, NetworkRequestManager callback, Context context) {
        // All attempts run on the calling thread, and the callback gets the payload only after the
        // retry loop finishes.
        UploadPayload payload = executeWithRetry(appRequest, context);
        callback.deliverResponse(payload); // Deliver the response via callback
    }

    /**
     * Sets the request headers
     *
     * @throws ProtocolException if the request has no headers
     */
    private void setRequestHeaders(HttpsURLConnection urlConnection, DeRequest appRequest) throws ProtocolException {
        // A null header map fails the attempt, which is reported as a -1 payload; an empty map is
        // accepted.
        if (appRequest.getHeaders() == null) {
            throw new ProtocolException("Missing HTTP Headers");
        }

        Set<Map.Entry<String, String>> headers = appRequest.getHeaders().entrySet();
        for (Map.Entry<String, String> entry : headers) {
            urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Sets the request method (GET or POST)
     *
     * @throws ProtocolException for any other method
     */
    private void setRequestMethod(HttpsURLConnection urlConnection, DeRequest appRequest) throws ProtocolException {
        switch (appRequest.getMethod()) {
            case GET:
                urlConnection.setRequestMethod("GET");
                break;
            case POST:
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                // Chunked mode with length 0 uses the default chunk size, so the body can be
                // streamed without a known Content-Length; this and setDoOutput must precede
                // connect.
                urlConnection.setChunkedStreamingMode(0);
                break;
            default:
                // Thrown before connect is called; executeOnce reports it as a -1 payload.
                throw new ProtocolException("Wrong Request Type");
        }
    }
}
