package app.member;

import com.quaridor.ccmd.controller.AnalyticsManager;
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest;
import com.quaridor.ccmd.data.tools.AppDataLoader;
import com.quaridor.ccmd.data.tools.ContentStringUtils;
import com.melvero.common.CommonInit;
import com.melvero.common.evaluator.IEvaluator;
import app.data.ApiResponse;
import app.data.ConfigManager;
import app.data.DataStore;
import app.data.JsonData;
import token.TokenStore;
import network.HttpClient;
import network.InvalidTokenHandler;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton service for member-related API operations.
 */
public class MemberService {
    public static final Map accountParamMap = new HashMap<>();
    public static final Map addressFields = new HashMap<>();
    public static final Map cardParamMap = new HashMap<>();
    public static final Map addressFieldNames = new HashMap<>();
    public static final Map cardFields = new HashMap<>();
    public static final Map changePasswordKeys = new HashMap<>();

    /**
     * The JVM initializes this holder class once, on first use of INSTANCE, so the singleton is
     * created lazily and only once.
     */
    private abstract static class InstanceHolder {
        public static final MemberService INSTANCE = new MemberService();
    }

    /**
     * Execute a GET request to the "url" of the action data and return its response.
     * Placeholders in the URL are resolved before the request is built, then the
     * action-level request params are applied.
     *
     * @param input The action data containing the "url" field.
     * @return ApiResponse containing the raw response body.
     */
    private ApiResponse fetchFromUrl(JsonData input) {
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
        // Placeholders are resolved with a null context before the URL is built, so the built URL
        // never contains them.
        request.setUrl(
                BaseCcmdHttpRequest.buildUrl(
                        ContentStringUtils.resolveAll(
                                input.getString("url"),
                                null
                        )
                ).toString()
        );
        request.setAuthType("apiAuthType");

        applyRequestParams(request, input);
        String response = HttpClient.getInstance().execute(request);
        return new ApiResponse(response);
    }

    /**
     * Turn an opt-in or opt-out on or off for the current user's preference.
     * <p>
     * The preference id and status are read from "actionsData"; when the id is empty and
     * "postParams" are present, "preferenceId" and "optIn" are evaluated from "postParams".
     *
     * @param input Action data containing "actionsData".
     * @return ApiResponse with the update result, or null when no user data is stored.
     **/

    private ApiResponse updatePreference(JsonData input) {

        ApiResponse res = null;
        JsonData actionsData = input.getJson("actionsData");
        String pid = actionsData.getString("preferenceId");
        boolean status = actionsData.getBoolean("optInstatus");

        // For preferences that use postParams
        if (pid.isEmpty() && actionsData.getJson("postParams") != null) {

            JsonData postParams = actionsData.getJson("postParams");
            pid = postParams.getString("preferenceId");
            IEvaluator evaluator = CommonInit.Companion.getEvaluator();
            pid = evaluator.evaluate(pid);
            status = CommonInit.Companion.getEvaluator().evaluateToBool(postParams.getString("optIn"));

        }
        JsonData memberProfile = DataStore.getInstance().getData("UserData");
        // Without stored user data no request is sent and the caller gets null.
        if (memberProfile != null && !memberProfile.isEmpty()) {
            String memberNumber = memberProfile.getString("accountNumber");
            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
            request.setUrl(
                    BaseCcmdHttpRequest.buildUrl(
                            "members/" + memberNumber + "/preferences/" + pid)
                            .toString()
            );

            JsonData updateData = new JsonData();

            updateData.putBoolean("optin", status);
            request.setBody(updateData);
            request.setAuthType("memberAuthType");

            // Request params come from "actionsData", not from the top-level input.
            applyRequestParams(request, input.getJson("actionsData"));
            String response = HttpClient.getInstance().execute(request);
            res = new ApiResponse(response);
        }
        return res;
    }

