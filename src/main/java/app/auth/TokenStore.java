/*
 * Keeps the member and API tokens in memory and writes each change back to DataStore's secure
 * storage. init loads both containers once DataStore is ready. The save methods merge the
 * non-empty fields of a JSON response into the in-memory data and then put the whole container,
 * and the getters read only the in-memory copy. Anything absent comes back as an empty string, and
 * calls made before init see empty tokens.
 */
package app.auth;

import android.text.TextUtils;

import app.data.DataStore;
import app.data.JsonData;

/**
 * The tokens the app's requests carry. The member's tokens (memberAccessToken, memberRefreshToken,
 * memberAccessTokenExpiration, from the sign-up, login and member token responses) live in the
 * "secure" container MemberAccessTokenContainer, where the Auth0 module also writes them. The API
 * tokens from the accesstokens calls (accessToken, refreshToken) and the push device identifiers
 * (deviceId, deviceToken) live in the secure container ApiAccessTokenContainer, which DataStore
 * keeps on logout.
 * AuthTokenCache is the other token holder: it caches the tokens that module data-load helpers
 * fetch per auth type, and does not store these.
 */
public class TokenStore {

    private static final String MEMBER_CONTAINER = "MemberAccessTokenContainer";
    private static final String API_CONTAINER = "ApiAccessTokenContainer";

    /**
     * Both start empty, so every getter returns an empty string until init or a save fills them.
     */
    private JsonData memberTokens = new JsonData();
    private JsonData apiTokens = new JsonData();

    private TokenStore() {
    }

    /**
     * The holder class is initialised the first time getInstance runs, and the JVM runs that
     * initialisation once even when several threads arrive together.
     */
    private static class Holder {
        private static final TokenStore INSTANCE = new TokenStore();
    }

    public static TokenStore getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Reads the stored containers; DataStore must be initialised first.
     */
    public void init() {
        JsonData member = DataStore.getInstance().getData(MEMBER_CONTAINER);
        // A container DataStore has never stored becomes an empty object, so the getters return
        // empty strings rather than failing.
        memberTokens = member != null ? member : new JsonData();
        JsonData api = DataStore.getInstance().getData(API_CONTAINER);
        apiTokens = api != null ? api : new JsonData();
    }

    /**
     * Keeps the member tokens found in a response body; keys the body lacks keep their values.
     */
    public void saveTokens(String response) {
        JsonData data = new JsonData(response);
        // Example: a body holding only memberAccessToken updates that token and leaves the stored
        // refresh token and expiration as they were.
        copyIfPresent(data, memberTokens, "memberAccessToken");
        copyIfPresent(data, memberTokens, "memberRefreshToken");
        copyIfPresent(data, memberTokens, "memberAccessTokenExpiration");
        DataStore.getInstance().put(MEMBER_CONTAINER, memberTokens, "secure");
    }

    public void saveLoginResponse(String response) {
        saveTokens(response);
    }

    /**
     * Keeps the API tokens of an accesstokens response.
     */
    public void saveApiTokens(String response) {
        JsonData data = new JsonData(response);
        copyIfPresent(data, apiTokens, "accessToken");
        copyIfPresent(data, apiTokens, "refreshToken");
        DataStore.getInstance().put(API_CONTAINER, apiTokens, "secure");
    }

    public void clearApiToken() {
        // Only the access token is removed; the refresh token and the device identifiers remain,
        // and the container is put again so the removal is stored too.
        apiTokens.remove("accessToken");
        DataStore.getInstance().put(API_CONTAINER, apiTokens, "secure");
    }

    private static void copyIfPresent(JsonData from, JsonData to, String key) {
        // getStringOrEmpty turns a missing key into an empty string, so absent and empty values
        // are both skipped and never erase a token already held.
        if (!TextUtils.isEmpty(from.getStringOrEmpty(key))) {
            to.putString(key, from.getStringOrEmpty(key));
        }
    }

    /** The member access token. */
    public String getToken() {
        return memberTokens.getStringOrEmpty("memberAccessToken");
    }

    /** The member refresh token. */
    public String getSecret() {
        return memberTokens.getStringOrEmpty("memberRefreshToken");
    }

    public String getAccessToken() {
        return apiTokens.getStringOrEmpty("accessToken");
    }

    public String getRefreshToken() {
        return apiTokens.getStringOrEmpty("refreshToken");
    }

    /**
     * No method here writes deviceId or deviceToken; they come only from the container that init
     * loaded.
     */
    public String getDeviceId() {
        return apiTokens.getStringOrEmpty("deviceId");
    }

    public String getDeviceToken() {
        return apiTokens.getStringOrEmpty("deviceToken");
    }
}
