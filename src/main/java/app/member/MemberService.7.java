package app.member;

import android.content.Context;
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest;
import com.quaridor.ccmd.data.GeoBounds;
import com.quaridor.ccmd.data.tools.AppDataLoader;
import com.quaridor.ccmd.data.tools.ContentStringUtils;
import com.melvero.common.data.DataLoadHelperInterface;
import app.auth.TokenStore;
import app.cache.CacheManager;
import app.crypto.AppLog;
import app.data.ApiResponse;
import app.data.ConfigManager;
import app.data.DataStore;
import app.data.JsonData;
import network.HttpClient;
import network.InvalidTokenHandler;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

/**
 * Service for member-related operations such as login, payment card linking,
 * promo code activation and retailer lookup.
 */
public class MemberService {
    /**
     * These maps are static, so every instance shares them.
     */
    public static final Map cardParamMap = new HashMap();
    public static final Map accountParamMap = new HashMap();
    public static final Map accountFields = new HashMap();
    public static final Map cardFields = new HashMap();
    public static final Map memberFields = new HashMap();
    public static final Map changePasswordKeys = new HashMap();
    private static final String logTag = MemberService.class.getSimpleName();
    private Context context;
    private boolean initialized = false;

    /**
     * Initialize the service with application context and field mappings.
     *
     * @param context Application context for resource access
     */
    public void initialize(Context context) {
        // Only the application context is kept, so the service does not hold a reference to a
        // shorter-lived context.
        this.context = context.getApplicationContext();
        populateFieldMaps();
        // Cached data is cleared on every initialization.
        CacheManager.INSTANCE.clear();
    }

    /**
     * Clears the cache.
     */
    public void clearCache() {
        CacheManager.INSTANCE.clear();
    }

    public ApiResponse fetchRetailers(JsonData requestData, DataLoadHelperInterface dataLoadHelper) throws JSONException {
        ApiResponse response = null;
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
        request.setAuthType("apiAuthType");
        // Without CurrentLocation no request is made and null is returned. The path placeholders
        // are resolved against actionsData.
        if (DataStore.getInstance().getData("CurrentLocation") != null) {
            String resolveAll = ContentStringUtils.resolveAll("retailers/programid/NA/radius/20/retailertype/ALL/displayinsupportlist/both/supportscardlinking/true/supportscardregistration/both/latitude/|~ CurrentLocation.latitude ~|/longitude/|~ CurrentLocation.longitude ~|",
                    requestData.getData("actionsData"));
            request.setUrl(BaseCcmdHttpRequest.buildApiUrl(resolveAll).toString());
            applyRequestParams(request, requestData.getData("actionsData"));
            String execute = HttpClient.getInstance().execute(request);
            response = new ApiResponse(execute);
            // Only a response containing retailers is marked SUCCESS and has its retailer details
            // loaded.
            if (response.hasKey("retailers")) {
                response.putString("responseCode", "SUCCESS");
                loadRetailerDetails(response.getDataList("retailers"), dataLoadHelper);
            }
        }
        return response;
    }

    public ApiResponse fetchSecurityQuestions(JsonData requestData) {
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
        request.setAuthType("apiAuthType");
        request.setUrl(BaseCcmdHttpRequest.buildServiceUrl("members/security/questions").toString());
        applyRequestParams(request, requestData);
        String execute = HttpClient.getInstance().execute(request);
        return new ApiResponse(execute);
    }

    public ApiResponse fetchTransactionDetail(JsonData requestData) {
        ApiResponse apiResponse = null;
        JsonData data = DataStore.getInstance().getData("UserData");
        // Returns null with no request when no logged-in UserData is stored. Callers must handle
        // null.
        if (data != null && !data.isEmpty()) {
            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
            String path = ContentStringUtils.resolveAll("members/|~ UserData.accountNumber ~|/txndetail/|~ Local.pathParams.referenceId ~|", requestData);
            request.setUrl(BaseCcmdHttpRequest.buildServiceUrl(path).toString());
            request.setAuthType("memberAuthType");
            applyRequestParams(request, requestData);
            String execute = HttpClient.getInstance().execute(request);
            apiResponse = new ApiResponse(execute);
        }
        return apiResponse;
    }