    /**
     * Register (sign up) a new member from the given form data and optional action-level params.
     * <p>
     * Maps the form fields to API field names, sets primaryPhoneType to "M", or to "O" when the
     * PrimaryPhoneMobileTypeImage flag of the form is false, then posts to the members endpoint.
     * This call uses the API auth token (not member auth). After receiving the response:
     * <ul>
     *   <li>When a login step is pending, stores the response as pending verification data.</li>
     *   <li>When tokens are returned, stores them, clears cached data, disables biometric login,
     *       remembers the last user and saves the login form.</li>
     *   <li>Fires a "UserSignedUp" analytics event.</li>
     * </ul>
     *
     * @param requestData Form fields from the sign-up screen.
     * @param params      Action-level params.
     * @return ApiResponse wrapping the API response body.
     */
    private ApiResponse signUp(JsonData requestData, JsonData params) {

        // Form keys are renamed through addressFieldNames first, so every later check on
        // mappedData uses the renamed keys.
        JsonData mappedData = requestData.mapKeys(addressFieldNames);
        mappedData.putString("tcAction", "true");

        if (mappedData.has("primaryPhone")) {
            mappedData.putString("primaryPhoneType", "M");
            // The type stays "M" when the flag is missing; only an explicit false switches it to
            // "O". The flag is read from the unmapped form data, while the phone check above uses
            // the mapped key.
            if (requestData.has("PrimaryPhoneMobileTypeImage") && requestData.getBoolean("PrimaryPhoneMobileTypeImage") == false) {
                mappedData.putString("primaryPhoneType", "O");
            }
        }

        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
        request.setUrl(BaseCcmdHttpRequest.buildUrl("members").toString());
        request.setAuthType("apiAuthType");
        request.setBody(mappedData);

        addReferringParams(request, "partnerAttributes");
        applyRequestParams(request, params);

        request.putHeader("tags", AppDataLoader.helper.getTags());
        String response = HttpClient.getInstance().execute(request);
        ApiResponse apiResponse = new ApiResponse(response);

        if (apiResponse.isSuccess()) {
            // A present "nextStep" takes precedence over tokens. Any value other than "login"
            // stores nothing and skips the token handling, yet the success event below still
            // fires.
            if (apiResponse.has("nextStep")) {
                if (apiResponse.getString("nextStep").equalsIgnoreCase("login")) {
                    DataStore.getInstance().putData("SignupVerificationPendingData", apiResponse);
                }
            } else if (response.contains("memberAccessToken")) {
                // Tokens are saved before the cache is cleared, and the user values below are
                // written after the clear, so the clear does not drop them.
                TokenStore.getInstance().saveTokens(response);
                DataStore.getInstance().clearCachedData();
                String username = requestData.getString("EmailAddressInput");
                // A fresh sign-up always starts with biometric login off. The saved login form and
                // last user name come from this request's form, not from the response.
                DataStore.getInstance().putSystemBoolean("biometricAuthenticationEnabled", false);
                DataStore.getInstance().putSystemString("lastLoggedInUser", username);
                BiometricLoginHelper.saveLoginForm(requestData);
            }

            AnalyticsManager.getInstance().trackEvent("UserSignedUp", null);
        }
        // This runs whether or not the call succeeded, so an invalid-token result from sign-up
        // clears the pending invalid-token event.
        if (apiResponse.isInvalidToken()) {
            InvalidTokenHandler.clearInvalidTokenEvent();
        }
        return apiResponse;
    }

    /**
     * Retrieve the retailer catalog for the current member.
     * <p>
     * The participant ID is read from the configuration (not from DataStore).
     * Uses the member auth token.
     *
     * @param requestData Action-level overrides.
     * @return ApiResponse with the retailer catalog, or null when no user data is stored.
     */
    private ApiResponse getRetailerCatalog(JsonData requestData) {

        JsonData userData = DataStore.getInstance().getData("UserData");
        if (userData != null && !userData.isEmpty()) {
            String memberNumber = userData.getString("accountNumber");
            // Get participant ID from the configuration
            String participantId = ConfigManager.getConfigValue("participantUDK");

            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
            request.setUrl(
                    BaseCcmdHttpRequest.buildUrl(
                            "members/" + memberNumber + "/retailers/" + participantId + "/catalog")
                            .toString()
            );
            request.setAuthType("memberAuthType");

            applyRequestParams(request, requestData);
            String response = HttpClient.getInstance().execute(request);

            return new ApiResponse(response);
        }

        return null;
    }

    /**
     * Retrieve the retailer rewards for the current member.
     * <p>
     * The participant ID is read from the configuration (not from DataStore).
     * Uses the member auth token.
     *
     * @param requestData Action-level overrides.
     * @return ApiResponse with the retailer rewards, or null when no user data is stored.
     */
    private ApiResponse getRetailerRewards(JsonData requestData) {

        JsonData userData = DataStore.getInstance().getData("UserData");
        if (userData != null && !userData.isEmpty()) {
            String memberNumber = userData.getString("accountNumber");
            // Get participant ID from the configuration
            String participantId = ConfigManager.getConfigValue("participantUDK");

            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
            request.setUrl(
                    BaseCcmdHttpRequest.buildUrl(
                            "members/" + memberNumber + "/retailers/" + participantId + "/catalog/rewards")
                            .toString()
            );
            request.setAuthType("memberAuthType");

            applyRequestParams(request, requestData);
            String response = HttpClient.getInstance().execute(request);

            return new ApiResponse(response);
        }

        return null;
    }

