/*
 * Describes one HTTP request: auth type, method, headers, content types, a body or a file to
 * upload, URL, delivery policy, retry count, network type and extras. Instances are made only
 * through Builder. Its constructor takes the required parts and sets defaults, the optional
 * setters change policy, retries and network, and build() validates the state and returns the
 * request or null. The request keeps the builder's map and array references as given, so changing
 * a headers map or a body array after build() also changes the request.
 */
package com.selrator.coreengine.obfuscated;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

public class DeRequest implements Serializable {
    private final UploadPayloadType auth;
    private final HttpMethod method;
    private final HashMap<String, String> headers;
    private final HashMap<String, String> contentTypes;
    private final byte[] body;
    private final String filePath;
    /**
     * When true, the file at filePath is the payload and the body is not validated.
     */
    private final boolean uploadFromFile;
    private final RequestDeliveryMode policy;
    private final String url;
    /**
     * Between 1 and 5 for any built request, since validate rejects values below 1 and lowers
     * larger ones to 5.
     */
    private final int retryCount;
    private final NetworkType network;
    private final HashMap<String, Object> extras;

    private DeRequest(Builder builder) {
        auth = builder.auth;
        method = builder.method;
        headers = builder.headers;
        contentTypes = builder.contentTypes;
        body = builder.body;
        filePath = builder.filePath;
        uploadFromFile = builder.uploadFromFile;
        policy = builder.policy;
        url = builder.url;
        retryCount = builder.retryCount;
        network = builder.network;
        extras = builder.extras;
    }

    public HashMap<String, String> getContentTypes() {
        return contentTypes;
    }

    public String getFilePath() {
        return filePath;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public NetworkType getNetwork() {
        return network;
    }

    public HashMap<String, Object> getExtras() {
        return extras;
    }

    public RequestDeliveryMode getPolicy() {
        return policy;
    }

    public UploadPayloadType getAuth() {
        return auth;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getUrl() {
        return url;
    }

    public boolean getUploadFromFile() {
        return uploadFromFile;
    }

    public static class Builder {
        private final UploadPayloadType auth;
        private final HttpMethod method;
        private final HashMap<String, String> headers;
        private final HashMap<String, String> contentTypes;
        private final byte[] body;
        private final String filePath;
        private final boolean uploadFromFile;

        private RequestDeliveryMode policy;
        private final String url;
        private int retryCount;
        private NetworkType network;
        private HashMap<String, Object> extras;

        /**
         * Shorthand for a body upload: no file path and uploadFromFile false, so validate checks
         * the body instead of a file.
         */
        public Builder(UploadPayloadType auth, HttpMethod method, HashMap<String, String> headers, HashMap<String, String> contentTypes, byte[] body, String url) {
            this(auth, method, headers, contentTypes, body, null, false, url);
        }

        /**
         * Stores the caller's references without copying, then sets the defaults: DEFAULT policy,
         * retry count 1, ANY network and no extras.
         */
        public Builder(UploadPayloadType auth, HttpMethod method, HashMap<String, String> headers, HashMap<String, String> contentTypes, byte[] body, String filePath, boolean uploadFromFile, String url) {
            this.auth = auth;
            this.method = method;
            this.headers = headers;
            this.contentTypes = contentTypes;
            this.body = body;
            this.filePath = filePath;
            this.uploadFromFile = uploadFromFile;
            this.url = url;
            this.policy = RequestDeliveryMode.DEFAULT;
            this.retryCount = 1;
            this.network = NetworkType.ANY;
            this.extras = null;
        }

        /**
         * Checks the state in a fixed order and stops at the first problem: headers, content
         * types, payload, URL, then retry count. Each failure is logged through DiagnosticLogger
         * and returns false.
         */
        private boolean validate() {
            if (null == headers || headers.isEmpty()) {
                DiagnosticLogger.logDebugToFile(true, "DERequest", "validateDERequest", "Error, no HTTP header data");
                return false;
            }

            if (null == contentTypes || contentTypes.isEmpty()) {
                DiagnosticLogger.logDebugToFile(true, "DERequest", "validateDERequest", "Error, no contentType data");
                return false;
            }

            // A file upload needs a non-empty path to an existing file of non-zero length; any
            // exception from the file check also counts as a failure.
            if (uploadFromFile) {
                if (filePath == null || filePath.length() == 0) {
                    DiagnosticLogger.logDebugToFile(true, "DERequest", "validateDERequest", "Error, no file path for uploading from a file");
                    return false;
                }
                try {
                    File file = new File(filePath);

                    if (!file.exists()) {
                        DiagnosticLogger.logDebugToFile(true, "DERequest", "validateDERequest", "Error, the file does't exist for uploading from a file");
                        return false;
                    } else if (file.length() == 0) {
                        DiagnosticLogger.logDebugToFile(true, "DERequest", "validateDERequest", "Error, the file is null for uploading from a file");
                        return false;
                    }
                } catch (Exception e) {
                    DiagnosticLogger.logWithLevel(true, "DERequest", "validateDERequest", "Exception: " + e.getLocalizedMessage());
                    return false;
                }
            } else if ((null == body || body.length == 0) && HttpMethod.GET != method) {
                DiagnosticLogger.logDebugToFile(true, "DERequest", "validateDERequest", "Error, RequestBody is null for non-GET HttpMethod");
                return false;
            }

            if (null == url || url.isEmpty()) {
                DiagnosticLogger.logDebugToFile(true, "DERequest", "validateDERequest", "Error, URL is empty");
                return false;
            }

            // A count of 0 or less fails the build. A count above 5 is lowered to 5 here, before
            // the constructor copies it, so setRetryCount(8) yields a request with 5.
            if (retryCount <= 0) {
                DiagnosticLogger.logDebugToFile(true, "DERequest", "validateDERequest", "Error, mRetryCount <= 0");
                return false;
            } else if (retryCount > 5) {
                retryCount = 5;
            }

            return true;
        }

        /**
         * The value is checked only when build() runs, not here.
         */
        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setNetwork(NetworkType network) {
            this.network = network;
            return this;
        }

        public Builder setPolicy(RequestDeliveryMode policy) {
            this.policy = policy;
            return this;
        }

        /**
         * Returns null rather than throwing when validation fails, so callers must check the
         * result.
         */
        public DeRequest build() {
            if (validate()) {
                return new DeRequest(this);
            }
            return null;
        }
    }
}
