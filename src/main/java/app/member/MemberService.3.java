package app.member;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import app.auth.AuthTokenCache;
import app.data.ApiResponse;
import app.data.ConfigManager;
import app.data.DataStore;
import app.data.JsonData;
import app.data.OfferDataProcessor;
import bridge.DataConverter;
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest;
import com.quaridor.ccmd.data.Distance;
import com.quaridor.ccmd.data.GeoBounds;
import com.quaridor.ccmd.data.tools.AppDataLoader;
import com.quaridor.ccmd.data.tools.ContentStringUtils;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melvero.common.data.DataLoadHelperInterface;
import java.util.HashMap;
import java.util.Map;
import network.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberService {
    public static final Map accountParamMap = new HashMap();

    public static final Map cardParamMap = new HashMap();
    public static final Map cardFields = new HashMap();
    public static final Map changePasswordKeys = new HashMap();
    private static final String logTag = MemberService.class.getSimpleName();
    public static final Map accountFields = new HashMap<>();

    private Context context;

    /**
     * INSTANCE is created only when this holder class is first loaded, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static abstract class InstanceHolder {
        public static final MemberService INSTANCE = new MemberService();
    }

    private ApiResponse putMemberData(JsonData actionData)
    {
        ApiResponse response = null;
        String responseString = null;
        JsonData userData = DataStore.getInstance().getData("UserData");
        // Without stored UserData no request is sent and null is returned; the other member calls
        // below follow the same rule.
        if (userData == null || userData.isEmpty()) return response;

        String actionUrl     = null;
        String urlPath       = null;
        BaseCcmdHttpRequest keyHttpRequest = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.PUT);
        urlPath = "members/|~ UserData.accountNumber ~|";
        urlPath = ContentStringUtils.resolveAll(urlPath, actionData);
        actionUrl       = actionData.getStringOrEmpty("url");
        // Both templates are resolved, but the suffix is resolved with no local data, so it can
        // only use global values.
        actionUrl       = ContentStringUtils.resolveAll(actionUrl, null);
        // The url suffix is appended with no separator, so it must supply its own leading slash if
        // one is needed.
        keyHttpRequest.setUrl(BaseCcmdHttpRequest.buildUrl(urlPath + actionUrl).toString());
        keyHttpRequest.setAuthType("memberAuthType");
        applyRequestParams(keyHttpRequest, actionData);
        responseString = HttpClient.getInstance().execute(keyHttpRequest);
        response = new ApiResponse(responseString);
        return response;
    }

    private ApiResponse postMemberOffer(JsonData actionData)
    {
        ApiResponse response = null;
        String responseString = null;
        JsonData userData = DataStore.getInstance().getData("UserData");
        if (userData == null || userData.isEmpty()) return response;

        String urlPath       = null;
        String offerId     = null;
        BaseCcmdHttpRequest keyHttpRequest = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
        if(actionData==null)
        actionData = new JsonData();
        // The offer id is resolved before the request so the same value is passed to
        // applyFrictionStatus, which runs only when the POST succeeds.
        offerId     = ContentStringUtils.resolveAll("|~ Local.pathParams.offerId ~|", actionData);
        urlPath = "members/|~ UserData.accountNumber ~|/offerids/|~ Local.pathParams.offerId ~|";
        urlPath = ContentStringUtils.resolveAll(urlPath, actionData);
        keyHttpRequest.setUrl(BaseCcmdHttpRequest.buildUrl(urlPath).toString());
        keyHttpRequest.setAuthType("memberAuthType");
        JsonData body   = new JsonData();
        keyHttpRequest.setBody(body);
        applyRequestParams(keyHttpRequest, actionData);
        responseString = HttpClient.getInstance().execute(keyHttpRequest);
        response = new ApiResponse(responseString);
        if (response.isSuccess()) OfferDataProcessor.applyFrictionStatus(offerId);
       return response;
    }

    private ApiResponse setErrorCodeKeys(ApiResponse response, String rawVendorCode)
    {
        if (response != null && response.getList("errors") != null && !response.getList("errors").isEmpty())
        {
            for (Object errorObj : response.getList("errors"))
            {
                JsonData error    = ((JsonData)errorObj);
                // rawVendorCode must be non-null. For example, vendor "abc" and errorCode "42"
                // give "ABC_42"; a missing errorCode gives "ABC_".
                String customCode = rawVendorCode.toUpperCase() + "_" + error.getStringOrEmpty("errorCode");
                error.putString("CustomErrorCodeKey", customCode);
            }
        }
        return response;
    }

    private ApiResponse executeRequest(JsonData actionData, DataLoadHelperInterface clientRef)
    {
        ApiResponse response = null;
        String responseString = null;
        BaseCcmdHttpRequest requestObj = null;
        String requestURL = null;
        // The method match is case-sensitive and only GET, POST, PUT and DELETE are accepted;
        // anything else, including "get", leaves requestObj null and the method returns null
        // without sending anything.
        String requestMethod = actionData.getStringOrEmpty("requestMethod");
        int case_value = -1;
        switch(requestMethod)
        {
            case "GET":case_value=0;break;
            case "POST":case_value=1;break;
            case "PUT":case_value=2;break;
            case "DELETE":case_value=3;break;
        }
        switch(case_value)
        {  
            case 0: requestObj = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET); break;
            case 1: requestObj = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST); break;
            case 2: requestObj = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.PUT); break;
            case 3: requestObj = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.DELETE); break;
        }
        if (requestObj == null) return response;
        requestURL = actionData.getStringOrEmpty("url");
        requestURL = ContentStringUtils.resolveAll(requestURL, null);
        // URL building, the auth token and HTTP error reporting all depend on clientRef; with a
        // null clientRef the URL is never set here.
        if (clientRef != null)
        {
            requestObj.setUrl(clientRef.buildUrl(requestURL));
            requestObj = (BaseCcmdHttpRequest) AuthTokenCache.Companion.applyAuthToken(requestObj, actionData, clientRef);
            if (clientRef.isHTTPErrorNeeded())
            {
                requestObj.enableHttpErrors();
            }
        }
        // Headers go on after the auth token, so they are applied to the object applyAuthToken
        // returned.
        requestObj = applyHeaders(requestObj, actionData);
        if(actionData.hasKey("responseFormat"))
        {
            requestObj.setResponseFormat(actionData.getStringOrEmpty("responseFormat"));
        }
        applyRequestParams(requestObj, actionData);
        responseString = HttpClient.getInstance().execute(requestObj);
        // Only a non-empty body is standardized, and only when a clientRef exists; otherwise the
        // raw string goes straight into ApiResponse.
        if (responseString != null && responseString.length() > 0 && clientRef != null) responseString = clientRef.standardizeResponse(DataConverter.convert(actionData), responseString);
        response = new ApiResponse(responseString);
        return response;
    }

    private ApiResponse deleteMemberData(JsonData actionData)
    {
        ApiResponse response = null;
        String responseString = null;
        JsonData userData = DataStore.getInstance().getData("UserData");
        if (userData == null || userData.isEmpty()) return response;

        String actionUrl     = null;
        BaseCcmdHttpRequest keyHttpRequest = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.DELETE);
        actionUrl       = actionData.getStringOrEmpty("url");
        actionUrl       = ContentStringUtils.resolveAll(actionUrl, null);
        keyHttpRequest.setUrl(BaseCcmdHttpRequest.buildUrl(actionUrl).toString());
        keyHttpRequest.setAuthType("memberAuthType");
        // HTTP errors are enabled here, and only headers are applied, not request params.
        keyHttpRequest.enableHttpErrors();
        applyHeaders(keyHttpRequest, actionData);
        responseString = HttpClient.getInstance().execute(keyHttpRequest);
        response = new ApiResponse(responseString);
        return response;
    }

    private ApiResponse updateMemberIdStatus(JsonData actionData, JsonData data) throws JSONException
    {
        ApiResponse response = null;
        String responseString = null;
        JsonData userData = DataStore.getInstance().getData("UserData");
        if (userData == null || userData.isEmpty()) return response;

        String urlPath       = null;
        JSONObject memberMsg    = new JSONObject();
        // The toggle's "true" means inactive, "false" means active
        if (actionData.hasKey("MemberIdStatusToggle"))
        {   
            // This rewrites actionData in place. Values other than "true" or "false" are sent
            // unchanged, and if the key is absent the body is an empty JSON object.
            if (actionData.getStringOrEmpty("MemberIdStatusToggle").equalsIgnoreCase("true"))
            {   
                actionData.putString("MemberIdStatusToggle","INACT");
            }
            else if (actionData.getStringOrEmpty("MemberIdStatusToggle").equalsIgnoreCase("false"))
            {
                actionData.putString("MemberIdStatusToggle","ACT");
            }    
            memberMsg.put("memberIdStatus", actionData.getStringOrEmpty("MemberIdStatusToggle"));
        }
        BaseCcmdHttpRequest keyHttpRequest = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.PUT);
        urlPath = "members/|~ UserData.accountNumber ~|";
        // The account number is resolved against data, not actionData.
        urlPath = ContentStringUtils.resolveAll(urlPath, data);
        keyHttpRequest.setUrl(BaseCcmdHttpRequest.buildUrl(urlPath).toString());
        keyHttpRequest.setAuthType("memberAuthType");
        keyHttpRequest.setBody(new JsonData(memberMsg));
        applyRequestParams(keyHttpRequest, data);
        responseString = HttpClient.getInstance().execute(keyHttpRequest);
        response = new ApiResponse(responseString);
        return response;
    }

    private ApiResponse updatePaymentCardOpt(JsonData actionData, JsonData data)
    {
        ApiResponse response = null;
        String responseString = null;
        JsonData userData = DataStore.getInstance().getData("UserData");
        if (userData == null || userData.isEmpty()) return response;

        String pathParams = "members/|~ UserData.accountNumber ~|/paymentcard/opt";
        BaseCcmdHttpRequest keyHttpRequest = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.PUT);
        pathParams = ContentStringUtils.resolveAll(pathParams, data);
        keyHttpRequest.setUrl(BaseCcmdHttpRequest.buildPaymentUrl(pathParams).toString());
        keyHttpRequest.setAuthType("memberAuthType");
        applyRequestParams(keyHttpRequest, data);
        responseString = HttpClient.getInstance().execute(keyHttpRequest);
        response = new ApiResponse(responseString);
        return response;
    }

    private ApiResponse convertMember(JsonData actionData)
    {
        ApiResponse response = null;
        String responseString = null;
        JsonData userData = DataStore.getInstance().getData("UserData");
        if (userData == null || userData.isEmpty()) return response;

        String accountNumber = userData.getStringOrEmpty("accountNumber");
        BaseCcmdHttpRequest keyHttpRequest = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
        // An empty account number yields "members//convert/".
        keyHttpRequest.setUrl(BaseCcmdHttpRequest.buildUrl("members/" + accountNumber + "/convert/").toString());
        keyHttpRequest.setAuthType("memberAuthType");
        applyRequestParams(keyHttpRequest, actionData);
        responseString = HttpClient.getInstance().execute(keyHttpRequest);
        response = new ApiResponse(responseString);
        return response;
    }

    private ApiResponse postUrl2(JsonData actionData)
    {
        ApiResponse response = null;
        String responseString = null;
        String requestURL = null;
        BaseCcmdHttpRequest keyHttpRequest = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
        requestURL  = actionData.getStringOrEmpty("url");
        requestURL  = ContentStringUtils.resolveAll(requestURL, null);
        keyHttpRequest.setUrl(BaseCcmdHttpRequest.buildUrl(requestURL).toString());
        keyHttpRequest.setAuthType("memberAuthType");
        // This method needs no stored UserData, unlike the member calls above.
        keyHttpRequest.enableHttpErrors();
        applyHeaders(keyHttpRequest, actionData);
        applyRequestParams(keyHttpRequest, actionData);
        responseString = HttpClient.getInstance().execute(keyHttpRequest);
        response = new ApiResponse(responseString);
        return response;
    }

    private ApiResponse fetchNearbyLocations(String offerId, JsonData data)
    {
        ApiResponse response = null;
        String responseString = null;
        JsonData userData = DataStore.getInstance().getData("UserData");
        // Returns null before any request when UserData is missing, and also, below, when no
        // CurrentLocation is stored.
        if(userData==null||userData.isEmpty()) return null;
        String pageNumber = null;
        String pageSize = null;
        // PageSize is read only when PageNumber is present; otherwise both stay null for
        // addPagingParams.
        if (data.hasKey("PageNumber"))
        {
            pageNumber = data.getStringOrEmpty("PageNumber");
            pageSize = data.getStringOrEmpty("PageSize");
        }
        LatLngBounds visibleRegionBounds = null;
        if (data.hasKey("latlongBoundForVisibleRegion")){
            visibleRegionBounds = AppDataLoader.helper.toLatLngBounds(data.getStringOrEmpty("latlongBoundForVisibleRegion"));
        }
        // The selected map index is reset before the request, even if no request ends up being
        // sent.
        DataStore.getInstance().put("selectedMapIndex", null, "no");
        String accountNumber = userData.getStringOrEmpty("accountNumber");
        Location centerLocation = new Location("ccmdCustom");
        JsonData currentLatLon = DataStore.getInstance().getData("CurrentLocation");
        if (currentLatLon != null) {
            // The stored latitude and longitude must be numeric strings, because
            // Double.parseDouble throws on empty or non-numeric text.
            centerLocation.setLatitude(Double.parseDouble(currentLatLon.getStringOrEmpty("latitude")));
            centerLocation.setLongitude(Double.parseDouble(currentLatLon.getStringOrEmpty("longitude")));
            GeoBounds bounds;
            //calculate the box
            if (visibleRegionBounds != null) {
                bounds = GeoBounds.createFromBounds(centerLocation,visibleRegionBounds);
            } else {
                // mapRadius must parse as a double, or this throws.
                bounds = GeoBounds.createAround(centerLocation, new Distance(Distance.DistanceUnit.KM, Double.parseDouble(ConfigManager.getConfigValue("mapRadius"))));
            }
            BaseCcmdHttpRequest keyHttpRequest = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
            applyHeaders(keyHttpRequest,data);
            keyHttpRequest.setUrl(BaseCcmdHttpRequest.buildUrl("locations").toString());
            keyHttpRequest.addQueryParam("accountNumber", accountNumber);
            keyHttpRequest.addQueryParam("minLatitude", String.valueOf(bounds.getMinLatitude()));
            keyHttpRequest.addQueryParam("maxLatitude", String.valueOf(bounds.getMaxLatitude()));
            keyHttpRequest.addQueryParam("minLongitude", String.valueOf(bounds.getMinLongitude()));
            keyHttpRequest.addQueryParam("maxLongitude", String.valueOf(bounds.getMaxLongitude()));
            keyHttpRequest.addQueryParam("latitude", currentLatLon.getStringOrEmpty("latitude"));
            keyHttpRequest.addQueryParam("longitude", currentLatLon.getStringOrEmpty("longitude"));
            keyHttpRequest.addQueryParam("rewardsInProgress", "Y");
            if (!TextUtils.isEmpty(offerId)) {
                keyHttpRequest.addQueryParam("offerId", offerId);
            }
            addPagingParams(pageNumber,pageSize,keyHttpRequest);
            // Location search uses the API auth type, not the member auth type used elsewhere.
            keyHttpRequest.setAuthType("apiAuthType");
            // Request params come from the nested "actionsData" object, not from data itself.
            applyRequestParams(keyHttpRequest,data.getData("actionsData"));
            responseString = HttpClient.getInstance().execute(keyHttpRequest);
            response = new ApiResponse(responseString);
            return response;
        }
        return response;
    }
}