    /**
     * Create a member from MemberInfo screen fields
     * <p>
     * Builds a member JSON object from the MemberInfo field keys and sends it to the API.
     * Uses the member auth token.
     *
     * @param input       Action-level parameters (includes url)
     * @param memberInfo  MemberInfo field values
     * @return ApiResponse with creation result
     */
    private ApiResponse createMember(JsonData input, JsonData memberInfo) {

        JsonData memberData = new JsonData();

        // With null memberInfo the body is an empty object, because termsAcceptance is set only
        // inside this block.
        if (memberInfo != null) {
            // Map member identification
            if (memberInfo.has("FirstNameInput")) {
                memberData.putString("firstName", memberInfo.getString("FirstNameInput"));
            }
            if (memberInfo.has("LastNameInput")) {
                memberData.putString("lastName", memberInfo.getString("LastNameInput"));
            }
            if (memberInfo.has("EmailAddressInput")) {
                memberData.putString("userId", memberInfo.getString("EmailAddressInput"));
            }

            // Map phone fields
            if (memberInfo.has("MobileNumberInput")) {
                memberData.putString("phone", memberInfo.getString("MobileNumberInput"));
            }
            if (memberInfo.has("PrimaryPhoneMobileTypeImage")) {
                memberData.putString("phoneType", memberInfo.getString("PrimaryPhoneMobileTypeImage"));
            }

            // Map category
            if (memberInfo.has("CategoryInput")) {
                memberData.putString("category", memberInfo.getString("CategoryInput"));
            }

            // Map terms acceptance (boolean field converted to string)
            if (memberInfo.has("TermsOptInImage") && memberInfo.getBoolean("TermsOptInImage")) {
                memberData.putString("termsAcceptance", "true");
            } else {
                memberData.putString("termsAcceptance", "false");
            }

            // Map address fields into nested address object
            JsonData address = new JsonData();
            if (memberInfo.has("StreetInput")) {
                address.putString("street", memberInfo.getString("StreetInput"));
            }
            if (memberInfo.has("CityInput")) {
                address.putString("city", memberInfo.getString("CityInput"));
            }
            if (memberInfo.has("StateInput")) {
                address.putString("state", memberInfo.getString("StateInput"));
            }
            if (memberInfo.has("ZipcodeInputSignup")) {
                address.putString("zip", memberInfo.getString("ZipcodeInputSignup"));
            }
            // The nested address is left out entirely when none of the four address fields is
            // present.
            if (!address.isEmpty()) {
                memberData.putJson("address", address);
            }

            // Map demographic fields
            if (memberInfo.has("GenderInput")) {
                memberData.putString("gender", memberInfo.getString("GenderInput"));
            }
            if (memberInfo.has("DateOfBirthInput")) {
                memberData.putString("dateOfBirth", memberInfo.getString("DateOfBirthInput"));
            }
        }

        // Send request to API
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
        String postUrl = ContentStringUtils.resolveAll(input.getString("url"), null);
        request.setUrl(BaseCcmdHttpRequest.buildUrl(postUrl).toString());
        request.setBody(memberData);
        request.setAuthType("memberAuthType");

        // The body is prepared before the action params are applied, and the params are applied
        // before the request is executed.
        request.prepareBody();
        applyRequestParams(request, input);

        String response = HttpClient.getInstance().execute(request);
        return new ApiResponse(response);
    }

    private ApiResponse linkCard(JsonData requestData) {

        JsonData userData = DataStore.getInstance().getData("UserData");
        ApiResponse apiResponse = null;
        // Stored user data only gates the call. The request uses the API auth token and never
        // reads the member number.
        if (userData != null && !userData.isEmpty()) {
            BaseCcmdHttpRequest requestObject = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.PUT);
            requestObject.setUrl(
                    BaseCcmdHttpRequest.buildServiceUrl("cardlink")
                            .toString()
            );
            requestObject.setAuthType("apiAuthType");

            applyRequestParams(requestObject, requestData);
            String response = HttpClient.getInstance().execute(requestObject);
            apiResponse = new ApiResponse(response);
            // An "unlinked" result counts as success
            if (apiResponse.has("linkResult")) {
                if ("unlinked".equalsIgnoreCase(apiResponse.getString("linkResult"))) {
                    apiResponse.putString("responseCode", "SUCCESS");
                } else {
                    apiResponse.putString("error", "ERROR");
                }
            }
        }
        return apiResponse;
    }

}
