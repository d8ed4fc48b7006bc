/*
 * Executes Volley requests with OkHttp and converts the result back into Volley's HttpResponse.
 * For each request, a new client builder gets the request's timeout for connect, read and write.
 * ClientConfigurator then configures that builder. The call copies the URL and both header maps,
 * applies the HTTP method and body through applyMethod, and runs synchronously. Response headers,
 * status code, length and body stream are handed back to Volley.
 */
package network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import kotlin.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import text.StringCipher;

import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import com.android.volley.Header;

public class OkHttpStack extends BaseHttpStack {
    /**
     * Set to true in the static initializer and never reassigned.
     */
    private static final boolean assertionsOff;

    static {
        assertionsOff = true;
    }

    /**
     * Returns null when the request has no body. Otherwise it wraps the bytes with the media type
     * parsed from getBodyContentType.
     */
    private static RequestBody buildRequestBody(Request request) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body == null) {
            return null;
        }
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }

    /**
     * Maps Volley's method constant onto the OkHttp builder. POST, PUT and PATCH take a body from
     * buildRequestBody. GET, DELETE and HEAD are sent without one.
     */
    private static void applyMethod(okhttp3.Request.Builder builder, Request request) throws AuthFailureError {
        switch (request.getMethod()) {
            // For this legacy method, a POST is made only when getPostBody returns bytes.
            // Otherwise the builder keeps OkHttp's default GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), postBody));
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.POST:
                builder.post(buildRequestBody(request));
                break;
            case Request.Method.PUT:
                builder.put(buildRequestBody(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            // OPTIONS has no builder shortcut, so the method name is set directly with no body.
            case Request.Method.OPTIONS: {
                int seed = StringCipher.seed();
                builder.method(StringCipher.decode(seed * 5 % seed != 0
                        ? StringCipher.decode("", 46) : "", -72), null);
                break;
            }
            // TRACE is set the same way, by name and with a null body.
            case Request.Method.TRACE: {
                int seed = StringCipher.seed();
                builder.method(StringCipher.decode(seed * 4 % seed != 0
                        ? StringCipher.decode("", 73) : "", 176), null);
                break;
            }
            case Request.Method.PATCH:
                builder.patch(buildRequestBody(request));
                break;
            // Any method value not listed here throws an IllegalStateException with a decoded
            // message.
            default: {
                int seed;
                throw new IllegalStateException(StringCipher.decode((seed = StringCipher.seed()) * 3 % seed == 0 ? ""
                        : StringCipher.decode("", 107), 47));
            }
        }
    }

    @Override
    public HttpResponse executeRequest(Request request, Map additionalHeaders) throws IOException, AuthFailureError {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        int flag = Integer.parseInt("");
        String responseFlagText = "";
        String flagText;
        int timeoutMs;
        int step;
        if (flag != 0) {
            step = 12;
            flagText = "";
            timeoutMs = 1;
            builder = null;
        } else {
            timeoutMs = request.getTimeoutMs();
            flagText = "";
            step = 6;
        }
        int responseStep = 0;
        OkHttpClient.Builder clientBuilder;
        if (step != 0) {
            // The single Volley timeout is used for connect, read and write alike. For example,
            // 2500 ms gives each phase 2500 ms.
            clientBuilder = builder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            flagText = "";
            step = 0;
        } else {
            step += 7;
            timeoutMs = 1;
            clientBuilder = null;
        }
        if (Integer.parseInt(flagText) != 0) {
            step += 8;
        } else {
            clientBuilder = builder.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            step += 6;
            flagText = "";
        }
        if (step != 0) {
            clientBuilder = builder.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            flagText = "";
            step = 0;
        } else {
            step += 15;
        }
        int configureFlag = Integer.parseInt(flagText);
        int clientStep = 14;
        if (configureFlag != 0) {
            step += 14;
        } else {
            // The configurator's return value becomes clientBuilder, so the client built later
            // carries its settings on top of the timeouts.
            clientBuilder = ClientConfigurator.INSTANCE.configure(builder);
            step += 4;
            flagText = "";
        }
        okhttp3.Request.Builder okHttpRequestBuilder;
        if (step != 0) {
            okHttpRequestBuilder = new okhttp3.Request.Builder();
            flagText = "";
            step = 0;
        } else {
            step += 11;
            okHttpRequestBuilder = null;
            clientBuilder = null;
        }
        if (Integer.parseInt(flagText) != 0) {
            step += 9;
            okHttpRequestBuilder = null;
        } else {
            okHttpRequestBuilder.url(request.getUrl());
            step += 7;
        }
        Map requestHeaders;
        if (step != 0) {
            requestHeaders = request.getHeaders();
        } else {
            requestHeaders = null;
        }
        // Request headers are added first and additionalHeaders after them. addHeader keeps both
        // values when a name appears in both maps.
        for (String rawHeader : (Set<String>) requestHeaders.keySet()) {
            String value = (String) requestHeaders.get(rawHeader);
            okHttpRequestBuilder.addHeader(rawHeader, value);
        }
        for (String rawHeader : (Set<String>) additionalHeaders.keySet()) {
            String value = (String) additionalHeaders.get(rawHeader);
            okHttpRequestBuilder.addHeader(rawHeader, value);
        }
        // The method and body are applied after the headers. The body's media type comes from
        // buildRequestBody, not from these header maps.
        applyMethod(okHttpRequestBuilder, request);
        String callFlagText;
        OkHttpClient client;
        if (Integer.parseInt("") != 0) {
            callFlagText = "";
            client = null;
        } else {
            client = clientBuilder.build();
            callFlagText = "";
            clientStep = 9;
        }
        okhttp3.Request okHttpRequest;
        if (clientStep != 0) {
            okHttpRequest = okHttpRequestBuilder.build();
            callFlagText = "";
        } else {
            responseStep = clientStep + 11;
            okHttpRequest = null;
        }
        Call okHttpCall;
        if (Integer.parseInt(callFlagText) != 0) {
            responseStep += 13;
            responseFlagText = callFlagText;
            okHttpCall = null;
        } else {
            okHttpCall = client.newCall(okHttpRequest);
            responseStep += 9;
        }
        Response okHttpResponse;
        if (responseStep != 0) {
            // Runs the call on the current thread through Firebase Performance's OkHttp wrapper,
            // which records network metrics for it.
            okHttpResponse = FirebasePerfOkHttpClient.execute(okHttpCall);
            responseFlagText = "";
        } else {
            okHttpResponse = null;
        }
        ArrayList headerList;
        if (Integer.parseInt(responseFlagText) != 0) {
            okHttpResponse = null;
            headerList = null;
        } else {
            headerList = new ArrayList<>();
        }
        // OkHttp's Headers iterate as name/value Pairs. Each pair becomes a Volley Header in the
        // same order, with repeated names kept.
        for (Object header : okHttpResponse.headers()) {
            Header item;
            if (Integer.parseInt("") != 0) {
                item = null;
            } else {
                Pair pair = (Pair) header;
                item = new Header((String) pair.getFirst(), (String) pair.getSecond());
            }
            headerList.add(item);
        }
        ResponseBody responseBody = okHttpResponse.body();
        if (!assertionsOff && responseBody == null) {
            throw new AssertionError();
        }
        // OkHttp reports contentLength as -1 when the length is unknown. The body stream is handed
        // over unread, for Volley to consume.
        return new HttpResponse(okHttpResponse.code(), headerList, (int) responseBody.contentLength(), responseBody.byteStream());
    }
}
