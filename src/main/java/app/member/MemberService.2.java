package app.member;

import android.content.Context;
import android.text.TextUtils;
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest;
import com.quaridor.ccmd.data.tools.AppDataLoader;
import com.quaridor.ccmd.data.tools.ContentStringUtils;

import app.data.ApiResponse;
import app.data.DataStore;
import app.data.JsonData;
import app.data.MessageRegistry;
import network.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Request builders for transaction history, card linking, personal details and profile updates,
// plus the singleton accessor.
public class MemberService {

    private static final String NO = "no";

    public static final Map inputKeyMap = new HashMap<>();
    public static final Map fieldKeyMap = new HashMap<>();
    public static final Map requestKeyMap = new HashMap<>();
    public static final Map cardParamMap = new HashMap<>();
    public static final Map responseKeyMap = new HashMap<>();
    public static final Map paramKeyMap = new HashMap<>();
    public static final Map valueKeyMap = new HashMap<>();
    private Context context;

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates exactly one instance even when threads race.
     */
    private static abstract class InstanceHolder {
        public static final MemberService INSTANCE = new MemberService();
    }

    /**
     * Returns null, with no request sent, when no UserData is stored or it is empty, so callers
     * must handle a null response.
     */
    private ApiResponse loadTransactionHistory(JsonData target, String pageNumber, String pageSize) {
        ApiResponse result = null;
        JsonData userData = DataStore.getInstance().getData("UserData");
        if (userData != null && !userData.isEmpty()) {
            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
            // The account number is filled in from the stored UserData through the template, so
            // the path always refers to the logged-in member.
            request.setUrl(BaseCcmdHttpRequest.buildApiUrl(ContentStringUtils.resolveAll("members/|~ UserData.accountNumber ~|/txnhistory", target)).toString());
            addPagingParams(pageNumber, pageSize, request);
            request.setAuthType("combinedAuthType");
            applyRequestParams(request, target);
            String content = HttpClient.getInstance().execute(request);
            result = new ApiResponse(content);
        }
        return result;
    }

    private void addPagingParams(String pageNumber, String pageSize, BaseCcmdHttpRequest request) {
        // A null or empty paging value is left out rather than sent blank, and the server's
        // default applies.
        if (!TextUtils.isEmpty(pageNumber))
            request.addQueryParam("pageNumber", pageNumber);
        if (!TextUtils.isEmpty(pageSize))
            request.addQueryParam("pageSize", pageSize);
    }

