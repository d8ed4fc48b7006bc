/*
 * Holds everything one back-end call needs and resolves its URLs against the configuration. The
 * static build...Url helpers read a base from ConfigManager by key and join it to a path with
 * exactly one slash. Instances are filled through setters, and the sending code reads them back
 * through getters. Headers, query parameters and form fields are kept in separate maps, and
 * getPostParams creates the JSON body when it is first needed.
 */
package com.quaridor.ccmd.core.network.api.request;

import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.data.ConfigManager;
import app.data.JsonData;
import com.melvero.common.network.BaseHttpRequest;

/**
 * One call to the app's back end, as MemberService, the content repo and the token requests build
 * it: method, URL, headers, query parameters, form fields or a JSON body, the auth type whose token
 * network.HttpClient adds, and how the response is read ("html" responses come back Base64-wrapped,
 * "plainText" as they are, anything else as JSON with the status code added; see
 * network.CcmdVolleyRequest).
 *
 * Base URLs come from the active configuration (config.xml entries "ccmd_<env>_<name>_url", stored
 * by ConfigManager as "<name>url"); the build...Url helpers append a relative path to them.
 * Module token helpers see it as their BaseHttpRequest.
 */
public class BaseCcmdHttpRequest implements BaseHttpRequest {

    public enum RequestType {
        GET,
        POST,
        PUT,
        DELETE
    }

    /**
     * Thirty seconds, used until setTimeout changes it.
     */
    private static final int DEFAULT_TIMEOUT_MS = 30000;

    private final RequestType requestType;
    private String url;
    /**
     * A HashMap, so header order is not kept; putting the same name again replaces its value.
     */
    private final Map<String, String> headers = new HashMap<>();
    /**
     * Insertion-ordered maps keep parameters in the order they were added; adding a name again
     * replaces its value but keeps its first position.
     */
    private final Map<String, String> queryParams = new LinkedHashMap<>();
    private final Map<String, String> formFields = new LinkedHashMap<>();
    private JsonData body;
    private String authType;
    private int timeout = DEFAULT_TIMEOUT_MS;
    private String responseFormat = "json";
    /**
     * Off until enableHttpErrors is called; nothing here turns it back off.
     */
    private boolean httpErrorsEnabled = false;

    public BaseCcmdHttpRequest(RequestType requestType) {
        this.requestType = requestType;
    }

    public static Uri buildUrl(String path) {
        return buildFrom("baseurl", path);
    }

    public static Uri buildApiUrl(String path) {
        return buildFrom("apiurl", path);
    }

    public static Uri getApiUrl(String path) {
        return buildApiUrl(path);
    }

    public static Uri buildAuthUrl(String path) {
        return buildFrom("authurl", path);
    }

    public static Uri buildServiceUrl(String path) {
        return buildFrom("serviceurl", path);
    }

    public static Uri buildMemberUrl(String path) {
        return buildFrom("memberurl", path);
    }

    public static Uri buildCardApiUrl(String path) {
        return buildFrom("cardapiurl", path);
    }

    public static Uri buildRetailerApiUrl(String path) {
        return buildFrom("retailerapiurl", path);
    }

    public static Uri buildEndpointUrl(String path) {
        return buildFrom("endpointurl", path);
    }

    public static Uri buildPaymentUrl(String path) {
        return buildFrom("paymenturl", path);
    }

    public static Uri buildAlternateUrl(String path) {
        return buildFrom("alternateurl", path);
    }

    /**
     * The path is URL-encoded segment by segment before it is appended to the base URL.
     */
    public static Uri buildEscapedUrl(String path) {
        // Uri.encode keeps '/', so the path's segments survive; a space becomes %20, so "my docs/a
        // b" is appended as "my%20docs/a%20b".
        return buildFrom("baseurl", Uri.encode(path, "/"));
    }

    public static Uri getContentUrl() {
        // The content base is returned on its own, with no path joined to it.
        return Uri.parse(ConfigManager.getConfigValue("contenturl"));
    }

    private static Uri buildFrom(String baseKey, String path) {
        String base = ConfigManager.getConfigValue(baseKey);
        // Exactly one slash joins base and path: base "b/" with "/p" gives "b/p", base "b" with
        // "p" gives "b/p", and an empty base leaves the path unchanged.
        if (base.endsWith("/") && path.startsWith("/")) {
            path = path.substring(1);
        } else if (!base.endsWith("/") && !path.startsWith("/") && !base.isEmpty()) {
            path = "/" + path;
        }
        return Uri.parse(base + path);
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void putHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * The live map is returned, so changes made to it change the request's headers.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addQueryParam(String name, String value) {
        queryParams.put(name, value);
    }

    public void addParam(String name, String value) {
        // Adds a query parameter, not a form field; form fields go through addFormField.
        addQueryParam(name, value);
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    /**
     * Form fields are sent as an application/x-www-form-urlencoded body (Volley's getParams).
     */
    public void addFormField(String name, String value) {
        formFields.put(name, value);
    }

    public Map<String, String> getParams() {
        return formFields;
    }

    public void setBody(JsonData body) {
        this.body = body;
    }

    public JsonData getBody() {
        return body;
    }

    public void setEmptyBody() {
        // Sets a new empty JsonData, unlike setBody(null), which leaves the request with no body.
        this.body = new JsonData();
    }

    public void setPostParams(JsonData postParams) {
        setBody(postParams);
    }

    /**
     * The JSON body, created empty when none is set, so callers can add fields to it.
     */
    public JsonData getPostParams() {
        // After this call the request always has a body, even when nothing is added to it.
        if (body == null) {
            body = new JsonData();
        }
        return body;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getAuthType() {
        return authType;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setResponseFormat(String responseFormat) {
        this.responseFormat = responseFormat;
    }

    public String getResponseType() {
        return responseFormat;
    }

    public void enableHttpErrors() {
        this.httpErrorsEnabled = true;
    }

    public boolean isHttpErrorsEnabled() {
        return httpErrorsEnabled;
    }

    public Object getTag() {
        return null;
    }

    public long getTtlSeconds() {
        return 0L;
    }

    public long getSoftTtlSeconds() {
        return 0L;
    }

    public String getRequestDetails() {
        // A missing URL or body prints as "null"; headers are left out of the details.
        return requestType + " " + url + " query=" + queryParams + " body=" + body;
    }
}
