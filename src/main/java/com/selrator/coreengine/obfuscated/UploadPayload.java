/*
 * Immutable, serializable bundle describing one upload request: target url, request type, body
 * bytes, content type, auth session, extra parameters, creation time and upload options. Instances
 * are built only through create, which copies the auth and extras from a DeRequest and stamps the
 * current time.
 */
package com.selrator.coreengine.obfuscated;

import java.io.Serializable;
import java.util.HashMap;

public class UploadPayload implements Serializable {

    private final UploadPayloadType session;
    private final String url;
    private final int requestType;
    private final byte[] body;
    private final String contentType;
    private final HashMap<String, Object> params;
    private final long timestamp;
    private final UploadOptions options;

    public int getRequestType(){
        return this.requestType;
    }

    /**
     * Wraps uploadFiles and repositoryName in a new UploadOptions, so payloads from this factory
     * always have non-null options.
     */
    public static UploadPayload create(final DeRequest request,
                                     int requestType,
                                     String url,
                                     byte[] data,
                                     String contentType,
                                     boolean uploadFiles,
                                     String repositoryName) {
        UploadOptions options = new UploadOptions(uploadFiles, repositoryName);
        return new UploadPayload(request.getAuth(), requestType, url, data, contentType, request.getExtras(), System.currentTimeMillis(), options);
    }

    private UploadPayload(
            UploadPayloadType session, 
            int requestType, 
            String url, 
            byte[] data, 
            String contentType, 
            HashMap<String, 
            Object> params, 
            long timestamp, 
            UploadOptions uploadOptions) {
        this.session = session;
        this.requestType = requestType;
        this.url = url;
        this.body = data;
        this.contentType = contentType;
        this.params = params;
        this.timestamp = timestamp;
        this.options = uploadOptions;
    }

    public String getUrl() {
        return url;
    }

    public UploadPayloadType getSession() {
        return session;
    }

    public UploadOptions getOptions() {
        return options;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it are visible in the payload.
     */
    public byte[] getBody() {
        return this.body;
    }

    public String getContentType() {
        return this.contentType;
    }

    /**
     * False when options are null; otherwise the uploadFiles flag given to create.
     */
    public boolean isEnabled() {
        return options != null && options.enabled;
    }

    /**
     * Pairs the uploadFiles flag with the repository name, and only the enclosing class can
     * construct it.
     */
    public static class UploadOptions implements Serializable {

        private final boolean enabled;
        private final String label;

        private UploadOptions(boolean enabled, String label) {
            this.enabled = enabled;
            this.label = label;
        }

        /**
         * Returns the repository name given to create.
         */
        public String getMessage() {
            return label;
        }

        /**
         * Returns the uploadFiles flag, the same value that isEnabled reports.
         */
        public boolean isSuccessful() {
            return enabled;
        }
    }
}