    /**
     * Same null result as loadTransactionHistory when there is no user. A null cardParams is
     * allowed and sends the PUT with no body.
     */
    private ApiResponse updateCardLink(JsonData cardParams, JsonData target) {
        ApiResponse result = null;
        JsonData userData = DataStore.getInstance().getData("UserData");
        if (userData != null && !userData.isEmpty()) {
            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.PUT);
            request.setUrl(BaseCcmdHttpRequest.buildServiceUrl("cardlink").toString());
            request.setAuthType("apiAuthType");
            if (null != cardParams) {
                JsonData map = cardParams.mapKeys(cardParamMap);
                // The account number always comes from the stored UserData and overwrites any
                // accountNumber that mapKeys produced.
                map.putString("accountNumber", userData.getStringOrEmpty("accountNumber"));
                request.setBody(map);
            }
            applyRequestParams(request, target);
            String content = HttpClient.getInstance().execute(request);

            result = new ApiResponse(content);

            // A linkResult of "linked", in any case, becomes responseCode SUCCESS, and any other
            // value becomes error ERROR. A response without linkResult is left as received. This
            // runs before isSuccess so the added fields are present when it is evaluated.
            if (result.hasKey("linkResult")) {
                if ("linked".equalsIgnoreCase(result.getStringOrEmpty("linkResult")))
                    result.putString("responseCode", "SUCCESS");
                else
                    result.putString("error", "ERROR");
            }

            // After a successful link the cached range data and the selected retailer are cleared,
            // so later screens do not reuse the previous selection.
            if (result.isSuccess()) {
                DataStore.getInstance().put("MatchingLoyaltyCardRangeData", null, NO);
                MessageRegistry.getInstance().removeValue("MatchingLoyaltyCardRangeData.retailers[selected]");
            }
        }
        return result;
    }

    /**
     * Expects the request to already carry a body, because prefixed values are written straight
     * into it.
     */
    private void addReferringParams(BaseCcmdHttpRequest request, String operationName) {
        JsonData branchData = DataStore.getInstance().getData("Internal_BranchReferringParamData");
        JsonData request2 = request.getBody();

        String prefix = "$exc_";
        if (branchData != null && !branchData.isEmpty()) {
            // Prefixed referring params go into the body without their prefix
            Iterator<String> keys = branchData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // replace strips every occurrence of the prefix, not only the leading one. For
                // example "$exc_channel" is sent as "channel".
                if (key.startsWith(prefix)) {
                    String value = branchData.getStringOrEmpty(key);
                    request2.putString(key.replace(prefix, ""), value);
                }
            }

            // The whole referring data is also attached as a list under the operation name,
            // including keys without the prefix.
            ArrayList<JsonData> data = AppDataLoader.helper.toDataList(branchData);
            if (data.size() > 0) {
                request2.putDataList(operationName, data);
            }
        }
    }

    /**
     * A null profile returns params unchanged, which may be null. A null params becomes a new
     * object. Only keys present in profile are written.
     */
    private JsonData buildPersonalDetails(JsonData profile, JsonData params) {
        if (null == profile) {
            return params;
        }

        if (null == params) {
            params = new JsonData();
        }

        if (profile.hasKey("FirstNameInput")) {
            params.putString("firstName", profile.getStringOrEmpty("FirstNameInput"));
        }

        if (profile.hasKey("LastNameInput")) {
            params.putString("lastName", profile.getStringOrEmpty("LastNameInput"));
        }

        if (profile.hasKey("MiddleNameInput")) {
            params.putString("middleName", profile.getStringOrEmpty("MiddleNameInput"));
        }

        if (profile.hasKey("GenderInput")) {
            params.putString("gender", profile.getStringOrEmpty("GenderInput"));
        }

        if (profile.hasKey("DateOfBirthInput")) {
            params.putString("dateOfBirth", profile.getStringOrEmpty("DateOfBirthInput"));
        }

        if (profile.hasKey("EmailAddressInput")) {
            params.putString("emailAddress", profile.getStringOrEmpty("EmailAddressInput"));
        }

        // PhoneInput is appended to phoneNumber. PrimaryPhoneInput below replaces the whole list,
        // so when both are present only the primary entry remains.
        if (profile.hasKey("PhoneInput")) {
            JsonData phone = new JsonData();
            phone.putString("number", profile.getStringOrEmpty("PhoneInput"));
            phone.putString("type", "M");
            phone.putString("category", "P");
            params.addToList("phoneNumber", phone);
        }


        if (profile.hasKey("PrimaryPhoneInput")) {
            JsonData phone = new JsonData();
            phone.putString("number", profile.getStringOrEmpty("PrimaryPhoneInput"));
            phone.putString("category", "P");
            phone.putString("type", "M");
            // The type stays M unless the flag is present and false, which makes it O.
            if (profile.hasKey("PrimaryPhoneMobileTypeImage")) {
                if (!profile.getBoolean("PrimaryPhoneMobileTypeImage")) {
                    phone.putString("type", "O");
                }
            }
            List<JsonData> phoneNumbers = new ArrayList<>();
            phoneNumbers.add(phone);
            params.putDataList("phoneNumber", phoneNumbers);
        }

        // An address is added only when zip, state, street1 and city are all present. street2 is
        // optional.
        if (profile.hasKey("ZipInput") && profile.hasKey("StateInput") && profile.hasKey("Street1Input") && profile.hasKey("CityInput")) {
            JsonData address = new JsonData();
            address.putString("street1", profile.getStringOrEmpty("Street1Input"));
            if (profile.hasKey("Street2Input")) {
                address.putString("street2", profile.getStringOrEmpty("Street2Input"));
            }
            address.putString("city", profile.getStringOrEmpty("CityInput"));
            address.putString("stateCode", profile.getStringOrEmpty("StateInput"));
            address.putString("zipCode", profile.getStringOrEmpty("ZipInput"));
            params.addToList("address", address);
        }

        return params;
    }

    /**
     * cardParams must be non-null because it is read before the user check. Unlike updateCardLink,
     * this returns null only when there is no UserData.
     */
    private ApiResponse createCardLink(JsonData cardParams, JsonData target) {
        ApiResponse result = null;
        JsonData map = cardParams.mapKeys(cardParamMap);
        JsonData userData = DataStore.getInstance().getData("UserData");
        if (userData != null && !userData.isEmpty()) {
            map.putString("accountNumber", userData.getStringOrEmpty("accountNumber"));
            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
            request.setUrl(BaseCcmdHttpRequest.buildApiUrl("members/cardlink").toString());
            request.setAuthType("apiAuthType");
            request.setBody(map);
            applyRequestParams(request, target);
            String content = HttpClient.getInstance().execute(request);

            result = new ApiResponse(content);

            if (result.isSuccess()) {
                DataStore.getInstance().put("MatchingLoyaltyCardRangeData", null, NO);
                MessageRegistry.getInstance().removeValue("MatchingLoyaltyCardRangeData.retailers[selected]");
            }
        }
        return result;
    }

    /**
     * Where two input keys feed one field, the one checked later wins. For example, UserIdInput
     * overrides EmailAddressTextInput and each "...Input" overrides its "...InputProfile".
     */
    private JsonData buildProfileUpdate(JsonData profile, JsonData params, JsonData target) {
        if (null == profile) {
            return params;
        }

        if (null == params) {
            params = new JsonData();
        }

        if (profile.hasKey("EmailAddressTextInput")) {
            params.putString("userId", profile.getStringOrEmpty("EmailAddressTextInput"));
        }

        if (profile.hasKey("UserIdInput")) {
            params.putString("userId", profile.getStringOrEmpty("UserIdInput"));
        }

        // Here the order is reversed: PinInput takes precedence and memberPinInputProfile is used
        // only when PinInput is absent.
        if (profile.hasKey("PinInput")) {
            params.putString("memberPin", profile.getStringOrEmpty("PinInput"));
        }
        else if(profile.hasKey("memberPinInputProfile")) {
            params.putString("memberPin", profile.getStringOrEmpty("memberPinInputProfile"));
        }

        if (profile.hasKey("MemberIdStatusToggle")) {

            // "true" maps to INACT and "false" to ACT. The mapped value is written back into the
            // caller's profile, so a second call finds INACT or ACT and sends it unchanged. Other
            // values are sent as given.
            if (profile.getStringOrEmpty("MemberIdStatusToggle").equalsIgnoreCase("true")) {
                profile.putString("MemberIdStatusToggle", "INACT");
            } else if (profile.getStringOrEmpty("MemberIdStatusToggle").equalsIgnoreCase("false")) {
                profile.putString("MemberIdStatusToggle", "ACT");
            }

            params.putString("memberIdStatus", profile.getStringOrEmpty("MemberIdStatusToggle"));
        }



        if (profile.hasKey("ProfileFnameTextInput")) {
            params.putString("firstName", profile.getStringOrEmpty("ProfileFnameTextInput"));
        }

        if (profile.hasKey("FirstNameInput")) {
            params.putString("firstName", profile.getStringOrEmpty("FirstNameInput"));
        }

        // Mobile, primary and secondary each replace the phoneNumber list, so only the last of
        // them present survives. PhoneInput is then appended to it. For example, primary plus
        // secondary plus PhoneInput leaves two entries: the secondary one and the PhoneInput one.
        if (profile.hasKey("MobileNumberInput")) {

            JsonData profile2 = new JsonData();
            profile2.putString("number", profile.getStringOrEmpty("MobileNumberInput"));
            profile2.putString("type", "M");
            profile2.putString("category", "P");

            List<JsonData> phoneNumbers = new ArrayList<>();
            phoneNumbers.add(profile2);
            params.putDataList("phoneNumber", phoneNumbers);
        }

        if (profile.hasKey("PrimaryPhoneInput")) {
            JsonData phone = new JsonData();
            phone.putString("number", profile.getStringOrEmpty("PrimaryPhoneInput"));
            phone.putString("category", "P");
            phone.putString("type", "M");
            if (profile.hasKey("PrimaryPhoneMobileTypeImage")) {
                if (!profile.getBoolean("PrimaryPhoneMobileTypeImage")) {
                    phone.putString("type", "O");
                }
            }
            List<JsonData> phoneNumbers = new ArrayList<>();
            phoneNumbers.add(phone);
            params.putDataList("phoneNumber", phoneNumbers);
        }
        if (profile.hasKey("SecondaryPhoneInput")) {
            JsonData phone2 = new JsonData();
            phone2.putString("number", profile.getStringOrEmpty("SecondaryPhoneInput"));
            phone2.putString("category", "S");
            phone2.putString("type", "M");
            // The secondary phone type is taken from the primary phone's flag.
            if (profile.hasKey("PrimaryPhoneMobileTypeImage")) {
                if (!profile.getBoolean("PrimaryPhoneMobileTypeImage")) {
                    phone2.putString("type", "O");
                }
            }

            List<JsonData> phoneNumbers = new ArrayList<>();
            phoneNumbers.add(phone2);
            params.putDataList("phoneNumber", phoneNumbers);
        }

        if (profile.hasKey("PhoneInput")) {
            JsonData profile2 = new JsonData();
            profile2.putString("number", profile.getStringOrEmpty("PhoneInput"));
            profile2.putString("type", "M");
            profile2.putString("category", "P");
            params.addToList("phoneNumber", profile2);

        }



        // The primary address is always sent. With none of its keys present it is just {type: P}.
        JsonData address = new JsonData();

        if (profile.hasKey("ZipcodeInputProfile")) {
            address.putString("zipCode", profile.getStringOrEmpty("ZipcodeInputProfile"));
        }

        if (profile.hasKey("ZipcodeInput")) {
            address.putString("zipCode", profile.getStringOrEmpty("ZipcodeInput"));
        }

        address.putString("type", "P");
        if (profile.hasKey("StateInputProfile")) {
            address.putString("stateCode", profile.getStringOrEmpty("StateInputProfile"));
        }

        if (profile.hasKey("StateInput")) {
            address.putString("stateCode", profile.getStringOrEmpty("StateInput"));
        }

        if (profile.hasKey("CityInputProfile")) {
            address.putString("city", profile.getStringOrEmpty("CityInputProfile"));
        }

        if (profile.hasKey("CityInput")) {
            address.putString("city", profile.getStringOrEmpty("CityInput"));
        }

        if (profile.hasKey("Street1InputProfile")) {
            address.putString("street1", profile.getStringOrEmpty("Street1InputProfile"));
        }

        if (profile.hasKey("Street1Input")) {
            address.putString("street1", profile.getStringOrEmpty("Street1Input"));
        }

        if (profile.hasKey("Street2InputProfile")) {
            address.putString("street2", profile.getStringOrEmpty("Street2InputProfile"));
        }

        if (profile.hasKey("Street2Input")) {
            address.putString("street2", profile.getStringOrEmpty("Street2Input"));
        }

        List<JsonData> addresses = new ArrayList<>();
        addresses.add(address);
        params.putDataList("address", addresses);


            // The shipping address goes after the primary one in the same list, so the list order
            // is primary first, then shipping (type S).
            if (profile.hasKey("ShippingZipcodeInput")) {
                JsonData address2 = new JsonData();
                if (profile.hasKey("ShippingZipcodeInput")) {
                    address2.putString("zipCode", profile.getStringOrEmpty("ShippingZipcodeInput"));
                }
                address2.putString("type", "S");
                if (profile.hasKey("ShippingStateInput")) {
                    address2.putString("stateCode", profile.getStringOrEmpty("ShippingStateInput"));
                }

                if (profile.hasKey("ShippingCityInput")) {
                    address2.putString("city", profile.getStringOrEmpty("ShippingCityInput"));
                }

                if (profile.hasKey("ShippingStreet1Input")) {
                    address2.putString("street1", profile.getStringOrEmpty("ShippingStreet1Input"));
                }

                if (profile.hasKey("ShippingStreet2Input")) {
                    address2.putString("street2", profile.getStringOrEmpty("ShippingStreet2Input"));
                }
                addresses.add(address2);
                params.putDataList("address", addresses);
        }

        if (profile.hasKey("DateOfBirthInputProfile")) {
            params.putString("dateOfBirth", profile.getStringOrEmpty("DateOfBirthInputProfile"));
        }

        if (profile.hasKey("DateOfBirthInput")) {
            params.putString("dateOfBirth", profile.getStringOrEmpty("DateOfBirthInput"));
        }

        if (profile.hasKey("LastNameInput")) {
            params.putString("lastName", profile.getStringOrEmpty("LastNameInput"));
        }
        if (profile.hasKey("GenderInputProfile")) {
            params.putString("gender", profile.getStringOrEmpty("GenderInputProfile"));
        }

        if (profile.hasKey("GenderInput")) {
            params.putString("gender", profile.getStringOrEmpty("GenderInput"));
        }

        if (profile.hasKey("HouseholdSizeInputProfile")) {
            params.putString("householdSize", profile.getStringOrEmpty("HouseholdSizeInputProfile"));
        }
        if (profile.hasKey("HouseholdSizeInput")) {
            params.putString("householdSize", profile.getStringOrEmpty("HouseholdSizeInput"));
        }

        if (profile.hasKey("HouseholdIncomeInputProfile")) {
            params.putString("householdIncome", profile.getStringOrEmpty("HouseholdIncomeInputProfile"));
        }

        if (profile.hasKey("HouseholdIncomeInput")) {
            params.putString("householdIncome", profile.getStringOrEmpty("HouseholdIncomeInput"));
        }

        return params;
    }

    /**
     * The URL comes only from target's "url" and is resolved without data, so it cannot use values
     * from the data store. No user check is made.
     */
    private ApiResponse postByUrl(JsonData target) {
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
        String content = null;
        String urlPattern = target.getStringOrEmpty("url");
        request.setUrl(BaseCcmdHttpRequest.buildApiUrl(ContentStringUtils.resolveAll(urlPattern, null)).toString());
        request.setAuthType("apiAuthType");
        // prepare runs before headers and params are applied, so anything it sets can be
        // overridden by the target's own headers.
        request.prepare();
        applyHeaders(request, target);
        applyRequestParams(request, target);
        content = HttpClient.getInstance().execute(request);
        return new ApiResponse(content);
    }

    public static MemberService getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
