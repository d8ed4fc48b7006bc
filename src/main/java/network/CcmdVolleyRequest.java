/*
 * Adapts a BaseCcmdHttpRequest to Volley, taking its URL with query parameters appended, headers,
 * params, body and tag from the wrapped request. Responses are turned into text: on a 2xx status
 * the body is kept raw, Base64-encoded into JSON, or merged with the status code, depending on the
 * wrapped request's response type. GET responses that have a time to live and contain a decoded
 * marker are also given a Volley cache entry. Parsed text goes to the listener given at
 * construction, which also serves as the error listener of the superclass.
 */
package network;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import app.crypto.CryptoUtils;

import app.data.ConfigManager;
import app.data.JsonData;

import text.StringCipher;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;

public class CcmdVolleyRequest extends Request {
    BaseCcmdHttpRequest ccmdRequest;
    int requestMethod;
    /**
     * getBodyContentType chooses between these two. Each is built once in the static initializer
     * with String.format, from a decoded format and one decoded argument.
     */
    private static final String contentType;
    private static final String alternateContentType;
    private Response.Listener responseListener;

    static {
        int seed = StringCipher.seed();
        String format = StringCipher.decode(seed * 4 % seed != 0 ? StringCipher.decode("", 25) : "", -25);
        Object[] formatArgs = new Object[1];
        int seed1 = StringCipher.seed();
        formatArgs[0] = StringCipher.decode(seed1 * 4 % seed1 != 0 ? StringCipher.decode("", 24) : "", 117);
        contentType = String.format(format, formatArgs);
        int seed2 = StringCipher.seed();
        String alternateFormat = StringCipher.decode(seed2 * 5 % seed2 != 0 ? StringCipher.decode("", 49)
                : "", 11);
        Object[] alternateFormatArgs = new Object[1];
        int seed3 = StringCipher.seed();
        alternateFormatArgs[0] = StringCipher.decode(seed3 * 2 % seed3 == 0 ? "" : StringCipher.decode("", 26), 6);
        alternateContentType = String.format(alternateFormat, alternateFormatArgs);
    }