    public ApiResponse fetchTransactionToken(JsonData requestData) {
        JsonData data = DataStore.getInstance().getData("UserData");
        ApiResponse apiResponse = null;
        // Returns null with no request when no logged-in UserData is stored.
        if (data != null && !data.isEmpty()) {
            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
            String path = ContentStringUtils.resolveAll("members/|~ UserData.accountNumber ~|/txntoken", requestData);
            request.setUrl(BaseCcmdHttpRequest.buildMemberUrl(path).toString());
            request.setAuthType("memberAuthType");
            applyRequestParams(request, requestData);
            String execute = HttpClient.getInstance().execute(request);
            apiResponse = new ApiResponse(execute);
        }
        return apiResponse;
    }

    public ApiResponse activatePromoCode(JsonData requestData, JsonData params) {
        JsonData data = DataStore.getInstance().getData("UserData");
        ApiResponse response = null;
        // Returns null with no request when no logged-in UserData is stored.
        if (data != null && !data.isEmpty()) {
            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
            // The caller's params object is changed: the form is stored under formData so that
            // Local.formData.RewardCodeInput can resolve in the path.
            params.putData("formData", requestData);
            String resolveAll = ContentStringUtils.resolveAll("promocodeactivation/programid/NA/accountNumber/|~ UserData.accountNumber ~|/promotionCode/|~ Local.formData.RewardCodeInput ~|", params);
            request.setUrl(BaseCcmdHttpRequest.buildApiUrl(resolveAll).toString());
            request.setAuthType("apiAuthType");
            applyRequestParams(request, params);
            response = new ApiResponse(HttpClient.getInstance().execute(request));
            // SUCCESS is marked only when ValidCode is present and true. Otherwise the raw
            // response is returned as is.
            if (response.hasKey("ValidCode") && response.getBoolean("ValidCode")) {
                response.putString("responseCode", "SUCCESS");
            }
        }
        return response;
    }

