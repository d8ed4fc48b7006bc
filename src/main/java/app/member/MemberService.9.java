package app.member;

import android.content.Context;

import com.quaridor.ccmd.application.CcmdApplication;
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest;
import com.quaridor.ccmd.data.tools.AppDataLoader;
import com.quaridor.ccmd.data.tools.ContentStringUtils;
import java.util.HashMap;
import java.util.Map;

import app.data.ApiResponse;
import app.data.DataStore;
import app.data.JsonData;
import network.HttpClient;

/**
 * Each call builds one request, runs it through the shared HttpClient and wraps the returned text
 * in an ApiResponse. Password and lookup calls use "apiAuthType"; calls tied to a stored account
 * use "memberAuthType".
 */
public class MemberService {

    private static final String TAG = MemberService.class.getSimpleName();

    private Context context;

    public static final Map changePasswordKeys = new HashMap<>();

    public ApiResponse changePassword(JsonData formData, JsonData params) {
        HttpClient client = HttpClient.getInstance();
        BaseCcmdHttpRequest.RequestType requestType = BaseCcmdHttpRequest.RequestType.PUT;
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(requestType);
        String path = "members/password";
        request.setUrl(BaseCcmdHttpRequest.buildUrl(path).toString());
        request.setAuthType("apiAuthType");
        JsonData postParams = formData.mapKeys(changePasswordKeys);
        // Must match the key written by sendSecurityCode. A stored, non-empty entry overrides any
        // "userId" produced by the key mapping above.
        String userIdKey = "ChangePasswordUserIdData";
        // in case a 'forgot password' flow has been used we get the userId from local storage
        JsonData userIdFromChangePasswordInit = DataStore.getInstance().getData(userIdKey);
        if (userIdFromChangePasswordInit != null && !userIdFromChangePasswordInit.isEmpty()) {
            postParams.putString("userId", userIdFromChangePasswordInit.getStringOrEmpty("userId"));
        }
        request.setBody(postParams);
        applyRequestParams(request, params);
        request.putHeader("tags", AppDataLoader.INSTANCE.getTags());
        String response = client.execute(request);
        ApiResponse apiResponse = new ApiResponse(response);
        // on a successful change we immediately want to also update the login with the new password
        if (apiResponse.isSuccess() && DataStore.getInstance().getData("Internal_Login_FormData") != null) {
            DataStore.getInstance().getData("Internal_Login_FormData").putString("PasswordInput", formData.getStringOrEmpty("NewPasswordInput"));
        }

        apiResponse.isSuccess();
        return apiResponse;
    }


    public static final Map accountParamMap = new HashMap<>();

    public ApiResponse sendSecurityCode(JsonData formData, String channel, JsonData params) {

        JsonData sendData = formData.mapKeys(accountParamMap);
        // Matching ignores case, and any channel other than "sms" falls back to "email". A null
        // channel throws before any request is built.
        if (channel.equalsIgnoreCase("sms")) {
            sendData.putString("channel", "sms");
        } else {
            sendData.putString("channel", "email");
        }

        HttpClient client = HttpClient.getInstance();
        BaseCcmdHttpRequest.RequestType requestType = BaseCcmdHttpRequest.RequestType.POST;
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(requestType);
        String path = "members/password/securitycode";
        request.setUrl(BaseCcmdHttpRequest.buildUrl(path).toString());
        request.setAuthType("apiAuthType");
        request.setBody(sendData);
        applyRequestParams(request, params);
        String response = client.execute(request);
        ApiResponse apiResponse = new ApiResponse(response);
        if (apiResponse.isSuccess()) {
            // Only a successful send stores the mapped form data under "ChangePasswordUserIdData".
            // changePassword reads "userId" from that entry, so both key names must stay in step.
            DataStore.getInstance().put("ChangePasswordUserIdData", sendData, "persist");
        }
        return apiResponse;
    }