    /**
     * The URL is fixed here from getUrl plus getQueryParams, so later changes to the wrapped
     * request's query do not alter the target. The future is passed to super as error listener and
     * kept as responseListener for successes.
     */
    public CcmdVolleyRequest(BaseCcmdHttpRequest ccmdRequest, RequestFuture responseListener, int requestMethod, int timeout) {
        super(requestMethod, CryptoUtils.appendQuery(ccmdRequest.getUrl(), ccmdRequest.getQueryParams()), responseListener);
        this.ccmdRequest = ccmdRequest;
        this.requestMethod = requestMethod;
        this.responseListener = responseListener;
        // timeout is in milliseconds, with zero retries and a backoff multiplier of 1.0, so a
        // timed-out request fails at once rather than being resent.
        this.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1.0F));
        // A null tag leaves Volley's own tag untouched.
        if (ccmdRequest.getTag() != null) {
            this.setTag(ccmdRequest.getTag());
        }

    }

    /**
     * Either hands body to appendParams, or puts body under a decoded key in a new JSON object
     * built from decoded text and returns that JSON as a string.
     */
    private String buildQueryUrl(NetworkResponse response, String body) {
        if (body.startsWith("")) {
            return this.appendParams(response, body);
        } else {
            int seed;
            JsonData responseData = new JsonData(StringCipher.decode((seed = StringCipher.seed()) * 5 % seed != 0
                    ? StringCipher.decode("", 114) : "", 70));
            int seed1 = StringCipher.seed();
            responseData.putString(StringCipher.decode(seed1 * 5 % seed1 != 0 ? StringCipher.decode("", 50) : "", 6), body);
            return responseData.toString();
        }
    }

    /**
     * Parses body with JsonData and adds the HTTP status code under a decoded key, so callers find
     * the status inside the returned JSON text.
     */
    private String appendParams(NetworkResponse response, String body) {
        JsonData responseData = new JsonData(body);
        int seed = StringCipher.seed();
        responseData.putInt(StringCipher.decode(seed * 3 % seed == 0 ? "" : StringCipher.decode("", 109), 4), response.statusCode);
        return responseData.toString();
    }

    /**
     * Integer division keeps the hundreds digit. For example, 204 / 100 = 2 is a success, while
     * 304 / 100 = 3 and 199 / 100 = 1 are not.
     */
    private boolean isSuccessStatus(NetworkResponse networkResponse) {
        int status = networkResponse.statusCode;
        int statusClass = status / 100;
        return statusClass == 2;
    }

    /**
     * Builds a Volley cache entry holding the response data, a looked-up header value as etag, the
     * parsed server date and the response headers. Both expiry times are absolute epoch
     * milliseconds.
     */
    private Cache.Entry buildCacheEntry(NetworkResponse networkResponse, long ttlSeconds, long softTtlSeconds) {
        long now = System.currentTimeMillis();
        Map headers = networkResponse.headers;
        int seed = StringCipher.seed();
        String dateHeader = (String) headers.get(StringCipher.decode(seed * 3 % seed == 0 ? "" : StringCipher.decode("", 6), 901));
        // A missing date header gives a serverDate of 0 instead of a parse.
        long serverDate = dateHeader != null ? HttpHeaderParser.parseDateAsEpoch(dateHeader) : 0L;
        int seed1 = StringCipher.seed();
        Object etagValue = headers.get(StringCipher.decode(seed1 * 2 % seed1 != 0 ? StringCipher.decode("", 47) : "",
                189));
        String lastFlagText = "";
        int flag = Integer.parseInt("");
        Cache.Entry entry = null;
        String passedFlagText = "";
        String flagText;
        int step;
        String etag;
        long startTime;
        if (flag != 0) {
            flagText = "";
            step = 14;
            etag = null;
            startTime = 0L;
        } else {
            etag = (String) etagValue;
            step = 2;
            startTime = now;
            flagText = "";
        }
        int lastStep = 0;
        long softTtlMs;
        if (step != 0) {
            // Seconds are converted to milliseconds here. For example, a soft time to live of 30
            // gives 30000.
            softTtlMs = softTtlSeconds * 1000L;
            flagText = "";
            step = 0;
        } else {
            step += 5;
            softTtlMs = 0L;
        }
        long softTtlExpiry;
        if (Integer.parseInt(flagText) != 0) {
            step += 11;
            now = startTime;
            softTtlExpiry = 0L;
        } else {
            step += 6;
            flagText = "";
            // The soft expiry is a deadline, not a duration. For example, a start of 1,000,000 ms
            // plus 30,000 ms gives 1,030,000.
            softTtlExpiry = startTime + softTtlMs;
        }
        long ttlMs;
        if (step != 0) {
            ttlMs = 1000L * ttlSeconds;
            flagText = "";
            step = 0;
        } else {
            step += 10;
            ttlMs = 0L;
        }
        Cache.Entry newEntry;
        long ttlExpiry;
        if (Integer.parseInt(flagText) != 0) {
            step += 11;
            newEntry = null;
            ttlExpiry = 0L;
        } else {
            // The hard expiry is computed the same way. For example, a now of 1,000,000 ms and a
            // ttl of 60 s give 1,060,000.
            ttlExpiry = now + ttlMs;
            newEntry = new Cache.Entry();
            step += 14;
            flagText = "";
        }
        if (step != 0) {
            newEntry.data = networkResponse.data;
            entry = newEntry;
            flagText = "";
            step = 0;
        } else {
            step += 15;
        }
        if (Integer.parseInt(flagText) != 0) {
            step += 15;
            passedFlagText = flagText;
        } else {
            entry.etag = etag;
            step += 9;
        }
        if (step != 0) {
            entry.softTtl = softTtlExpiry;
        } else {
            lastStep = step + 13;
            lastFlagText = passedFlagText;
        }
        if (Integer.parseInt(lastFlagText) != 0) {
            lastStep += 4;
        } else {
            entry.ttl = ttlExpiry;
            lastStep += 10;
        }
        if (lastStep != 0) {
            entry.serverDate = serverDate;
        }
        entry.responseHeaders = headers;
        return entry;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        String result = null;
        if (this.isSuccessStatus(response)) {
            // A 204 with an empty body is replaced by a decoded constant, so the later type
            // handling has text to work with.
            if (response.statusCode == 204 && response.data.length == 0) {
                int seed = StringCipher.seed();
                result = StringCipher.decode(seed * 2 % seed != 0
                        ? StringCipher.decode("", 76) : "", 32);
            } else {
                // Bytes are decoded with the platform default charset.
                result = new String(response.data);
            }

            BaseCcmdHttpRequest ccmdRequest = this.ccmdRequest;
            String method;
            int switchPoint;
            if (Integer.parseInt("") != 0) {
                method = null;
                switchPoint = 1;
            } else {
                method = ccmdRequest.getResponseType();
                switchPoint = -1;
            }
            // Switching on hashCode and then confirming with equals maps the response type to
            // switchPoint. The first type gives 0 and the second gives 1. An unmatched type,
            // including one with a colliding hash, keeps the earlier -1.
            switch (method.hashCode()) {
                case 3213227: {
                    int seed = StringCipher.seed();
                    if (method.equals(StringCipher.decode(seed * 4 % seed == 0 ? ""
                            : StringCipher.decode("", 47), 675))) {
                        switchPoint = 0;
                    }
                    break;
                }
                case 1972280855: {
                    int seed = StringCipher.seed();
                    if (method.equals(StringCipher.decode(seed * 5 % seed == 0 ? ""
                            : StringCipher.decode("", 45), 21))) {
                        switchPoint = 1;
                    }
                }
            }

            switch (switchPoint) {
                case 0:
                    // Base64 flag 1 is NO_PADDING, so the encoded body has no trailing '='
                    // characters. The encoded text then goes through buildQueryUrl.
                    result = this.buildQueryUrl(response, Base64.encodeToString(result.getBytes(), 1));
                    break;
                case 1:
                    // The body text is delivered unchanged.
                    break;
                default:
                    // Every other type is parsed as JSON and gets the status code added.
                    result = this.appendParams(response, result);
            }

        }

        // Caching needs method 0, which is Volley's GET, a positive ttl or soft ttl, and a
        // non-null result. Non-2xx responses have a null result and so are never cached.
        if (this.requestMethod == 0 && (this.ccmdRequest.getTtlSeconds() > 0L || this.ccmdRequest.getSoftTtlSeconds() > 0L)
                && result != null) {
            int seed = StringCipher.seed();
            if (result.contains(StringCipher.decode(seed * 4 % seed != 0 ? StringCipher.decode("", 72)
                    : "", 1539))) {
                // The entry is built only when the text also contains a decoded marker string.
                return Response.success(result, this.buildCacheEntry(response, this.ccmdRequest.getTtlSeconds(),
                        this.ccmdRequest.getSoftTtlSeconds()));
            }
        }

        // With a null cache entry, Volley stores nothing for this response.
        return Response.success(result, null);
    }

    /**
     * Successful results reach the future given to the constructor here. Errors reach it through
     * the superclass.
     */
    protected void notifyListener(String response) {
        responseListener.onResponse(response);
    }

    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse only produces String or null results.
        notifyListener((String) response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = null;

        try {
            Map params = this.getParams();
            // Non-empty params take priority. Volley's default body form-encodes them, and the
            // wrapped request's own body is then ignored.
            if (params != null && params.size() > 0) {
                return super.getBody();
            }
            if (this.ccmdRequest.getBody() != null) {
                BaseCcmdHttpRequest ccmdRequest = this.ccmdRequest;
                int seed;
                String bodyText;
                if (Integer.parseInt("") != 0) {
                    seed = 1;
                    bodyText = null;
                } else {
                    bodyText = ccmdRequest.getBody().toString();
                    seed = StringCipher.seed();
                }
                // The charset name is decoded. A name the platform does not support leads to the
                // catch block below.
                body = bodyText.getBytes(StringCipher.decode(seed * 5 % seed != 0 ? StringCipher.decode("", 94) : "", 155));
            }

            return body;
        } catch (UnsupportedEncodingException e) {
            int seed = StringCipher.seed();
            String format;
            if (seed * 5 % seed == 0) {
                format = "";
            } else {
                format = StringCipher.decode("", 5);
            }
            if (Integer.parseInt("") == 0) {
                format = StringCipher.decode(format, 115);
            }
            Object[] formatArgs = new Object[2];
            int step;
            String flagText;
            int index;
            BaseCcmdHttpRequest request;
            if (Integer.parseInt("") != 0) {
                step = 11;
                flagText = "";
                index = 1;
                request = null;
            } else {
                request = this.ccmdRequest;
                flagText = "";
                index = 0;
                step = 5;
            }
            if (step != 0) {
                formatArgs[index] = request.getBody().toString();
                flagText = "";
            }
            int seed1;
            Object[] argsTarget;
            if (Integer.parseInt(flagText) != 0) {
                seed1 = 1;
                argsTarget = null;
            } else {
                seed1 = StringCipher.seed();
                argsTarget = formatArgs;
            }
            String detail;
            if (seed1 * 2 % seed1 != 0) {
                detail = StringCipher.decode("", 24);
            } else {
                detail = "";
            }
            argsTarget[1] = Integer.parseInt("") == 0 ? StringCipher.decode(detail, 5) : detail;
            VolleyLog.wtf(format, formatArgs);
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        BaseCcmdHttpRequest ccmdRequest = this.ccmdRequest;
        int seed;
        String url;
        if (Integer.parseInt("") != 0) {
            seed = 1;
            url = null;
        } else {
            url = ccmdRequest.getUrl();
            seed = StringCipher.seed();
        }
        if (url.contains(ConfigManager.getConfigValue(StringCipher.decode(seed * 3 % seed == 0 ? ""
                : StringCipher.decode("", 55), 43)))) {
            return alternateContentType;
        }
        return contentType;
    }

    @Override
    public Map getHeaders() {
        // Headers come from the wrapped request on every call, so changes made to it are picked up
        // when the request is sent.
        return this.ccmdRequest.getHeaders();
    }

    @Override
    protected Map getParams() {
        // Params are read fresh on each call, and getBody uses them to decide between a form body
        // and a raw body.
        return this.ccmdRequest.getParams();
    }
}
