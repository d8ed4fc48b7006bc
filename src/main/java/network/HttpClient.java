/*
 * A lazily created singleton that must be given a Context through init before execute; until then
 * the queue is null. Each call blocks the caller's thread. send records the HTTP status in a
 * thread-local that execute reads right after, so callers on different threads never see each
 * other's codes. Token fetch and member renewal reuse send, so they block the same thread and
 * overwrite that status before any retry.
 */
package network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest;
import com.quaridor.ccmd.core.network.api.request.ClientCredentialsRequest;
import com.quaridor.ccmd.core.network.api.request.MemberRefreshTokenRequest;
import com.quaridor.ccmd.core.network.api.request.RefreshTokenRequest;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.auth.TokenStore;
import app.crypto.AppLog;

/**
 * Sends the app's requests (BaseCcmdHttpRequest) through Volley, with OkHttpStack as transport and
 * CcmdVolleyRequest as the Volley request, and waits for the answer. execute blocks, so it runs
 * off the main thread, where Volley delivers its results.
 *
 * The auth type of a request picks the token sent as "Authorization: Bearer ...": the member
 * access token for "memberAuthType", the API access token (fetched with the client credentials,
 * or renewed with the refresh token, when missing) for any other. A member request answered with
 * 401 renews the member token once (MemberRefreshTokenRequest) and is sent again; when that fails
 * the expired token is reported through InvalidTokenHandler.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";
    private static final String MEMBER_AUTH_TYPE = "memberAuthType";

    private RequestQueue requestQueue;
    private int lastStatusCode;
    /**
     * The status of this thread's last send: 0 while pending or when no answer came, 200 on
     * success, otherwise the error's HTTP code.
     */
    private final ThreadLocal<Integer> threadStatusCode = new ThreadLocal<>();

    private HttpClient() {
    }

    /**
     * The JVM initializes Holder on the first getInstance, so the instance is created once, even
     * under concurrent first calls.
     */
    private static class Holder {
        private static final HttpClient INSTANCE = new HttpClient();
    }

    public static HttpClient getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        // The application context keeps the queue from holding an Activity; calling init again
        // replaces the queue.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new OkHttpStack());
    }

    /**
     * The response body, or null when the request fails (with HTTP errors enabled, a failed
     * request that got an answer gives that answer's body).
     */
    public String execute(BaseCcmdHttpRequest request) {
        applyAuthToken(request);
        String response = send(request);
        // Only member-auth requests retry, and only once: a 401 on the retried send is returned as
        // it is. A failed renewal leaves the first response in place.
        if (threadStatusCode.get() == 401 && MEMBER_AUTH_TYPE.equals(request.getAuthType())) {
            if (refreshMemberToken()) {
                applyAuthToken(request);
                response = send(request);
            } else {
                InvalidTokenHandler.reportInvalidAccessToken();
            }
        }
        return response;
    }

    private void applyAuthToken(BaseCcmdHttpRequest request) {
        String authType = request.getAuthType();
        // A null or empty auth type sends the request without an Authorization header.
        if (TextUtils.isEmpty(authType)) {
            return;
        }
        String token;
        if (MEMBER_AUTH_TYPE.equals(authType)) {
            token = TokenStore.getInstance().getToken();
        } else {
            // The API token is fetched only when none is stored, then read again below.
            if (TextUtils.isEmpty(TokenStore.getInstance().getAccessToken())) {
                fetchApiToken();
            }
            token = TokenStore.getInstance().getAccessToken();
        }
        // If the token is still empty (the fetch failed or there is no member token), no header is
        // set, rather than a bare "Bearer ".
        if (!TextUtils.isEmpty(token)) {
            request.putHeader("Authorization", "Bearer " + token);
        }
    }

    private void fetchApiToken() {
        // With no stored refresh token the client credentials are used; otherwise the refresh
        // token renews the API token.
        BaseCcmdHttpRequest tokenRequest = TextUtils.isEmpty(TokenStore.getInstance().getRefreshToken())
                ? new ClientCredentialsRequest() : new RefreshTokenRequest();
        String response = send(tokenRequest);
        // A null response (failure or timeout) leaves the stored tokens unchanged.
        if (response != null) {
            TokenStore.getInstance().saveApiTokens(response);
        }
    }

    private boolean refreshMemberToken() {
        // The stored secret serves as the member refresh token; with none stored, renewal fails at
        // once.
        String refreshToken = TokenStore.getInstance().getSecret();
        if (TextUtils.isEmpty(refreshToken)) {
            return false;
        }
        MemberRefreshTokenRequest tokenRequest = new MemberRefreshTokenRequest(refreshToken);
        // The renewal request gets its own header from its auth type, which may trigger an API
        // token fetch first.
        applyAuthToken(tokenRequest);
        String response = send(tokenRequest);
        // An answer without "memberAccessToken", such as an error body returned with HTTP errors
        // enabled, counts as failure and is not saved as tokens.
        if (response != null && response.contains("memberAccessToken")) {
            TokenStore.getInstance().saveTokens(response);
            return true;
        }
        return false;
    }

    private String send(BaseCcmdHttpRequest request) {
        // Reset first, so a timeout on this send cannot leave an earlier send's code to be read.
        threadStatusCode.set(0);
        RequestFuture<String> future = RequestFuture.newFuture();
        CcmdVolleyRequest volleyRequest = new CcmdVolleyRequest(request, future,
                toVolleyMethod(request.getRequestType()), request.getTimeout());
        // Linking the request to the future lets a cancel of the future cancel the request too.
        future.setRequest(volleyRequest);
        requestQueue.add(volleyRequest);
        try {
            // Waits twice the request timeout, e.g. 15000 ms gives 30000 ms; the 2L makes the
            // product a long, so a large timeout cannot overflow int.
            String response = future.get(request.getTimeout() * 2L, TimeUnit.MILLISECONDS);
            threadStatusCode.set(200);
            return response;
        } catch (ExecutionException e) {
            AppLog.error(TAG, "Request failed: " + request.getUrl() + " " + e.getCause());
            // Only a VolleyError that carries a network response has a status code; any other
            // failure leaves it at 0.
            if (e.getCause() instanceof VolleyError) {
                NetworkResponse networkResponse = ((VolleyError) e.getCause()).networkResponse;
                if (networkResponse != null) {
                    threadStatusCode.set(networkResponse.statusCode);
                    if (request.isHttpErrorsEnabled() && networkResponse.data != null) {
                        // The bytes are decoded with the platform default charset.
                        return new String(networkResponse.data);
                    }
                }
            }
            return null;
        } catch (InterruptedException | TimeoutException e) {
            AppLog.error(TAG, "Request not answered: " + request.getUrl());
            // Cancelled so that Volley does not deliver a late answer nobody is waiting for; the
            // status stays 0.
            volleyRequest.cancel();
            return null;
        }
    }

    /**
     * Any request type not listed maps to GET.
     */
    private static int toVolleyMethod(BaseCcmdHttpRequest.RequestType requestType) {
        switch (requestType) {
            case POST:
                return Request.Method.POST;
            case PUT:
                return Request.Method.PUT;
            case DELETE:
                return Request.Method.DELETE;
            default:
                return Request.Method.GET;
        }
    }
}