    public ApiResponse verifyPhone(JsonData formData, JsonData params) {

        HttpClient client = HttpClient.getInstance();
        BaseCcmdHttpRequest.RequestType requestType = BaseCcmdHttpRequest.RequestType.GET;
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(requestType);
        request.setAuthType("apiAuthType");
        JsonData urlParamData = new JsonData();
        urlParamData.putData("formData", formData);
        // The phone number comes from the "formData" entry passed as local data. The escaped URL
        // builder is used because that value goes into the path.
        String path = ContentStringUtils.resolveTemplate("members/phone/|~ Local.formData.PhoneInput ~|", urlParamData);
        request.setUrl(BaseCcmdHttpRequest.buildEscapedUrl(path).toString());
        applyRequestParams(request, params);
        String response = client.execute(request);
        ApiResponse apiResponse = new ApiResponse(response);
        // Only the presence of "status" matters, not its value, for marking the lookup as SUCCESS.
        if (apiResponse.hasKey("status")) {
            apiResponse.putString("responseCode", "SUCCESS");
        }
        return apiResponse;
    }

    public ApiResponse updateEmailAddress(JsonData formData, JsonData params) {
        // Stays null when no UserData is stored, so callers must handle a null result.
        ApiResponse apiResponse = null;
        JsonData userData = DataStore.getInstance().getData("UserData");
        if (userData != null && !userData.isEmpty()) {
            JsonData placeHolder = new JsonData();
            JsonData updateData = buildProfileUpdate(formData, placeHolder, userData);

            HttpClient client = HttpClient.getInstance();
            BaseCcmdHttpRequest.RequestType requestType = BaseCcmdHttpRequest.RequestType.PUT;
            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(requestType);
            String path = ContentStringUtils.resolveTemplate("members/|~UserData.accountNumber~|", params);
            request.setUrl(BaseCcmdHttpRequest.buildUrl(path).toString());
            request.setAuthType("memberAuthType");
            request.setBody(updateData);
            applyRequestParams(request, params);
            String response = client.execute(request);
            apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                if (formData.hasKey("EmailAddressTextInput")) {
                    // make sure the email address in the Login form is updated
                    // being sure to check if login Form Data exists
                    if (DataStore.getInstance().getData("Internal_Login_FormData") != null) {
                        JsonData loginFormData = DataStore.getInstance().getData("Internal_Login_FormData");
                        loginFormData.putString("EmailAddressInput", formData.getStringOrEmpty("EmailAddressTextInput"));
                        // The updated login form is written back with the "secure" option so later
                        // logins use the new email.
                        DataStore.getInstance().put("Internal_Login_FormData", loginFormData, "secure");
                        // Also store the new username as the last logged-in user
                        DataStore.getInstance().putSystemString("lastLoggedInUser", formData.getStringOrEmpty("EmailAddressTextInput"));
                    }
                }
            }

        }
        return apiResponse;
    }

    public ApiResponse postUrl3(JsonData params) {
        String url = params.getStringOrEmpty("url");

        // The URL taken from params is itself a template and is resolved with no local data.
        url = ContentStringUtils.resolveTemplate(url, null);

        HttpClient client = HttpClient.getInstance();
        BaseCcmdHttpRequest.RequestType requestType = BaseCcmdHttpRequest.RequestType.POST;
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(requestType);
        request.setUrl(BaseCcmdHttpRequest.buildUrl(url).toString());
        request.setAuthType("memberAuthType");
        // The POST is sent with an explicitly empty body; only the URL and the request params
        // carry data.
        request.setEmptyBody();
        applyRequestParams(request, params);
        String response = client.execute(request);
        ApiResponse apiResponse = new ApiResponse(response);
        return apiResponse;
    }

    public ApiResponse fetchSettings(JsonData p) {
        HttpClient client = HttpClient.getInstance();
        BaseCcmdHttpRequest.RequestType requestType = BaseCcmdHttpRequest.RequestType.GET;
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(requestType);
        request.setAuthType("apiAuthType");
        String path = "settings";
        request.setUrl(BaseCcmdHttpRequest.buildUrl(path).toString());
        JsonData params = p;
        // A null params is replaced. A supplied params object is modified in place with the
        // version and OS entries.
        if (null == params) {
            params = new JsonData();
        }
        params.putString("versionNumber", CcmdApplication.getVersionName(context));
        params.putString("deviceOS", "Android");
        applyRequestParams(request, params);
        String response = client.execute(request);
        return new ApiResponse(response);
    }

    public ApiResponse verifyMember(JsonData formData, JsonData params) {
        JsonData postParams = params.getData("postParams");
        JsonData userData = DataStore.getInstance().getData("UserData");
        // Returned as null when no UserData is stored; no request is sent then.
        ApiResponse apiResponse = null;
        buildPersonalDetails(formData, postParams);
        if (userData != null && !userData.isEmpty()) {
            String accountNumber = userData.getStringOrEmpty("accountNumber");
            HttpClient client = HttpClient.getInstance();
            BaseCcmdHttpRequest.RequestType requestType = BaseCcmdHttpRequest.RequestType.PUT;
            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(requestType);
            // The account number is joined into the path as is and goes through the unescaped
            // builder.
            String path = "members/" + accountNumber + "/verify";
            request.setUrl(BaseCcmdHttpRequest.buildUrl(path).toString());
            request.setAuthType("memberAuthType");
            applyRequestParams(request, params);
            String response = client.execute(request);

            apiResponse = new ApiResponse(response);
        }
        return apiResponse;
    }

	public ApiResponse verifyEmail(JsonData formData, JsonData params) {
        HttpClient client = HttpClient.getInstance();
        BaseCcmdHttpRequest.RequestType requestType = BaseCcmdHttpRequest.RequestType.GET;
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(requestType);
        request.setAuthType("apiAuthType");
        JsonData urlParamData = new JsonData();
        urlParamData.putData("formData", formData);
        // Same rule as verifyPhone: the email value lands in the path, so the escaped builder is
        // used.
        String path = ContentStringUtils.resolveTemplate("members/mail/|~ Local.formData.EmailInput ~|", urlParamData);
        request.setUrl(BaseCcmdHttpRequest.buildEscapedUrl(path).toString());
        applyRequestParams(request, params);
        String response = client.execute(request);
        ApiResponse apiResponse = new ApiResponse(response);
        // Any response carrying "status" is marked SUCCESS, whatever that status says.
        if (apiResponse.hasKey("status")) {
            apiResponse.putString("responseCode", "SUCCESS");
        }
        return apiResponse;
    }

    public ApiResponse validatePromoCode(JsonData formData, JsonData params) {
        HttpClient client = HttpClient.getInstance();
        BaseCcmdHttpRequest.RequestType requestType = BaseCcmdHttpRequest.RequestType.GET;
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(requestType);
        // This is the caller's params object itself, so "formData" is added to it and also reaches
        // applyRequestParams below.
        JsonData urlParamData = params;
        urlParamData.putData("formData", formData);
        String path = ContentStringUtils.resolveTemplate("promocodevalidation/programid/NA/promotionCode/|~ Local.formData.RewardCodeInput ~|", urlParamData);
        request.setUrl(BaseCcmdHttpRequest.buildEscapedUrl(path).toString());
        request.setAuthType("apiAuthType");
        applyRequestParams(request, params);
        String response = client.execute(request);
        ApiResponse apiResponse = new ApiResponse(response);
        // SUCCESS is set only when "ValidCode" is present and true; a missing key counts as
        // invalid.
        if (apiResponse.hasKey("ValidCode") && apiResponse.getBoolean("ValidCode")) {
            apiResponse.putString("responseCode", "SUCCESS");
        }
        return apiResponse;
    }

    public static final Map cardParamMap = new HashMap<>();

    public ApiResponse fetchCategories(JsonData params) {
        HttpClient client = HttpClient.getInstance();
        BaseCcmdHttpRequest.RequestType requestType = BaseCcmdHttpRequest.RequestType.GET;
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(requestType);
        String path = "categories";
        request.setUrl(BaseCcmdHttpRequest.buildUrl(path).toString());
        request.setAuthType("apiAuthType");
        applyRequestParams(request, params);
        String response = client.execute(request);
        ApiResponse apiResponse = new ApiResponse(response);
        return apiResponse;
    }

    // Service static declarations:

    public static final Map addressFieldNames = new HashMap<>();

    public static final Map cardFields = new HashMap<>();

    // Holds the lazily created shared instance
    private abstract static class InstanceHolder {
        /**
         * The JVM initializes this holder once, on the first access of INSTANCE. Concurrent first
         * callers therefore get the same instance.
         */
        public static final MemberService INSTANCE = new MemberService();
    }

}