    /**
     * Apply custom header values from endpoint configuration.
     * Header values are resolved before being set.
     * If headers are missing or empty, the request is returned unchanged.
     */
    public BaseCcmdHttpRequest applyHeaders(BaseCcmdHttpRequest request, JsonData data) {
        // Null data, empty data or data without headers leave the request unchanged.
        if (data == null || data.isEmpty()) {
            return request;
        }

        if (!data.hasKey("headers")) {
            return request;
        }

        JsonData headers = data.getData("headers");
        Iterator iterator = headers.keys();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            String value;
            String stringOrEmpty;
            if (Integer.parseInt("0") != 0) {
                value = null;
                stringOrEmpty = null;
            } else {
                stringOrEmpty = (String) next;
                value = headers.getStringOrEmpty(stringOrEmpty);
            }
            request.putHeader(stringOrEmpty, ContentStringUtils.resolveValue(value));
        }
        return request;
    }

    /**
     * Apply location parameters to request.
     */
    public void applyLocationParams(JsonData data, GeoBounds bounds, BaseCcmdHttpRequest request) {
        // Bounds must not be null. Missing latitude or longitude in data is sent as an empty
        // string.
        request.addQueryParam("minLatitude", String.valueOf(bounds.getMinLatitude()));
        request.addQueryParam("maxLatitude", String.valueOf(bounds.getMaxLatitude()));
        request.addQueryParam("minLongitude", String.valueOf(bounds.getMinLongitude()));
        request.addQueryParam("maxLongitude", String.valueOf(bounds.getMaxLongitude()));
        request.addQueryParam("latitude", data.getStringOrEmpty("latitude"));
        request.addQueryParam("longitude", data.getStringOrEmpty("longitude"));
        request.addQueryParam("longitude", data.getStringOrEmpty("longitude"));
    }

    /**
     * Apply query parameters and POST parameters to the request.
     */
    public void applyRequestParams(BaseCcmdHttpRequest request, JsonData params) {
        // A null request or null params makes this a no-op.
        if (request != null && params != null) {
            if (params.hasKey("queryParams")) {
                JsonData queryParams = params.getData("queryParams");
                Iterator it = queryParams.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String value = queryParams.getStringOrEmpty(key);
                    value = ContentStringUtils.resolveAll(value, null);
                    request.addQueryParam(key, value);
                    // The generic configuration overrides some query values with fixed ones
                    if (ConfigManager.getConfigValue("configName").equalsIgnoreCase("Generic")) {
                        if (key.equalsIgnoreCase("categoryIds")) {
                            request.addQueryParam(key, "GENERIC,FUEL,DINE,NOURIA,SHOPATSHELL");
                        }
                        if (key.equalsIgnoreCase("offerType")) {
                            request.addQueryParam(key, "NPROD,LATP,NOCPO,EBO,DPC,NBKT,NMVP,NSVB,NDEPT");
                        }
                        if (key.equalsIgnoreCase("retailerUdk")) {
                            request.addQueryParam(key, "1P_Smittyscr");
                        }
                    }
                }
            }
            if (params.hasKey("postParams")) {
                JsonData postParams = params.getData("postParams");
                Iterator it = postParams.keys();
                JsonData body = request.getBody();
                // The body is created only when none exists, so postParams merge into a body the
                // caller already set (login, linkPaymentCard) instead of replacing it.
                if (body == null) {
                    request.setBody(new JsonData());
                    body = request.getBody();
                }
                while (it.hasNext()) {
                    String key = (String) it.next();
                    // The order of checks matters: object lists, then string lists, then other
                    // arrays. Only scalar values are resolved. A resolved value that parses to
                    // non-empty JSON is nested as an object, e.g. "{\"a\":1}" becomes {"a":1};
                    // otherwise the raw string is stored.
                    if (postParams.isObjectList(key)) {
                        body.putDataList(key, postParams.getDataList(key));
                    } else if (postParams.isStringList(key)) {
                        body.putDataListFromString(key, postParams.getStringOrEmpty(key));
                    } else if (postParams.isArray(key)) {
                        body.putDataListFromString(key, postParams.getDataListAsString(key));
                    } else {
                        String resolved = ContentStringUtils.resolveAll(postParams.getStringOrEmpty(key), null);
                        JsonData jsonData = new JsonData(resolved);
                        if (jsonData.isEmpty()) {
                            body.putString(key, resolved);
                        } else {
                            body.putData(key, jsonData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetch data by explicit service path.
     *
     * @param servicePath Remote service path to call
     * @param argument    Request payload for the path
     * @return Response from fetchNearbyLocations
     */
    public ApiResponse fetchByPath(String servicePath, JsonData argument) {
        return fetchNearbyLocations(servicePath, argument);
    }

    /**
     * Authenticates the user with the submitted login form.
     *
     * @param formData   Form data containing EmailAddressInput
     * @param additional Request parameters for the login call
     * @return Response from the login operation
     */
    public ApiResponse login(JsonData formData, JsonData additional) {
        JsonData jsonData = formData.mapKeys(accountFields);
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
        request.setUrl(BaseCcmdHttpRequest.buildServiceUrl("login").toString());
        request.setAuthType("apiAuthType");
        // The mapped form must be set as the body before applyRequestParams runs. That method only
        // adds postParams to an existing body, so setting the body afterwards would drop them.
        request.setBody(jsonData);
        applyRequestParams(request, additional);
        request.putHeader("tags", AppDataLoader.INSTANCE.buildTags());
        String execute = HttpClient.getInstance().execute(request);
        ApiResponse response = new ApiResponse(execute);
        if (response.isSuccess()) {
            TokenStore.getInstance().saveLoginResponse(execute);
            DataStore.getInstance().updateLoggedInCount();
            // The additional argument must not be null here, even though applyRequestParams
            // accepts null.
            if (!additional.getBoolean("isFingerprintLogin")) {
                String email = formData.getStringOrEmpty("EmailAddressInput");
                // A different user than the last one turns biometric login off
                if (!ContentStringUtils.resolveValue("|~ SystemData.lastLoggedInUser ~|").equals(email)) {
                    BiometricLoginHelper.disableBiometricLogin();
                }
                BiometricLoginHelper.saveLoginForm(formData);
            }
            // Every successful login clears the cache, so no cached data carries over from an
            // earlier session.
            clearCache();
        } else if (!response.isSuccess() && additional.getBoolean("isFingerprintLogin")) {
            BiometricLoginHelper.disableBiometricLogin();
        }
        // The invalid-token event is cleared only when the response reports failure, which is
        // checked separately from isSuccess.
        if (response.isFailure()) {
            InvalidTokenHandler.clearInvalidTokenEvent();
        }
        return response;
    }

    public ApiResponse updateSingleSwipe(JsonData requestData) {
        JsonData data = DataStore.getInstance().getData("UserData");
        ApiResponse apiResponse = null;
        // Returns null with no request when no logged-in UserData is stored.
        if (data != null && !data.isEmpty()) {
            String path = ContentStringUtils.resolveAll("members/|~ UserData.accountNumber ~|/cards/singleswipe", requestData);
            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.PUT);
            request.setUrl(BaseCcmdHttpRequest.buildMemberUrl(path).toString());
            request.setAuthType("memberAuthType");
            applyRequestParams(request, requestData);
            String execute = HttpClient.getInstance().execute(request);
            apiResponse = new ApiResponse(execute);
        }
        return apiResponse;
    }

    public ApiResponse linkPaymentCard(JsonData requestData, JsonData requestParams) {
        // The singleSwipe check runs on the body after mapping through cardFields, so it sees the
        // mapped key names.
        JsonData body = requestData.mapKeys(cardFields);
        JsonData userData = DataStore.getInstance().getData("UserData");
        ApiResponse apiResponse;
        // Without stored UserData no request is sent, and null is returned and logged.
        if (userData != null && !userData.isEmpty()) {
            String path = ContentStringUtils.resolveAll("members/|~ UserData.accountNumber ~|/paymentcard/link", requestParams);
            JsonData enrollmentStatus = new JsonData();
            // The singleSwipe string becomes enrollmentStatus, case-insensitively. For example,
            // {"singleSwipe":"TRUE"} becomes {"enrollmentStatus":{"singleSwipe":"OptIn"}}. Any
            // value other than true or false still removes the key and sends an empty
            // enrollmentStatus.
            if (body.hasKey("singleSwipe")) {
                if (body.getStringOrEmpty("singleSwipe").equalsIgnoreCase("true")) {
                    enrollmentStatus.putString("singleSwipe", "OptIn");
                } else if (body.getStringOrEmpty("singleSwipe").equalsIgnoreCase("false")) {
                    enrollmentStatus.putString("singleSwipe", "OptOut");
                }
                body.remove("singleSwipe");
                body.putData("enrollmentStatus", enrollmentStatus);
            }
            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
            request.setUrl(BaseCcmdHttpRequest.buildMemberUrl(path).toString());
            request.setAuthType("memberAuthType");
            request.setBody(body);
            applyRequestParams(request, requestParams);
            String execute = HttpClient.getInstance().execute(request);
            apiResponse = new ApiResponse(execute);
        } else {
            apiResponse = null;
        }
        // The response is logged even when it is null.
        StringBuilder builder = new StringBuilder();
        builder.append("submit payment card response ");
        AppLog.debug("frictionDebugging*** ", builder.append(String.valueOf(apiResponse)).toString());
        return apiResponse;
    }
}
