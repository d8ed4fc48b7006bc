/*
 * Builds the member, offer, card and account HTTP requests of the app, sends each one through
 * HttpClient, and reshapes the responses before they return to screens. execute is the entry
 * point: it resolves placeholders in the action JSON against itself, makes sure pathParams,
 * queryParams and postParams objects exist, then switches on actionName to one request builder,
 * and unknown names go to the generic executeRequest. Many builders read the signed-in user from
 * DataStore "UserData", return null when it is missing or empty, and end with applyRequestParams
 * and HttpClient.execute. Successful results pass through OfferDataProcessor.manipulateResponse,
 * and failed ones get a CustomErrorCodeKey on each error. initialize has to run first, because it
 * sets the context and fills the static key maps that the renameKeys calls rely on.
 */
package app.member;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.Bundle;
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest;
import com.quaridor.ccmd.data.Distance;
import com.quaridor.ccmd.data.GeoBounds;
import com.quaridor.ccmd.data.tools.ContentStringUtils;
import com.quaridor.ccmd.data.tools.AppDataLoader;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melvero.common.data.DataLoadHelperInterface;
import com.quaridor.ccmd.controller.AnalyticsManager;
import com.melvero.common.CommonInit;
import com.melvero.common.evaluator.IEvaluator;
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest.RequestType;
import com.quaridor.ccmd.application.CcmdApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.ApiResponse;
import app.data.ConfigManager;
import app.data.DataStore;
import app.data.JsonData;
import app.data.ScreenCache;
import app.zipline.ZipLineResponseStore;
import network.HttpClient;
import app.data.MessageRegistry;
import app.auth.AuthTokenCache;
import app.data.OfferDataProcessor;
import bridge.DataConverter;
import network.InvalidTokenHandler;
import app.crypto.AppLog;
import app.auth.TokenStore;
import app.data.ApiLoader;

@SuppressWarnings("unchecked")
public class MemberService
{
    private static final String logTag = MemberService.class.getSimpleName();

    /**
     * Static rename maps shared by every caller of the singleton. They start empty, and only
     * populateFieldMaps fills them, so a form renamed before initialize runs is renamed with an
     * empty map.
     */
    public  static final Map           accountFields         = new HashMap();
    public  static final Map           accountParamMap       = new HashMap();
    public  static final Map           addressFields         = new HashMap();
    public  static final Map           addressFieldNames     = new HashMap();
    public  static final Map           cardFields            = new HashMap();
    public  static final Map           cardParamMap          = new HashMap();
    public  static final Map           extraFieldMap         = new HashMap();
    public  static final Map           changePasswordKeys    = new HashMap();

    /**
     * Application context stored by initialize. syncProject reads shared preferences through it,
     * and syncProject and fetchSettings read the version name through it, so both depend on
     * initialize having run.
     */
    private              Context         context;


    private              boolean         initialized           = false;

    /**
     * Scope string passed to DataStore.put when createCardLink and updateCardLink clear the
     * matching card range data after a successful link.
     */
    private static final String NO = "no";

    public static final Map inputKeyMap = new HashMap<>();
    public static final Map fieldKeyMap = new HashMap<>();
    public static final Map requestKeyMap = new HashMap<>();
    public static final Map responseKeyMap = new HashMap<>();
    public static final Map paramKeyMap = new HashMap<>();
    public static final Map valueKeyMap = new HashMap<>();
    public static final Map memberFields = new HashMap();

    private static final String TAG = MemberService.class.getSimpleName();

    /**
     * Lazy holder: the JVM creates INSTANCE when this nested class is first used, which is the
     * first getInstance call. Class initialization makes that creation happen once without
     * explicit locking.
     */
    private static abstract class InstanceHolder {
        public static final MemberService INSTANCE = new MemberService();
    }

    /**
     * Private so that getInstance is the only way to reach the service. The instance has no
     * context and empty key maps until initialize is called on it.
     */
    private MemberService()
    {
    }

    /**
     * UNLINKPAYMENTCARD: posts to the member's paymentcard/unlink path on the alternate base URL
     * with member auth. It returns null and sends nothing when no user is stored, and any body
     * comes only from the action's postParams.
     */
    private ApiResponse unlinkPaymentCard(JsonData param)
    {
        ApiResponse unlinkpayment = null;
        JsonData currentUser = DataStore.getInstance().getData("UserData");
        if (currentUser != null && !currentUser.isEmpty()) {
            // The placeholder is filled with the stored account number; for account 123 the path
            // becomes members/123/paymentcard/unlink before buildAlternateUrl turns it into a full
            // URL.
            String tk = ContentStringUtils.resolveAll("members/|~ UserData.accountNumber ~|/paymentcard/unlink", param);

            BaseCcmdHttpRequest UnlinkCardrequest = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
            UnlinkCardrequest.setUrl(BaseCcmdHttpRequest.buildAlternateUrl(tk).toString());
            UnlinkCardrequest.setAuthType("memberAuthType");
            applyRequestParams(UnlinkCardrequest, param);
			String response = null;
            response = HttpClient.getInstance().execute(UnlinkCardrequest);
            unlinkpayment = new ApiResponse(response);

        }

        return unlinkpayment;
    }

    /**
     * GETEARNEDREWARDS: reads the rewardsInProgress endpoint with earnFlag Y. When a current
     * location is stored, it also sends a bounding box and the raw coordinates. It returns null
     * when no user is stored.
     */
    private ApiResponse getRewardsInProgress(JsonData param)
    {
        ApiResponse apiResponse = null;


        JsonData currentUser = DataStore.getInstance().getData("UserData");
        if (currentUser != null && !currentUser.isEmpty())
        {
            BaseCcmdHttpRequest rewardsInProgressRequest = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
            rewardsInProgressRequest.setUrl(BaseCcmdHttpRequest.buildUrl(ContentStringUtils.resolveAll(
                    "members/|~ UserData.accountNumber ~|/rewardsInProgress", param)).toString());

            Location location = new Location("ccmdCustom");

            JsonData currentLocationData = DataStore.getInstance().getData("CurrentLocation");
            if (currentLocationData != null)
            {
                // CurrentLocation keeps its coordinates as strings. parseDouble throws
                // NumberFormatException on a value that is not numeric, so a stored location
                // without usable coordinates ends this call with an exception instead of a
                // response.
                double currentLatitude = Double.parseDouble(currentLocationData.getStringOrEmpty("latitude"));
                double currentLongitude = Double.parseDouble(currentLocationData.getStringOrEmpty("longitude"));
                location.setLatitude(currentLatitude);
                location.setLongitude(currentLongitude);

                // Limit the search to a box of the configured map radius around the current location
                double mapRadius = Double.parseDouble(ConfigManager.getConfigValue("mapRadius"));
                GeoBounds bounds = GeoBounds.createAround(location, new Distance(Distance.DistanceUnit.KM, mapRadius));
                rewardsInProgressRequest.addParam("minLatitude", String.valueOf(bounds.getMinLatitude()));
                rewardsInProgressRequest.addParam("maxLatitude", String.valueOf(bounds.getMaxLatitude()));
                rewardsInProgressRequest.addParam("minLongitude", String.valueOf(bounds.getMinLongitude()));
                rewardsInProgressRequest.addParam("maxLongitude", String.valueOf(bounds.getMaxLongitude()));
                // The box edges are sent as computed doubles, but the centre point is sent as the
                // stored strings, so the server sees the coordinates exactly as they were saved.
                rewardsInProgressRequest.addParam("latitude", currentLocationData.getStringOrEmpty("latitude"));
                rewardsInProgressRequest.addParam("longitude", currentLocationData.getStringOrEmpty("longitude"));
            }

            // Both flags are fixed. fetchRewardsStatus calls the same path with earnFlag N and
            // without the location box, which makes earnFlag and the box the only query
            // differences between the two actions.
            rewardsInProgressRequest.addParam("rewardsInProgress", "Y");
            rewardsInProgressRequest.addParam("earnFlag", "Y");

            rewardsInProgressRequest.setAuthType("combinedAuthType");
            applyRequestParams(rewardsInProgressRequest, param);
			String response = null;
            response = HttpClient.getInstance().execute(rewardsInProgressRequest);
            apiResponse = new ApiResponse(response);

        }

        return apiResponse;
    }

    /**
     * UNLINKRETAILERCARD: posts the account number as a JSON body to members/cardunlink with the
     * API auth type instead of member auth. It returns null without a request when no user is
     * stored.
     */
    private ApiResponse unlinkCard(JsonData param)
    {
        ApiResponse unlinkCardsReward = null;
        JsonData data = new JsonData();

        JsonData currentUser = DataStore.getInstance().getData("UserData");


        if (currentUser == null || currentUser.isEmpty())
        {
            return unlinkCardsReward;
        }


        data.putString("accountNumber", currentUser.getStringOrEmpty("accountNumber"));

        BaseCcmdHttpRequest unlinkCard = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
        unlinkCard.setUrl(BaseCcmdHttpRequest.buildUrl("members/cardunlink").toString());
        unlinkCard.setAuthType("apiAuthType");
        // The body is set before applyRequestParams, so the action's postParams are written into
        // this same object after accountNumber rather than into a separate body.
        unlinkCard.setBody(data);
        applyRequestParams(unlinkCard, param);
		String response = null;
        response = HttpClient.getInstance().execute(unlinkCard);
        unlinkCardsReward = new ApiResponse(response);


        return unlinkCardsReward;
    }

    /**
     * UPDATERETAILERRULES: posts to the action's own url with member auth. execute has already
     * resolved the url against the action JSON, and this second resolution pass gets no local
     * data.
     */
    private ApiResponse postUrl(JsonData param)
    {
        BaseCcmdHttpRequest req = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
        String url = ContentStringUtils.resolveAll(param.getStringOrEmpty("url"), null);
        req.setUrl(BaseCcmdHttpRequest.buildUrl(url).toString());
        req.setAuthType("memberAuthType");
        applyRequestParams(req, param);
		String response = null;
        response = HttpClient.getInstance().execute(req);
        ApiResponse rsp = new ApiResponse(response);

        return rsp;
    }

    /**
     * Used by GETLOCATIONSFORINPROGRESSOFFER. The first argument is passed on unchanged and
     * becomes the offerId query value of the location search in fetchNearbyLocations.
     */
    private ApiResponse requestPath(String url, JsonData searchkey)
    {
        return fetchNearbyLocations(url, searchkey);
    }

    /**
     * GETLOADYALTYCARDS path: posts to members/{account}/retailers/{participantUDK}/cards, taking
     * the participant id from configuration. On success the first retailer card's number is copied
     * into the stored user.
     */
    private ApiResponse fetchRetailerCard(JsonData param)
    {
        ApiResponse cardsRsp = null;
        JsonData currentUser = DataStore.getInstance().getData("UserData");
        if (currentUser != null && !currentUser.isEmpty()) {

            String cardNumber;
            String retailerId;
            int retailerSize = 0;
            cardNumber = currentUser.getStringOrEmpty("accountNumber");
            // The retailer segment of the path comes from configuration, not from the action, so
            // every member of one build queries the same participant.
            retailerId = ConfigManager.getConfigValue("participantUDK");
            BaseCcmdHttpRequest retailerCardRequest = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
            retailerCardRequest.setUrl(BaseCcmdHttpRequest.buildUrl("members/" + cardNumber + "/retailers/" + retailerId + "/cards").toString());
            retailerCardRequest.setAuthType("memberAuthType");
            applyRequestParams(retailerCardRequest, param);
            String response = HttpClient.getInstance().execute(retailerCardRequest);

            cardsRsp = new ApiResponse(response);


            if (cardsRsp != null && cardsRsp.isSuccess()) {
                // getDataList is used without a null check here, so a successful response is
                // expected to carry a retailerCards list, even an empty one.
                List retailerCard = cardsRsp.getDataList("retailerCards");
                retailerSize = retailerCard.size();
                // Only the first card is kept. With cards [A, B], UserData.cardNumber becomes A's
                // number, and B is still returned in the response but is not stored.
                if (retailerSize > 0)
                {
                    // Keep the first retailer card number with the stored user data
                    JsonData retailerCardJson = (JsonData) retailerCard.get(0);
                    currentUser.putString("cardNumber", retailerCardJson.getStringOrEmpty("cardNumber"));
                    // The whole UserData object is written back under the "secure" scope, so the
                    // added cardNumber is saved together with the existing user fields.
                    DataStore.getInstance().put("UserData", currentUser, "secure");

                }
            }
        }

        return cardsRsp;
    }

    /**
     * GETUSERPREFERENCES: reads members/{account}/preferences with member auth, and returns null
     * without a request when no user is stored.
     */
    private ApiResponse getPreferences(JsonData param) {
        ApiResponse rsp = null;

        JsonData currentUser = DataStore.getInstance().getData("UserData");
        if (currentUser != null && !currentUser.isEmpty())
        {
            String accountNumber = currentUser.getStringOrEmpty("accountNumber");

            BaseCcmdHttpRequest getPreferencesrequest = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
            getPreferencesrequest.setUrl(BaseCcmdHttpRequest.buildUrl("members/" + accountNumber + "/preferences").toString());
            getPreferencesrequest.setAuthType("memberAuthType");
            applyRequestParams(getPreferencesrequest, param);
			String response = null;
            response = HttpClient.getInstance().execute(getPreferencesrequest);
            rsp = new ApiResponse(response);

        }

        return rsp;
    }

    /**
     * GETRETAILERCARDS: fetches every card of the member and, on success, replaces the single
     * retailerCards list with four typed lists. It also hands the unsplit list to
     * ZipLineResponseStore.
     */
    private ApiResponse getCards(JsonData param)
    {
        ApiResponse cReply = null;
        String response = null;
        JsonData currentUser = DataStore.getInstance().getData("UserData");

        if (currentUser == null || currentUser.isEmpty())
        {
            return cReply;
        }

        BaseCcmdHttpRequest cardsrequest = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
        // The account number comes from resolving the UserData placeholder against the action
        // JSON, while the early return above checks the stored user directly.
        cardsrequest.setUrl(BaseCcmdHttpRequest.buildUrl(ContentStringUtils.resolveAll("members/|~ UserData.accountNumber ~|/cards", param)).toString());
        cardsrequest.setAuthType("memberAuthType");
        applyRequestParams(cardsrequest, param);
		
        response = HttpClient.getInstance().execute(cardsrequest);
        cReply = new ApiResponse(response);

        if (cReply != null && cReply.isSuccess())
        {
            List aList;
            List pList;
            List lList;
            List frList;
            aList = new ArrayList();
            pList = new ArrayList();
            lList = new ArrayList();
            frList = new ArrayList();
            List resultCardsList = cReply.getDataList("retailerCards");
            // Split the retailer cards by card type and retailer
            for (Object each : resultCardsList)
            {
                JsonData jsonCard = (JsonData) each;
                String cardType = jsonCard.getStringOrEmpty("cardType");
                String retailerId = jsonCard.getStringOrEmpty("retailerId");

                // The card type is compared without regard to case, so both "PAYMENT" and
                // "payment" go to the payment list. An empty cardType skips both type checks and
                // falls through to the retailer test.
                if (!TextUtils.isEmpty(cardType) && "payment".equalsIgnoreCase(cardType))
                {
                    pList.add(jsonCard);

                }
                else if (!TextUtils.isEmpty(cardType) && "ACH".equalsIgnoreCase(cardType))
                {
                    aList.add(jsonCard);
                } else if (!TextUtils.isEmpty(retailerId) && "10001".equalsIgnoreCase(retailerId)) {
                    frList.add(jsonCard);
                } else
                {
                    // Everything else, including cards with neither a recognised type nor that
                    // retailer id, counts as a loyalty card.
                    lList.add(jsonCard);
                }
            }
            // retailerCards is removed, so screens reading this response see the four split lists.
            // All four keys are written even when a list is empty.
            cReply.remove("retailerCards");

            cReply.putDataList("loyaltyCards", lList);
            cReply.putDataList("paymentCards", pList);
            cReply.putDataList("frCards", frList);
            cReply.putDataList("achCards", aList);

            JsonData user = null;
            user = new JsonData();
            // The original list, still holding every card in server order, is stored under "cards"
            // in a fresh object that is separate from the response.
            user.putDataList("cards", resultCardsList);
            ZipLineResponseStore.Companion.storeCardData(user);

        }

        return cReply;
    }

    /**
     * GETRETAILERRULES: a GET to the action's own url with member auth. It has the same shape as
     * postUrl apart from the method.
     */
    private ApiResponse getUrl(JsonData param)
    {
        BaseCcmdHttpRequest req = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
        String url = ContentStringUtils.resolveAll(param.getStringOrEmpty("url"), null);
        req.setUrl(BaseCcmdHttpRequest.buildUrl(url).toString());
        req.setAuthType("memberAuthType");
        applyRequestParams(req, param);
		String response = null;
        response = HttpClient.getInstance().execute(req);
        ApiResponse rsp = new ApiResponse(response);

        return rsp;
    }

    /**
     * GETREWARDSINPROGRESS: the same endpoint as getRewardsInProgress, but with earnFlag N and no
     * location parameters. It returns null when no user is stored.
     */
    private ApiResponse fetchRewardsStatus(JsonData param)
    {
        ApiResponse response = null;
        JsonData currentUser = DataStore.getInstance().getData("UserData");

        if (currentUser != null && !currentUser.isEmpty())
        {

            BaseCcmdHttpRequest rewardsStatus = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
            rewardsStatus.setUrl(BaseCcmdHttpRequest.buildUrl(ContentStringUtils.resolveAll("members/|~ UserData.accountNumber ~|/rewardsInProgress", param)).toString());

            rewardsStatus.addParam("rewardsInProgress", "Y");
            rewardsStatus.addParam("earnFlag", "N");

            rewardsStatus.setAuthType("combinedAuthType");
            applyRequestParams(rewardsStatus, param);
			String result = null;
            result = HttpClient.getInstance().execute(rewardsStatus);
            response = new ApiResponse(result);

        }

        return response;
    }

    // Request builders for transaction history, card linking, personal details and profile updates,
    // plus the singleton accessor.

    private ApiResponse loadTransactionHistory(JsonData target, String pageNumber, String pageSize) {
        // GETTRANSACTIONSHISTORY: reads one page of members/{account}/txnhistory through the API
        // base URL. The page values come from execute's PageNumber and PageSize, and the call
        // returns null when no user is stored.
        ApiResponse result = null;
        JsonData userData = DataStore.getInstance().getData("UserData");
        if (userData != null && !userData.isEmpty()) {
            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
            request.setUrl(BaseCcmdHttpRequest.buildApiUrl(ContentStringUtils.resolveAll("members/|~ UserData.accountNumber ~|/txnhistory", target)).toString());
            addPagingParams(pageNumber, pageSize, request);
            request.setAuthType("combinedAuthType");
            applyRequestParams(request, target);
            String content = HttpClient.getInstance().execute(request);
            result = new ApiResponse(content);
        }
        return result;
    }

    /**
     * Adds each paging value only when it is non-empty, and TextUtils.isEmpty treats null as
     * empty. For example, ("2", "") adds pageNumber=2 and no pageSize, while (null, null) adds
     * nothing.
     */
    private void addPagingParams(String pageNumber, String pageSize, BaseCcmdHttpRequest request) {
        if (!TextUtils.isEmpty(pageNumber))
            request.addQueryParam("pageNumber", pageNumber);
        if (!TextUtils.isEmpty(pageSize))
            request.addQueryParam("pageSize", pageSize);
    }

    /**
     * LINKRETAILERCARDFORFR: a PUT to the cardlink service with API auth. The server's linkResult
     * is turned into the app's own success or error marker.
     */
    private ApiResponse updateCardLink(JsonData cardParams, JsonData target) {
        ApiResponse result = null;
        JsonData userData = DataStore.getInstance().getData("UserData");
        if (userData != null && !userData.isEmpty()) {
            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.PUT);
            request.setUrl(BaseCcmdHttpRequest.buildServiceUrl("cardlink").toString());
            request.setAuthType("apiAuthType");
            // Without form data no body is set here, and only the action's postParams, added by
            // applyRequestParams, can build one.
            if (null != cardParams) {
                // Only the card number input is renamed, to cardNumber. The account number is then
                // added from the stored user, so the body carries both.
                JsonData map = cardParams.renameKeys(cardParamMap);
                map.putString("accountNumber", userData.getStringOrEmpty("accountNumber"));
                request.setBody(map);
            }
            applyRequestParams(request, target);
            String content = HttpClient.getInstance().execute(request);

            result = new ApiResponse(content);

            // The outcome is rewritten only when linkResult is present. For example, linkResult
            // "Linked" adds responseCode SUCCESS, and "failed" adds error ERROR. Without the key,
            // isSuccess rests on whatever the server sent.
            if (result.hasKey("linkResult")) {
                if ("linked".equalsIgnoreCase(result.getStringOrEmpty("linkResult")))
                    result.putString("responseCode", "SUCCESS");
                else
                    result.putString("error", "ERROR");
            }

            // After a successful link, the stored MatchingLoyaltyCardRangeData is set to null and
            // the registered selected-retailer value for it is removed, so no earlier selection
            // remains in either store.
            if (result.isSuccess()) {
                DataStore.getInstance().put("MatchingLoyaltyCardRangeData", null, NO);
                MessageRegistry.getInstance().removeValue("MatchingLoyaltyCardRangeData.retailers[selected]");
            }
        }
        return result;
    }

    /**
     * Copies stored referral data into the request body. It reads the body once at the start, so
     * callers must set a body first; signUp and orderFrCard do.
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
                // Prefixed keys are written with every occurrence of the prefix removed. For
                // example, $exc_campaign with value spring becomes campaign=spring in the body,
                // and keys without the prefix are not copied.
                if (key.startsWith(prefix)) {
                    String value = branchData.getStringOrEmpty(key);
                    request2.putString(key.replace(prefix, ""), value);
                }
            }

            // Partner attributes derived from the same referral data are added as a list under the
            // given name, which is partnerAttributes for signUp and orderFrCard and
            // memberAttributes for sendBranchParams. They are added only when there is at least
            // one.
            ArrayList<JsonData> data = AppDataLoader.helper.getPartnerAttributes(branchData);
            if (data.size() > 0) {
                request2.putDataList(operationName, data);
            }
        }
    }

    /**
     * Writes personal-detail form inputs into params under API field names and returns params. A
     * null profile returns params as given, even null, and a null params starts a new object. Each
     * field is copied only when its input key exists.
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

        // PhoneInput is appended to the phoneNumber list with type M and category P, so it adds to
        // any numbers that params already held.
        if (profile.hasKey("PhoneInput")) {
            JsonData phone = new JsonData();
            phone.putString("number", profile.getStringOrEmpty("PhoneInput"));
            phone.putString("type", "M");
            phone.putString("category", "P");
            params.addToList("phoneNumber", phone);
        }


        // PrimaryPhoneInput then sets phoneNumber to a list of just this entry. With both
        // PhoneInput and PrimaryPhoneInput present, only the primary number remains.
        if (profile.hasKey("PrimaryPhoneInput")) {
            JsonData phone = new JsonData();
            phone.putString("number", profile.getStringOrEmpty("PrimaryPhoneInput"));
            phone.putString("category", "P");
            phone.putString("type", "M");
            // The type is M unless the PrimaryPhoneMobileTypeImage flag exists and is false, in
            // which case it is O. A missing flag keeps M.
            if (profile.hasKey("PrimaryPhoneMobileTypeImage")) {
                if (!profile.getBoolean("PrimaryPhoneMobileTypeImage")) {
                    phone.putString("type", "O");
                }
            }
            List<JsonData> phoneNumbers = new ArrayList<>();
            phoneNumbers.add(phone);
            params.putDataList("phoneNumber", phoneNumbers);
        }

        // An address is added only when zip, state, street1 and city inputs are all present, and
        // street2 is optional. For example, a form without CityInput sends no address at all.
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
     * LINKRETAILERCARD: posts the renamed card form plus the account number to members/cardlink.
     * Unlike updateCardLink, it keeps the server's own success flag. cardParams must not be null,
     * because it is renamed before the user check.
     */
    private ApiResponse createCardLink(JsonData cardParams, JsonData target) {
        ApiResponse result = null;
        JsonData map = cardParams.renameKeys(cardParamMap);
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
     * Builds the member update body for updateEmailAddress. Several API fields can come from two
     * inputs, and the second check overwrites the first. For example, UserIdInput wins over
     * EmailAddressTextInput, FirstNameInput wins over ProfileFnameTextInput, and each plain *Input
     * wins over its *InputProfile variant. The target argument is passed in by the caller.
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

        // The pin inputs use if/else, so PinInput wins and memberPinInputProfile is read only when
        // PinInput is absent.
        if (profile.hasKey("PinInput")) {
            params.putString("memberPin", profile.getStringOrEmpty("PinInput"));
        }
        else if(profile.hasKey("memberPinInputProfile")) {
            params.putString("memberPin", profile.getStringOrEmpty("memberPinInputProfile"));
        }

        // The toggle is rewritten inside the caller's form object, so after this call the form
        // holds INACT or ACT instead of true or false. Any other value, such as an empty string,
        // is sent as it is.
        if (profile.hasKey("MemberIdStatusToggle")) {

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

        // The phone inputs are applied in the order mobile, primary, secondary, then PhoneInput.
        // The first three each replace phoneNumber with a single entry, and PhoneInput appends.
        // For example, primary plus secondary leaves only the secondary entry.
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
            // The secondary entry takes its type from the primary phone's mobile flag, so one flag
            // sets O on both numbers.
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



        // The primary address object with type P is always built and sent, even when no address
        // input exists; in that case it carries only the type field.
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


            // A second address entry with type S is added only when ShippingZipcodeInput exists.
            // Other shipping inputs without a shipping zip add nothing.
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
                // address is written again with the same list, which now holds the primary entry
                // first and the shipping entry second.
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
     * LOCATIONCLICK: posts to the action's url under the API base with API auth. Headers from the
     * action's headers object are applied before its query and post params.
     */
    private ApiResponse postByUrl(JsonData target) {
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
        String content = null;
        String urlPattern = target.getStringOrEmpty("url");
        request.setUrl(BaseCcmdHttpRequest.buildApiUrl(ContentStringUtils.resolveAll(urlPattern, null)).toString());
        request.setAuthType("apiAuthType");
        request.getPostParams();
        applyHeaders(request, target);
        applyRequestParams(request, target);
        content = HttpClient.getInstance().execute(request);
        return new ApiResponse(content);
    }

    /**
     * Returns the holder's single instance. Calls that need the context or the rename maps still
     * depend on initialize having been called on it once.
     */
    public static MemberService getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * MWSREPLACEZIPLINECARD: a PUT whose path is members/{account} followed directly by the
     * action's url. For example, account 123 and url /cards give members/123/cards. The call
     * returns null when no user is stored.
     */
    private ApiResponse putMemberData(JsonData actionData)
    {
        ApiResponse response = null;
        String responseString = null;
        JsonData userData = DataStore.getInstance().getData("UserData");
        if (userData == null || userData.isEmpty()) return response;

        String actionUrl     = null;
        String urlPath       = null;
        BaseCcmdHttpRequest keyHttpRequest = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.PUT);
        urlPath = "members/|~ UserData.accountNumber ~|";
        urlPath = ContentStringUtils.resolveAll(urlPath, actionData);
        actionUrl       = actionData.getStringOrEmpty("url");
        actionUrl       = ContentStringUtils.resolveAll(actionUrl, null);
        // No separator is added between the two parts, so the action url has to supply its own
        // leading slash.
        keyHttpRequest.setUrl(BaseCcmdHttpRequest.buildUrl(urlPath + actionUrl).toString());
        keyHttpRequest.setAuthType("memberAuthType");
        applyRequestParams(keyHttpRequest, actionData);
        responseString = HttpClient.getInstance().execute(keyHttpRequest);
        response = new ApiResponse(responseString);
        return response;
    }

    /**
     * OFFEROPTIN: posts to members/{account}/offerids/{offerId}, where the offer id is the
     * action's Local.pathParams.offerId. On success, OfferDataProcessor.applyFrictionStatus
     * receives the same id.
     */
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
        offerId     = ContentStringUtils.resolveAll("|~ Local.pathParams.offerId ~|", actionData);
        urlPath = "members/|~ UserData.accountNumber ~|/offerids/|~ Local.pathParams.offerId ~|";
        urlPath = ContentStringUtils.resolveAll(urlPath, actionData);
        keyHttpRequest.setUrl(BaseCcmdHttpRequest.buildUrl(urlPath).toString());
        keyHttpRequest.setAuthType("memberAuthType");
        // An empty body is set before applyRequestParams, so the offerOptStatus that execute
        // defaults to OPTIN in postParams is written into it.
        JsonData body   = new JsonData();
        keyHttpRequest.setBody(body);
        applyRequestParams(keyHttpRequest, actionData);
        responseString = HttpClient.getInstance().execute(keyHttpRequest);
        response = new ApiResponse(responseString);
        if (response.isSuccess()) OfferDataProcessor.applyFrictionStatus(offerId);
       return response;
    }

    /**
     * Tags each error in the errors list with the upper-cased action name, an underscore and the
     * errorCode. For example, action submitLogin with errorCode 401 gets SUBMITLOGIN_401. A null
     * response, or one without errors, is returned unchanged.
     */
    private ApiResponse setErrorCodeKeys(ApiResponse response, String rawVendorCode)
    {
        if (response != null && response.getDataList("errors") != null && !response.getDataList("errors").isEmpty())
        {
            for (Object errorObj : response.getDataList("errors"))
            {
                JsonData error    = ((JsonData)errorObj);
                String customCode = rawVendorCode.toUpperCase() + "_" + error.getStringOrEmpty("errorCode");
                error.putString("CustomErrorCodeKey", customCode);
            }
        }
        return response;
    }

    /**
     * Generic fallback for action names that have no case in execute. It builds a request with the
     * method named in requestMethod and returns null for any other value.
     */
    private ApiResponse executeRequest(JsonData actionData, DataLoadHelperInterface clientRef)
    {
        ApiResponse response = null;
        String responseString = null;
        BaseCcmdHttpRequest requestObj = null;
        String requestURL = null;
        String requestMethod = actionData.getStringOrEmpty("requestMethod");
        int case_value = -1;
        // The match is exact and case-sensitive, so "get" or an empty requestMethod leaves
        // case_value at -1, requestObj stays null, and the method returns null before any request.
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
        // The URL, the auth token and HTTP error reporting are set only through the helper. When
        // no DataLoadHelperInterface is given, none of them is applied here.
        if (clientRef != null)
        {
            requestObj.setUrl(clientRef.buildUrl(requestURL));
            // AuthTokenCache returns the request to use, so the reference is replaced instead of
            // being assumed to change in place.
            requestObj = (BaseCcmdHttpRequest) AuthTokenCache.Companion.applyAuthToken(requestObj, actionData, clientRef);
            if (clientRef.isHTTPErrorNeeded())
            {
                requestObj.enableHttpErrors();
            }
        }
        requestObj = applyHeaders(requestObj, actionData);
        if(actionData.hasKey("responseFormat"))
        {
            requestObj.setResponseFormat(actionData.getStringOrEmpty("responseFormat"));
        }
        applyRequestParams(requestObj, actionData);
        responseString = HttpClient.getInstance().execute(requestObj);
        // Standardization runs only on a non-empty body and only when a helper is given. It
        // receives the action converted by DataConverter along with the raw body, and its result
        // replaces the body that is parsed into ApiResponse.
        if (responseString != null && responseString.length() > 0 && clientRef != null) responseString = clientRef.standardizeResponse(DataConverter.convert(actionData), responseString);
        response = new ApiResponse(responseString);
        return response;
    }

    /**
     * DELETEACCOUNT: sends DELETE to the action's url with member auth, HTTP errors enabled and
     * the action's headers. It returns null without a request when no user is stored.
     */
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
        keyHttpRequest.enableHttpErrors();
        applyHeaders(keyHttpRequest, actionData);
        responseString = HttpClient.getInstance().execute(keyHttpRequest);
        response = new ApiResponse(responseString);
        return response;
    }

    /**
     * SUBMITMEMBERIDSTATUS: actionData is the form and data is the resolved action. The body
     * starts with memberIdStatus only, and is an empty object when the form has no toggle.
     * JSONObject.put can throw JSONException.
     */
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
            if (actionData.getStringOrEmpty("MemberIdStatusToggle").equalsIgnoreCase("true"))
            {   
                // The value is written back into the form, so the form changes too. For example,
                // toggle "TRUE" becomes INACT, toggle "false" becomes ACT, and any other value is
                // sent unchanged.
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
        urlPath = ContentStringUtils.resolveAll(urlPath, data);
        keyHttpRequest.setUrl(BaseCcmdHttpRequest.buildUrl(urlPath).toString());
        keyHttpRequest.setAuthType("memberAuthType");
        keyHttpRequest.setBody(new JsonData(memberMsg));
        // Query and post params come from the resolved action, not from the form, and the post
        // params are merged after memberIdStatus.
        applyRequestParams(keyHttpRequest, data);
        responseString = HttpClient.getInstance().execute(keyHttpRequest);
        response = new ApiResponse(responseString);
        return response;
    }

    /**
     * OPTPAYMENTCARD: a PUT to members/{account}/paymentcard/opt on the payment base URL with
     * member auth. The body comes from the resolved action's postParams, and the call returns null
     * when no user is stored.
     */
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

    /**
     * REDEEMPOINTS: posts to members/{account}/convert/ with member auth. execute passes the
     * action JSON before its placeholder pass, so query and post values arrive here as written in
     * the action.
     */
    private ApiResponse convertMember(JsonData actionData)
    {
        ApiResponse response = null;
        String responseString = null;
        JsonData userData = DataStore.getInstance().getData("UserData");
        if (userData == null || userData.isEmpty()) return response;

        String accountNumber = userData.getStringOrEmpty("accountNumber");
        BaseCcmdHttpRequest keyHttpRequest = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
        keyHttpRequest.setUrl(BaseCcmdHttpRequest.buildUrl("members/" + accountNumber + "/convert/").toString());
        keyHttpRequest.setAuthType("memberAuthType");
        applyRequestParams(keyHttpRequest, actionData);
        responseString = HttpClient.getInstance().execute(keyHttpRequest);
        response = new ApiResponse(responseString);
        return response;
    }

    /**
     * REPORTPERMISSIONS: posts to the action's url with member auth and HTTP errors enabled.
     * Headers are applied before the query and post params.
     */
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
        keyHttpRequest.enableHttpErrors();
        applyHeaders(keyHttpRequest, actionData);
        applyRequestParams(keyHttpRequest, actionData);
        responseString = HttpClient.getInstance().execute(keyHttpRequest);
        response = new ApiResponse(responseString);
        return response;
    }

    /**
     * Searches members' locations around the stored position. Without a user it returns null, and
     * without a current location it clears selectedMapIndex but returns null without a request.
     * data must be non-null.
     */
    private ApiResponse fetchNearbyLocations(String offerId, JsonData data)
    {
        ApiResponse response = null;
        String responseString = null;
        JsonData userData = DataStore.getInstance().getData("UserData");
        if(userData==null||userData.isEmpty()) return null;
        String pageNumber = null;
        String pageSize = null;
        // PageSize is read only when PageNumber is present. A PageSize given without PageNumber is
        // ignored, and both stay null for addPagingParams.
        if (data.hasKey("PageNumber"))
        {
            pageNumber = data.getStringOrEmpty("PageNumber");
            pageSize = data.getStringOrEmpty("PageSize");
        }
        LatLngBounds visibleRegionBounds = null;
        if (data.hasKey("latlongBoundForVisibleRegion")){
            visibleRegionBounds = AppDataLoader.helper.parseLatLngBounds(data.getStringOrEmpty("latlongBoundForVisibleRegion"));
        }
        // selectedMapIndex is cleared before anything is sent, even when the call later returns
        // without a request, so any earlier map selection is dropped.
        DataStore.getInstance().put("selectedMapIndex", null, "no");
        String accountNumber = userData.getStringOrEmpty("accountNumber");
        Location centerLocation = new Location("ccmdCustom");
        JsonData currentLatLon = DataStore.getInstance().getData("CurrentLocation");
        if (currentLatLon != null) {
            centerLocation.setLatitude(Double.parseDouble(currentLatLon.getStringOrEmpty("latitude")));
            centerLocation.setLongitude(Double.parseDouble(currentLatLon.getStringOrEmpty("longitude")));
            GeoBounds bounds;
            //calculate the box
            if (visibleRegionBounds != null) {
                bounds = GeoBounds.createFromBounds(centerLocation,visibleRegionBounds);
            } else {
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
            // The offer filter is added only for a non-empty id, so GETLOCATIONS, which passes
            // null, searches every location in the box.
            if (!TextUtils.isEmpty(offerId)) {
                keyHttpRequest.addQueryParam("offerId", offerId);
            }
            addPagingParams(pageNumber,pageSize,keyHttpRequest);
            keyHttpRequest.setAuthType("apiAuthType");
            // Query and post params come from the nested actionsData, not from data itself, so
            // top-level queryParams of data are not sent.
            applyRequestParams(keyHttpRequest,data.getData("actionsData"));
            responseString = HttpClient.getInstance().execute(keyHttpRequest);
            response = new ApiResponse(responseString);
            return response;
        }
        return response;
    }

    /**
     * Singleton service for member-related API operations.
     */

    /**
     * Execute a GET request to the "url" of the action data and return its response.
     * Placeholders in the URL are resolved before the request is built, then the
     * action-level request params are applied.
     *
     * @param input The action data containing the "url" field.
     * @return ApiResponse containing the raw response body.
     */
    private ApiResponse fetchFromUrl(JsonData input) {
        // GENERATEACHCARD: the url is read with getString rather than getStringOrEmpty, resolved
        // without local data, and sent as a GET.
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
        request.setUrl(
                BaseCcmdHttpRequest.buildUrl(
                        ContentStringUtils.resolveAll(
                                input.getString("url"),
                                null
                        )
                ).toString()
        );
        // Uses the API auth type, unlike getUrl, which has the same shape but uses member auth.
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

        // execute passes the raw action JSON here, so actionsData is read as written, before the
        // placeholder pass that fullJson gets.
        ApiResponse res = null;
        JsonData actionsData = input.getData("actionsData");
        String pid = actionsData.getString("preferenceId");
        boolean status = actionsData.getBoolean("optInstatus");

        // For preferences that use postParams
        if (pid.isEmpty() && actionsData.getData("postParams") != null) {

            JsonData postParams = actionsData.getData("postParams");
            pid = postParams.getString("preferenceId");
            IEvaluator evaluator = CommonInit.Companion.getEvaluator();
            // The evaluator turns the postParams expressions into a concrete id and a boolean. For
            // example, an optIn expression that evaluates to true sends optin true in the body.
            pid = evaluator.evaluate(pid);
            status = CommonInit.Companion.getEvaluator().evaluateToBool(postParams.getString("optIn"));

        }
        JsonData memberProfile = DataStore.getInstance().getData("UserData");
        if (memberProfile != null && !memberProfile.isEmpty()) {
            String memberNumber = memberProfile.getString("accountNumber");
            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
            request.setUrl(
                    BaseCcmdHttpRequest.buildUrl(
                            "members/" + memberNumber + "/preferences/" + pid)
                            .toString()
            );

            JsonData updateData = new JsonData();

            // The body holds only the boolean under optin. applyRequestParams then writes
            // actionsData.postParams into the same body, which adds the raw preferenceId and optIn
            // entries whenever postParams exist.
            updateData.putBoolean("optin", status);
            request.setBody(updateData);
            request.setAuthType("memberAuthType");

            applyRequestParams(request, input.getData("actionsData"));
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

        // addressFieldNames maps both password inputs to password and both zip inputs to zipCode,
        // so the body has one password and one zipCode field whichever input the form used.
        JsonData mappedData = requestData.renameKeys(addressFieldNames);
        mappedData.putString("tcAction", "true");

        // Every renamed primary phone gets type M, or O only when the form's mobile flag exists
        // and is false. A form without a primary phone gets no type.
        if (mappedData.hasKey("primaryPhone")) {
            mappedData.putString("primaryPhoneType", "M");
            if (requestData.hasKey("PrimaryPhoneMobileTypeImage") && requestData.getBoolean("PrimaryPhoneMobileTypeImage") == false) {
                mappedData.putString("primaryPhoneType", "O");
            }
        }

        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
        request.setUrl(BaseCcmdHttpRequest.buildUrl("members").toString());
        request.setAuthType("apiAuthType");
        request.setBody(mappedData);

        // Referral params go into the body before the action's params, so the action's postParams
        // are written after them.
        addReferringParams(request, "partnerAttributes");
        applyRequestParams(request, params);

        request.putHeader("tags", AppDataLoader.helper.buildDeviceTag());
        String response = HttpClient.getInstance().execute(request);
        ApiResponse apiResponse = new ApiResponse(response);

        // A pending login step takes precedence. When nextStep is present, no tokens are saved
        // even if the body contains them.
        if (apiResponse.isSuccess()) {
            if (apiResponse.hasKey("nextStep")) {
                if (apiResponse.getString("nextStep").equalsIgnoreCase("login")) {
                    DataStore.getInstance().putKeepingScope("SignupVerificationPendingData", apiResponse);
                }
            } else if (response.contains("memberAccessToken")) {
                TokenStore.getInstance().saveTokens(response);
                // Transient data is cleared before the system values are stored, so the new user
                // starts with biometric login off and with lastLoggedInUser set to this email.
                DataStore.getInstance().clearTransientData();
                String username = requestData.getString("EmailAddressInput");
                DataStore.getInstance().putSystemBoolean("biometricAuthenticationEnabled", false);
                DataStore.getInstance().putSystemString("lastLoggedInUser", username);
                BiometricLoginHelper.saveLoginForm(requestData);
            }

            // The analytics event fires for every successful signup, both the pending-verification
            // case and the token case.
            AnalyticsManager.getInstance().trackEvent("UserSignedUp", null);
        }
        // A failed signup clears any pending invalid-token event, so no token-expiry handling is
        // triggered by the signup itself.
        if (apiResponse.isFailure()) {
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

        // GETCATALOG: execute passes the raw action JSON, so its query and post values are sent as
        // written, without the placeholder pass.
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

        // GETCATALOGREWARDS: the same request as getRetailerCatalog with /rewards appended to the
        // catalog path.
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

        // SUBMITSWEEPSTAKE: a null form still sends a request, with an empty object as the body.
        // Only the action's postParams can add fields in that case.
        JsonData memberData = new JsonData();

        if (memberInfo != null) {
            // Map member identification
            if (memberInfo.hasKey("FirstNameInput")) {
                memberData.putString("firstName", memberInfo.getString("FirstNameInput"));
            }
            if (memberInfo.hasKey("LastNameInput")) {
                memberData.putString("lastName", memberInfo.getString("LastNameInput"));
            }
            if (memberInfo.hasKey("EmailAddressInput")) {
                memberData.putString("userId", memberInfo.getString("EmailAddressInput"));
            }

            // Map phone fields
            if (memberInfo.hasKey("MobileNumberInput")) {
                memberData.putString("phone", memberInfo.getString("MobileNumberInput"));
            }
            if (memberInfo.hasKey("PrimaryPhoneMobileTypeImage")) {
                memberData.putString("phoneType", memberInfo.getString("PrimaryPhoneMobileTypeImage"));
            }

            // Map category
            if (memberInfo.hasKey("CategoryInput")) {
                memberData.putString("category", memberInfo.getString("CategoryInput"));
            }

            // Map terms acceptance (boolean field converted to string)
            if (memberInfo.hasKey("TermsOptInImage") && memberInfo.getBoolean("TermsOptInImage")) {
                memberData.putString("termsAcceptance", "true");
            } else {
                memberData.putString("termsAcceptance", "false");
            }

            // Map address fields into nested address object
            JsonData address = new JsonData();
            if (memberInfo.hasKey("StreetInput")) {
                address.putString("street", memberInfo.getString("StreetInput"));
            }
            if (memberInfo.hasKey("CityInput")) {
                address.putString("city", memberInfo.getString("CityInput"));
            }
            if (memberInfo.hasKey("StateInput")) {
                address.putString("state", memberInfo.getString("StateInput"));
            }
            if (memberInfo.hasKey("ZipcodeInputSignup")) {
                address.putString("zip", memberInfo.getString("ZipcodeInputSignup"));
            }
            // The nested address is sent only when at least one of the four address inputs exists.
            // For example, a form with only CityInput sends address {city}.
            if (!address.isEmpty()) {
                memberData.putData("address", address);
            }

            // Map demographic fields
            if (memberInfo.hasKey("GenderInput")) {
                memberData.putString("gender", memberInfo.getString("GenderInput"));
            }
            if (memberInfo.hasKey("DateOfBirthInput")) {
                memberData.putString("dateOfBirth", memberInfo.getString("DateOfBirthInput"));
            }
        }

        // Send request to API
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
        // The url comes from the resolved action and is resolved once more without local data
        // before buildUrl.
        String postUrl = ContentStringUtils.resolveAll(input.getString("url"), null);
        request.setUrl(BaseCcmdHttpRequest.buildUrl(postUrl).toString());
        request.setBody(memberData);
        request.setAuthType("memberAuthType");

        request.getPostParams();
        applyRequestParams(request, input);

        String response = HttpClient.getInstance().execute(request);
        return new ApiResponse(response);
    }

    /**
     * UNLINKRETAILERCARDFORFR: a PUT to the cardlink service that sends no card fields itself; the
     * body comes only from the action's postParams. It returns null when no user is stored.
     */
    private ApiResponse linkCard(JsonData requestData) {

        JsonData userData = DataStore.getInstance().getData("UserData");
        ApiResponse apiResponse = null;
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
            if (apiResponse.hasKey("linkResult")) {
                if ("unlinked".equalsIgnoreCase(apiResponse.getString("linkResult"))) {
                    apiResponse.putString("responseCode", "SUCCESS");
                } else {
                    apiResponse.putString("error", "ERROR");
                }
            }
        }
        return apiResponse;
    }



	// Loads the project definition and, when it changed, stores project and component data in the preferences
	public ApiResponse syncProject() {
		SharedPreferences mSharedPreference = Integer.parseInt("0") != 0 ? null : PreferenceManager.getDefaultSharedPreferences(this.context);
		// On the first run nothing is stored, the default "" splits into one empty part, and no
		// date or time is sent.
		String modDateString = mSharedPreference.getString("projectModificationDate", "");
		String [] strArray = Integer.parseInt("0") != 0 ? null : modDateString.split(" ");
		BaseCcmdHttpRequest PCHHttpReq = Integer.parseInt("0") != 0 ? null : new BaseCcmdHttpRequest(RequestType.GET);
		PCHHttpReq.setUrl(BaseCcmdHttpRequest.getContentUrl().toString());
		PCHHttpReq.setAuthType("contentAuthType");
		PCHHttpReq.putHeader("Content-Type", "application/json");	
		// Date and time are added only when the stored value splits on spaces into exactly two
		// parts, SettingsData exists, and its isCoreVersion flag is false.
		if (strArray.length == 2 && DataStore.getInstance().getData("SettingsData") !=null && !DataStore.getInstance().getData("SettingsData").getBoolean("isCoreVersion")){
		    PCHHttpReq.addQueryParam("date", strArray[0]);
	    	PCHHttpReq.addQueryParam("time", strArray[1]);
		}
		// The app version name is always sent, and it is read through the context that initialize
		// stored.
		PCHHttpReq.addQueryParam("version", CcmdApplication.getVersionName(this.context));			
		PCHHttpReq.setTimeout(5000);
		String PCHSrvRes = Integer.parseInt("0") != 0 ? null : HttpClient.getInstance().execute(PCHHttpReq);
		ApiResponse PCHApiRes = Integer.parseInt("0") != 0 ? null : new ApiResponse(PCHSrvRes);
		SharedPreferences.Editor mEditor = null;
		// Preferences change only when the call succeeds and dataChanged is true; otherwise the
		// stored project stays as it was.
		if(PCHApiRes.isSuccess()){
			boolean dataChanged = PCHApiRes.getBoolean("dataChanged");
			if(dataChanged){
			JsonData ProjectComponentData = Integer.parseInt("0") != 0 ? null : PCHApiRes.getData("projectDetails");
			ProjectComponentData = Integer.parseInt("0") != 0 ? null : ProjectComponentData.getData("projectContent"); 	
			JsonData componentData = Integer.parseInt("0") != 0 ? null : PCHApiRes.getData("projectDetails");
			componentData = Integer.parseInt("0") != 0 ? null : componentData.getData("components");
			// A missing components object is stored as an empty JSON object, but projectContent is
			// read without such a default.
			componentData = componentData != null ? componentData : new JsonData();		

			JsonData projectData = Integer.parseInt("0") != 0 ? null : PCHApiRes.getData("projectDetails");
			String project_modification_date = Integer.parseInt("0") != 0 ? null : projectData.getStringOrEmpty("modified_on");
			mEditor = Integer.parseInt("0") != 0 ? null : mSharedPreference.edit();
			mEditor = Integer.parseInt("0") != 0 ? null : mEditor.putString("projectData", ProjectComponentData.toString());					
			mEditor = Integer.parseInt("0") != 0 ? null : mEditor.putString("componentData", componentData.toString());
			// modified_on is saved as the next call's date-and-time value, which the two-part
			// split above depends on.
			mEditor = Integer.parseInt("0") != 0 ? null : mEditor.putString("projectModificationDate", project_modification_date);
			// commit writes the preferences synchronously on the calling thread before the
			// response is returned.
			mEditor.commit();
			}
		}
		return PCHApiRes;
	}

	/**
	 * Loads the categories for "actionsData", adds the additional categories from the content
	 * and attaches the offers of each category as "OffersData".
	 * 
	 * @param requestData -- should include actionsData
	 * @return the categories response
	 */	
	public ApiResponse loadOffers(JsonData requestData) {


		String pageNumber = "";
		if (requestData.hasKey("PageNumber"))
		{
			pageNumber = requestData.getStringOrEmpty("PageNumber");
		}

		// Page 2 and later pages skip category loading and return offers for the categoryIds in
		// actionsData.queryParams. A page value that is not numeric makes parseInt throw.
		if (!TextUtils.isEmpty(pageNumber)  && Integer.parseInt(pageNumber) > 1)
		{
			// Later pages only fetch the offers of the requested categories
			return  fetchNearbyOffers(requestData.getString("actionsData.queryParams.categoryIds"),requestData);
		}
		JsonData actionsData = requestData.getData("actionsData"); 
		ApiResponse result = fetchCategories(actionsData);
		// The additional categories come from a content string. When it is empty, only the
		// server's categories get offers.
		String categories  = Integer.parseInt("0") != 0 ? null : ContentStringUtils.resolveValue("|~ Content.AppAdditionalCategories.Container.AdditionalCategoriesContainer ~|" );
		List categoriesArray  = Integer.parseInt("0") != 0 ? null : result.getDataList("categories");
		// When the categories response has no categories list, it is returned as it is and no
		// offers are fetched.
		if (categoriesArray == null)
		{
			return result;
		}
		if (!TextUtils.isEmpty(categories ))
		{
			// Each child of the content JSON becomes one category built from its children's name
			// and value pairs. For example, children {name: id, value: X} and {name: jsonURL,
			// value: U} give {id: X, jsonURL: U}.
			JsonData categoriesToBeAdded = new JsonData(categories);
			for (Object category : Integer.parseInt("0") != 0 ? null : categoriesToBeAdded.getChildren() )
			{
				List categoryChildren = Integer.parseInt("0") != 0 ? null : ((JsonData) category).getChildren();
				JsonData jdCategories = Integer.parseInt("0") != 0 ? null : new JsonData();
				for (JsonData jd : (List<JsonData>)categoryChildren)
				{
					jdCategories.putString(jd.getStringOrEmpty("name"), jd.getStringOrEmpty("value"));
				}
				categoriesArray.add(jdCategories);
			}

		}

		// Every category, whether from the server or added from content, gets its own OffersData
		// request, so ten categories cost ten extra calls before the response returns.
		for (Object categoryObj : categoriesArray) {
			JsonData categoryJsonData = Integer.parseInt("0") != 0 ? null : (JsonData) categoryObj;
			//Get the id of the category
			String id = Integer.parseInt("0") != 0 ? null : categoryJsonData.getStringOrEmpty("id");
			//A category with a JSON URL loads its offers from that URL instead of the service
			if(categoryJsonData.hasKey("jsonURL")){
				String offerDataJSON = Integer.parseInt("0") != 0 ? null : categoryJsonData.getStringOrEmpty("jsonURL");
				BaseCcmdHttpRequest PCHHttpReq = Integer.parseInt("0") != 0 ? null :  new BaseCcmdHttpRequest(RequestType.GET);
				// The jsonURL value is used as the full URL, with no base URL and no auth type
				// set.
				PCHHttpReq.setUrl(offerDataJSON);
				PCHHttpReq.putHeader("Content-Type", "application/json");
				String PCHSrvRes = Integer.parseInt("0") != 0 ? null :  HttpClient.getInstance().execute(PCHHttpReq);
				//Add it to the categoryJsonData
				categoryJsonData.putData("OffersData", Integer.parseInt("0") != 0 ? null : new JsonData(PCHSrvRes));
			} else {		
				//Fetch the nearby offers for the category and add them to the categoryJsonData
				categoryJsonData.putData("OffersData", Integer.parseInt("0") != 0 ? null : fetchNearbyOffers(id, requestData));
			}
		}

		//Put the category array in the ApiResponse
		result.remove("categories");
		result.putDataList("categories", categoriesArray);

		return result;
	}

	/**
	 * UPDATEMEMBERATTRIBUTES: when there is no stored referral data and no postParams, it returns
	 * a locally built SUCCESS without a request. With a stored user it posts fixed attribute
	 * fields plus referral data to members/attributes; otherwise it returns null.
	 */
	public ApiResponse sendBranchParams(JsonData requestData){
		DataStore dataStore = DataStore.getInstance();
		JsonData referringParamData = Integer.parseInt("0") != 0 ? null :dataStore.getData("Internal_BranchReferringParamData");
		JsonData postParams = Integer.parseInt("0") != 0 ? null :requestData.getData("postParams");
		if (referringParamData == null && (postParams == null || postParams.isEmpty())) {
			return new ApiResponse("{\"responseCode\":\"SUCCESS\"}");
		}
		ApiResponse apiResponse = null;
		dataStore = Integer.parseInt("0") != 0 ? null :DataStore.getInstance();
		JsonData MemeberData = dataStore.getData("UserData");
		if(MemeberData != null && !MemeberData.isEmpty()){
			//Calling the attributes service to send the params

			BaseCcmdHttpRequest PCHHttpReq = Integer.parseInt("0") != 0 ? null :  new BaseCcmdHttpRequest(RequestType.POST);
			PCHHttpReq.setUrl(BaseCcmdHttpRequest.getApiUrl(ContentStringUtils.resolveAll("members/attributes", requestData)).toString());		
			PCHHttpReq.setAuthType("apiAuthType");

			this.applyRequestParams(PCHHttpReq, requestData);

			//PUT THE REQUIRED ATTRIBUTE PARAMETERS
			JsonData headerInfo = Integer.parseInt("0") != 0 ? null : PCHHttpReq.getPostParams();
			// The account number is written into the request's post params rather than the body
			// that applyRequestParams filled.
			headerInfo.putString("accountNumber", DataStore.getInstance().getData("UserData").getStringOrEmpty("accountNumber"));

			headerInfo = Integer.parseInt("0") != 0 ? null : PCHHttpReq.getPostParams();
			headerInfo.putString("attributeId", "14");

			headerInfo = Integer.parseInt("0") != 0 ? null : PCHHttpReq.getPostParams();
			headerInfo.putString("auditUserId", "");

			headerInfo = Integer.parseInt("0") != 0 ? null : PCHHttpReq.getPostParams();
			headerInfo.putString("auditUser", "");

			headerInfo = Integer.parseInt("0") != 0 ? null : PCHHttpReq.getPostParams();
			headerInfo.putString("reasonCode", "Mobile");

			// Referral data is added only when it was stored, under memberAttributes rather than
			// the partnerAttributes name that signUp uses.
			if(referringParamData != null)
				this.addReferringParams(PCHHttpReq, "memberAttributes");

			String PCHSrvRes = Integer.parseInt("0") != 0 ? null : HttpClient.getInstance().execute(PCHHttpReq);
			apiResponse = Integer.parseInt("0") != 0 ? null : new ApiResponse(PCHSrvRes);
	
			// Referral data is cleared only after a successful send, so a failed call keeps it for
			// the next attempt.
			if(apiResponse.isSuccess()){
				if(referringParamData != null)
					DataStore.getInstance().put("Internal_BranchReferringParamData",null, "persist");
			}
		}
		return apiResponse;
	}

	/**
	 * GETJSONFROMURL: a GET to the action's target as a full URL with no auth type. A non-empty
	 * body is marked SUCCESS, an empty or null body gives an empty object marked ERROR, and a
	 * missing target gives an empty object with no responseCode.
	 */
	public ApiResponse sendTargetRequest(JsonData data) {
		String nullString = null;

		if (data.hasKey("target")) {
			String targetURL = data.getStringOrEmpty("target");
			BaseCcmdHttpRequest PCHHttpReq = Integer.parseInt("0") != 0 ? null : new BaseCcmdHttpRequest(RequestType.GET);
			PCHHttpReq.putHeader("Content-Type", "application/json");
			PCHHttpReq.setAuthType(nullString);
			PCHHttpReq.setUrl(targetURL);
			this.applyRequestParams(PCHHttpReq, data);

			String PCHSrvRes = Integer.parseInt("0") != 0 ? null : HttpClient.getInstance().execute(PCHHttpReq);

			if ((Integer.parseInt("0") != 0 ? null : PCHSrvRes != null) && (Integer.parseInt("0") != 0 ? null : !TextUtils.isEmpty(PCHSrvRes))) {
				ApiResponse apiResponse = Integer.parseInt("0") != 0 ? null :new ApiResponse(PCHSrvRes);
				apiResponse.putString("responseCode", "SUCCESS");
				return apiResponse;			
			} else {
				ApiResponse apiResponse = Integer.parseInt("0") != 0 ? null :new ApiResponse("{}");
				apiResponse.putString("responseCode", "ERROR");
				return apiResponse;		
			}
		} else {
			return new ApiResponse("{}");
		}

	}

	/**
	 * VALIDATESECURITYANSWERS: execute has put userId and questionsAndAnswers into postParams.
	 * They are set as the request's post params and are also written into the body by
	 * applyRequestParams.
	 */
	public ApiResponse validateSecurityQuestions(JsonData jsnRequestData){
		BaseCcmdHttpRequest postSecQuestionHttpReq = Integer.parseInt("0") != 0 ? null :new BaseCcmdHttpRequest(RequestType.POST);
		postSecQuestionHttpReq.setUrl(BaseCcmdHttpRequest.getApiUrl("members/security/questions/validate").toString());
		postSecQuestionHttpReq.setAuthType("apiAuthType");
		postSecQuestionHttpReq.setPostParams(jsnRequestData.getData("postParams"));	    
		this.applyRequestParams(postSecQuestionHttpReq, jsnRequestData);

		String postSecQuestionHttpRes = Integer.parseInt("0") != 0 ? null :HttpClient.getInstance().execute(postSecQuestionHttpReq);
		ApiResponse apiResponse = Integer.parseInt("0") != 0 ? null :new ApiResponse(postSecQuestionHttpRes);

		return apiResponse;
	}

	/**
	 * GETLOCATIONS: the location search with no offer filter, given the raw action JSON, so paging
	 * and the visible region are read from it directly.
	 */
	public ApiResponse fetchAccountInfo(JsonData jsnRequestData) {

		return fetchNearbyLocations(null, jsnRequestData);
	}

	/**
	 * Member attributes
	 */	
	public ApiResponse getMemberAttributes(JsonData jsnRequestData) {

		// GETMEMBERATTRIBUTES: reads members/{account}/attributes on the API base with member
		// auth, and returns null when no user is stored.
		ApiResponse memberAttributeApiRes = null;

		JsonData userData = DataStore.getInstance().getData("UserData");
		if (userData != null && !userData.isEmpty()) {

			// Fetching attributes service
			BaseCcmdHttpRequest attributesHttpReq = Integer.parseInt("0") != 0 ? null : new BaseCcmdHttpRequest(RequestType.GET);
			String attributesUri = Integer.parseInt("0") != 0 ? null : ContentStringUtils.resolveAll("members/|~ UserData.accountNumber ~|/attributes", jsnRequestData);

			attributesHttpReq.setUrl(BaseCcmdHttpRequest.getApiUrl(attributesUri).toString());
			attributesHttpReq.setAuthType("memberAuthType");
			this.applyRequestParams(attributesHttpReq, jsnRequestData);
			String attributesHttpRes = Integer.parseInt("0") != 0 ? null : HttpClient.getInstance().execute(attributesHttpReq);
			// The whole response body is written to the verbose log under the PageFragment tag.
			AppLog.verbose("PageFragment", "MemberAttributes = " + attributesHttpRes);
			memberAttributeApiRes = Integer.parseInt("0") != 0 ? null : new ApiResponse(attributesHttpRes);
		}
		return memberAttributeApiRes;
	}

	/**
	 * Member Balances
	 */	
	public ApiResponse getMemberBalances(JsonData jsnRequestData) {

		// GETMEMBERBALANCE: reads members/{account}/balances with member auth, and returns null
		// when no user is stored.
		ApiResponse memberBalancesApiRes = null;

		JsonData userData = DataStore.getInstance().getData("UserData");
		if (userData != null && !userData.isEmpty()) {

			BaseCcmdHttpRequest balancesHttpReq = Integer.parseInt("0") != 0 ? null : new BaseCcmdHttpRequest(RequestType.GET);
		                                                
			String balancesUri = Integer.parseInt("0") != 0 ? null : ContentStringUtils.resolveAll("members/|~ UserData.accountNumber ~|/balances", jsnRequestData);
			balancesHttpReq.setUrl(BaseCcmdHttpRequest.getApiUrl(balancesUri).toString());
			balancesHttpReq.setAuthType("memberAuthType");
			this.applyRequestParams(balancesHttpReq, jsnRequestData);

			String balancesHttpRes = Integer.parseInt("0") != 0 ? null : HttpClient.getInstance().execute(balancesHttpReq);
			memberBalancesApiRes = Integer.parseInt("0") != 0 ? null : new ApiResponse(balancesHttpRes);
		}

		return memberBalancesApiRes;
	}

	public ApiResponse getBalanceDetails(JsonData requestData) {

		// GETMEMBERBALANCEDETAILS: reads members/{account}/balance/details with member auth, and
		// returns null when no user is stored.
		ApiResponse apiResponse = null;

		JsonData userData = DataStore.getInstance().getData("UserData");
		if (userData != null && !userData.isEmpty()) {

			BaseCcmdHttpRequest balanceDetailsHttpReq = Integer.parseInt("0") != 0 ? null : new BaseCcmdHttpRequest(RequestType.GET);
			String balanceDetailsUri = Integer.parseInt("0") != 0 ? null : ContentStringUtils.resolveAll("members/|~ UserData.accountNumber ~|/balance/details", requestData);

			balanceDetailsHttpReq.setUrl(BaseCcmdHttpRequest.getApiUrl(balanceDetailsUri).toString());
			balanceDetailsHttpReq.setAuthType("memberAuthType");

			this.applyRequestParams(balanceDetailsHttpReq, requestData);

			String balanceDetailsHttpRes = Integer.parseInt("0") != 0 ? null : HttpClient.getInstance().execute(balanceDetailsHttpReq);
			apiResponse = Integer.parseInt("0") != 0 ? null : new ApiResponse(balanceDetailsHttpRes);

		}

		return apiResponse;
	}
	/**
	 * Member Details
	 */	
	public ApiResponse getMemberDetails(JsonData jsnRequestData) {

		// GETMEMBERPROFILE: reads members/{account} with member auth, taking the account number
		// straight from the stored user rather than from a placeholder.
		ApiResponse memberDetailsApiRes = null;

		JsonData userData = DataStore.getInstance().getData("UserData");
		if (userData != null && !userData.isEmpty()) {

			String accountNumber = userData.getStringOrEmpty("accountNumber");

			BaseCcmdHttpRequest membersHttpReq = Integer.parseInt("0") != 0 ? null : new BaseCcmdHttpRequest(RequestType.GET);
			membersHttpReq.setUrl(BaseCcmdHttpRequest.getApiUrl("members/" + accountNumber).toString());
			membersHttpReq.setAuthType("memberAuthType");

			this.applyRequestParams(membersHttpReq, jsnRequestData);

			String memberDetailsHttpRes = Integer.parseInt("0") != 0 ? null : HttpClient.getInstance().execute(membersHttpReq);
			memberDetailsApiRes = Integer.parseInt("0") != 0 ? null : new ApiResponse(memberDetailsHttpRes);

			// The token is not passed on with the member details
			if (memberDetailsApiRes.hasKey("token")) {
				memberDetailsApiRes.remove("token");				
			}

		}

		return memberDetailsApiRes;
	}


	/**
	 * GETLOCATIONOFFERS: offers for one site with rewardsInProgress Y. It returns null for an
	 * empty account number, while an empty siteId is still sent.
	 */
	public ApiResponse fetchOffers(String accountNumber, String siteId, JsonData params, String pageNumber, String pageSize) {
		String httpResponse = null;

		if(!TextUtils.isEmpty(accountNumber)) {
			BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);

			request.setUrl(BaseCcmdHttpRequest.buildApiUrl("offers").toString());
			request.addParam("accountNumber",accountNumber);
			request.addParam("siteId",siteId);
			request.addParam("rewardsInProgress","Y");
			request.setAuthType("apiAuthType");
			addPagingParams(pageNumber,pageSize,request);
			applyRequestParams(request, params);

			httpResponse = HttpClient.getInstance().execute(request);
			return new ApiResponse(httpResponse);
		}

		return null;
	}

	

	/**
	 * Offers around the stored position, optionally for one category. It returns null without a
	 * user or without a current location, and params must be non-null.
	 */
	public ApiResponse fetchNearbyOffers(String categoryID, JsonData params) {
        Location currentLocation = new Location("ccmdCustom");
        String accountNumber="";
        LatLngBounds latLongBoundary = null;
        String pageNumber = "";
        String pageSize = "";

        JsonData userData = DataStore.getInstance().getData("UserData");
        if( userData == null || userData.isEmpty() ) {
            return null;
        }

        if (params.hasKey("PageNumber")) {
            pageNumber = params.getStringOrEmpty("PageNumber");
            pageSize   = params.getStringOrEmpty("PageSize");
        }

        // The visible map region, when given, sets the box; otherwise the box is mapRadius
        // kilometres around the position, as in fetchNearbyLocations.
        if (params.hasKey("latlongBoundForVisibleRegion")) {
            latLongBoundary = AppDataLoader.helper.parseLatLngBounds(params.getStringOrEmpty("latlongBoundForVisibleRegion"));
        }

        accountNumber = userData.getStringOrEmpty("accountNumber");
        JsonData cl = DataStore.getInstance().getData("CurrentLocation");
        if( cl == null ) {
            return null;
        }

        currentLocation.setLatitude(Double.parseDouble(cl.getStringOrEmpty("latitude")));
        currentLocation.setLongitude(Double.parseDouble(cl.getStringOrEmpty("longitude")));
        
        GeoBounds searchBounds;
        if (latLongBoundary != null) {
        	searchBounds = GeoBounds.createFromBounds(currentLocation, latLongBoundary);
        } else {
	        Distance radius = new Distance(Distance.DistanceUnit.KM, Double.parseDouble(ConfigManager.getConfigValue("mapRadius")));
	        searchBounds = GeoBounds.createAround(currentLocation, radius);
        }

        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
        request.setUrl(BaseCcmdHttpRequest.buildApiUrl("offers").toString());
        request.addParam("accountNumber", accountNumber);

        applyLocationParams(cl, searchBounds, request);

        request.addParam("rewardsInProgress","Y");

        // An empty or null category sends no categoryIds, so the search covers every category in
        // the box.
        if (categoryID != null && !categoryID.isEmpty()) {
            request.addParam("categoryIds", categoryID);
        }

        addPagingParams(pageNumber, pageSize, request);
        request.setAuthType("apiAuthType");
        applyRequestParams(request, params);
        String response = HttpClient.getInstance().execute(request);
        // The page number and the full response body are written to the debug log.
        AppLog.debug("paginationDebuging"," Offers by Cat PageNumbe :"+pageNumber);
        AppLog.debug("paginationDebuging"," Offers by Cat response :"+response);
        return new ApiResponse(response);
	}
	

    /**
     * GETOFFERSBYRETAILER: offers from retailer/offers. The account number comes from a
     * placeholder without a user check, so a request is sent even with no stored user.
     */
    public ApiResponse fetchRetailerOffers(JsonData params, String pageNumber, String pageSize) {
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
        request.setUrl(BaseCcmdHttpRequest.buildApiUrl("retailer/offers").toString());
        String accountNumber = ContentStringUtils.resolveValue( "|~ UserData.accountNumber ~|" );
        request.addParam("accountNumber", accountNumber);
        addPagingParams(pageNumber, pageSize, request);
        request.setAuthType("apiAuthType");
        applyRequestParams(request, params);
        String response = HttpClient.getInstance().execute(request);
        return new ApiResponse(response);
    }

    public ApiResponse fetchOfferDetails(JsonData params) {
        // The previous OfferDetailsData is cleared before the request, so the store holds no offer
        // details while this call is running.
        DataStore.getInstance().put("OfferDetailsData", null, "no");
        // The offer id comes from the action's pathParams, which execute defaults to the selected
        // offer or sets from the stored friction data.
        String requestPath = ContentStringUtils.resolveAll("offers/|~ Local.pathParams.offerId ~|", params);
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
        request.setUrl(BaseCcmdHttpRequest.buildApiUrl(requestPath).toString());
        request.setAuthType("apiAuthType");
        applyRequestParams(request, params);
        ApiResponse response = new ApiResponse(HttpClient.getInstance().execute(request));
        AppLog.debug("frictionDebugging*** ","offerdetails request "+request.getRequestDetails());
        AppLog.debug("frictionDebugging*** ","offerdetails response "+response.toString());
        return response;
    }

	/**
	 * GETPAYMENTCARDCONFIG: a GET to card/config on the card API base with no auth type and a JSON
	 * content type. A null params is replaced with an empty object.
	 */
	public ApiResponse fetchCardConfig(JsonData params) {
		BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
		request.putHeader("Content-Type", "application/json");
		request.setAuthType(null);
		request.setUrl(BaseCcmdHttpRequest.buildCardApiUrl("card/config").toString());		
		if(params == null)
			params = new JsonData();
		applyRequestParams(request, params);
		String response = HttpClient.getInstance().execute(request);
		return new ApiResponse(response);
	}
	
	/**
	 * GETPAYMENTTERMS: the response is reshaped by applyRetailerTerms, so the terms list comes
	 * back as top-level keys.
	 */
	public ApiResponse fetchPaymentCardTerms(JsonData params) {
		BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
		request.setUrl(BaseCcmdHttpRequest.buildCardApiUrl("paymentcard/terms").toString());	
		request.setAuthType("apiAuthType");
		applyRequestParams(request, params);
		String response = HttpClient.getInstance().execute(request);
		return applyRetailerTerms(new ApiResponse(response));
	}
	/**
	 * GETPERSONALPRICE: reads members/{account}/personalprice. The box is always mapRadius
	 * kilometres around the stored position, with no visible-region option. It returns null
	 * without a user or a location.
	 */
	public ApiResponse fetchPersonalPrices(JsonData params) {
		
		JsonData userData = DataStore.getInstance().getData("UserData");
		if( userData == null || userData.isEmpty() ) {
			return null;
		}
		
		BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
		String requestPath = ContentStringUtils.resolveAll("members/|~ UserData.accountNumber ~|/personalprice", params);
		request.setUrl(BaseCcmdHttpRequest.buildApiUrl(requestPath).toString());
		request.setAuthType("memberAuthType");
		Location currentLocation = new Location("ccmdCustom");
        JsonData cl = DataStore.getInstance().getData("CurrentLocation");
        if( cl == null ) {
            return null;
        }
        currentLocation.setLatitude(Double.parseDouble(cl.getStringOrEmpty("latitude")));
        currentLocation.setLongitude(Double.parseDouble(cl.getStringOrEmpty("longitude")));
        Distance radius = new Distance(Distance.DistanceUnit.KM, Double.parseDouble(ConfigManager.getConfigValue("mapRadius")));
        GeoBounds searchBounds = GeoBounds.createAround(currentLocation, radius);
        
		request.addParam("minLatitude", String.valueOf(searchBounds.getMinLatitude()));
		request.addParam("maxLatitude", String.valueOf(searchBounds.getMaxLatitude()));
		request.addParam("minLongitude",String.valueOf(searchBounds.getMinLongitude()));
		request.addParam("maxLongitude",String.valueOf(searchBounds.getMaxLongitude()));
		request.addParam("latitude",cl.getStringOrEmpty("latitude"));
		request.addParam("longitude",cl.getStringOrEmpty("longitude"));
		
		applyRequestParams(request, params);
		String httpResponse = HttpClient.getInstance().execute(request);
		return new ApiResponse(httpResponse);
	}
	
	/**
	 * GETRETAILERDETAILS: the retailer id is read from Local.actionsData.pathParams, which is the
	 * shape loadRetailerDetails builds for each retailer. A response carrying retailerId is marked
	 * SUCCESS.
	 */
	public ApiResponse fetchRetailerProgram(JsonData params) {
		String path = "retailer/programid/NA/retailerid/" + "|~ Local.actionsData.pathParams.retailerId ~|";
        path = ContentStringUtils.resolveAll(path, params);
		BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
        request.setUrl(BaseCcmdHttpRequest.buildRetailerApiUrl(path).toString());
        request.setAuthType("apiAuthType");
        applyRequestParams(request, params);
        ApiResponse response = new ApiResponse(HttpClient.getInstance().execute(request));
        if(response.hasKey("retailerId"))
        	response.putString("responseCode", "SUCCESS");
        
        return response;
	}

    /**
     * Service for member-related operations such as login, payment card linking,
     * promo code activation and retailer lookup.
     */

    /**
     * Initialize the service with application context and field mappings.
     *
     * @param context Application context for resource access
     */
    public void initialize(Context context) {
        // Only the application context is kept, so an Activity passed in is not held by the
        // singleton.
        this.context = context.getApplicationContext();
        // Calling initialize again refills the same keys with the same values, so the maps do not
        // grow.
        populateFieldMaps();
        ScreenCache.Companion.getInstance().reset();
    }

    /**
     * Fills the key maps that the request builders pass to renameKeys: each form input name points
     * to the field name the API takes. renameKeys keeps only the keys listed, so a form input missing
     * here is not sent. The field names are the ones the builders above write by hand
     * (buildPersonalDetails, buildProfileUpdate, createMember) and read back (the "userId" of
     * ChangePasswordUserIdData, "primaryPhone" in signUp, "singleSwipe" in linkPaymentCard).
     */
    private void populateFieldMaps() {
        // login
        accountFields.put("EmailAddressInput", "userId");
        accountFields.put("PasswordInput", "password");

        // sendSecurityCode; changePassword reads "userId" back from the stored result
        accountParamMap.put("EmailAddressInput", "userId");

        // changePassword
        changePasswordKeys.put("EmailAddressInput", "userId");
        changePasswordKeys.put("PasswordInput", "password");
        changePasswordKeys.put("NewPasswordInput", "newPassword");

        // signUp
        addressFieldNames.put("EmailAddressInput", "userId");
        addressFieldNames.put("PasswordInput", "password");
        addressFieldNames.put("PasswordInputSignup", "password");
        addressFieldNames.put("FirstNameInput", "firstName");
        addressFieldNames.put("LastNameInput", "lastName");
        addressFieldNames.put("PrimaryPhoneInput", "primaryPhone");
        addressFieldNames.put("DateOfBirthInput", "dateOfBirth");
        addressFieldNames.put("GenderInput", "gender");
        addressFieldNames.put("Street1Input", "street1");
        addressFieldNames.put("Street2Input", "street2");
        addressFieldNames.put("CityInput", "city");
        addressFieldNames.put("StateInput", "stateCode");
        addressFieldNames.put("ZipcodeInput", "zipCode");
        addressFieldNames.put("ZipcodeInputSignup", "zipCode");

        // orderFrCard (shipping address of the card order)
        addressFields.put("FirstNameInput", "firstName");
        addressFields.put("LastNameInput", "lastName");
        addressFields.put("Street1Input", "street1");
        addressFields.put("Street2Input", "street2");
        addressFields.put("CityInput", "city");
        addressFields.put("StateInput", "stateCode");
        addressFields.put("ZipcodeInput", "zipCode");
        addressFields.put("ShippingStreet1Input", "street1");
        addressFields.put("ShippingStreet2Input", "street2");
        addressFields.put("ShippingCityInput", "city");
        addressFields.put("ShippingStateInput", "stateCode");
        addressFields.put("ShippingZipcodeInput", "zipCode");

        // createCardLink and updateCardLink (loyalty card); the account number is added there
        cardParamMap.put("CardNumberInput", "cardNumber");

        // linkPaymentCard; the toggle's "true"/"false" becomes the enrollmentStatus there
        cardFields.put("CardNumberInput", "cardNumber");
        cardFields.put("ExpirationMonthInput", "expirationMonth");
        cardFields.put("ExpirationYearInput", "expirationYear");
        cardFields.put("SingleSwipeToggle", "singleSwipe");
    }

    /**
     * Clears the cache.
     */
    public void clearCache() {
        // login calls this after every successful login, so screens cached for the previous
        // session are dropped.
        ScreenCache.Companion.getInstance().reset();
    }

    /**
     * GETRETAILERS: runs only when a current location is stored; otherwise it returns null. The
     * path has a fixed radius of 20 and the stored coordinates filled from placeholders.
     */
    public ApiResponse fetchRetailers(JsonData requestData, DataLoadHelperInterface dataLoadHelper) throws JSONException {
        ApiResponse response = null;
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
        request.setAuthType("apiAuthType");
        if (DataStore.getInstance().getData("CurrentLocation") != null) {
            String resolveAll = ContentStringUtils.resolveAll("retailers/programid/NA/radius/20/retailertype/ALL/displayinsupportlist/both/supportscardlinking/true/supportscardregistration/both/latitude/|~ CurrentLocation.latitude ~|/longitude/|~ CurrentLocation.longitude ~|",
                    requestData.getData("actionsData"));
            request.setUrl(BaseCcmdHttpRequest.buildApiUrl(resolveAll).toString());
            applyRequestParams(request, requestData.getData("actionsData"));
            String execute = HttpClient.getInstance().execute(request);
            response = new ApiResponse(execute);
            // A response with a retailers key is marked SUCCESS, and loadRetailerDetails then
            // makes one more request per retailer before this method returns.
            if (response.hasKey("retailers")) {
                response.putString("responseCode", "SUCCESS");
                loadRetailerDetails(response.getDataList("retailers"), dataLoadHelper);
            }
        }
        return response;
    }

    /**
     * GETSECURITYQUESTIONS: execute defaults the userId query value to the stored
     * UserData.emailAddress when the action gives none.
     */
    public ApiResponse fetchSecurityQuestions(JsonData requestData) {
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
        request.setAuthType("apiAuthType");
        request.setUrl(BaseCcmdHttpRequest.buildServiceUrl("members/security/questions").toString());
        applyRequestParams(request, requestData);
        String execute = HttpClient.getInstance().execute(request);
        return new ApiResponse(execute);
    }

    /**
     * GETTRANSACTIONDETAIL: the path ends with the referenceId from pathParams, which execute
     * defaults to the selected transaction. It returns null when no user is stored.
     */
    public ApiResponse fetchTransactionDetail(JsonData requestData) {
        ApiResponse apiResponse = null;
        JsonData data = DataStore.getInstance().getData("UserData");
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

    /**
     * Called for the LINKPAYMENTCARD action: reads members/{account}/txntoken on the member base
     * URL, and returns null when no user is stored.
     */
    public ApiResponse fetchTransactionToken(JsonData requestData) {
        JsonData data = DataStore.getInstance().getData("UserData");
        ApiResponse apiResponse = null;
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

    /**
     * SUBMITREWARDCODEACTIVATION: params is changed by adding the form under formData, so the
     * Local.formData.RewardCodeInput placeholder resolves against it. params must be non-null.
     */
    public ApiResponse activatePromoCode(JsonData requestData, JsonData params) {
        JsonData data = DataStore.getInstance().getData("UserData");
        ApiResponse response = null;
        if (data != null && !data.isEmpty()) {
            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
            params.putData("formData", requestData);
            String resolveAll = ContentStringUtils.resolveAll("promocodeactivation/programid/NA/accountNumber/|~ UserData.accountNumber ~|/promotionCode/|~ Local.formData.RewardCodeInput ~|", params);
            request.setUrl(BaseCcmdHttpRequest.buildApiUrl(resolveAll).toString());
            request.setAuthType("apiAuthType");
            applyRequestParams(request, params);
            response = new ApiResponse(HttpClient.getInstance().execute(request));
            // ValidCode true marks SUCCESS, and a missing or false ValidCode leaves the server's
            // own response fields as they are.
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
            // Each header value is resolved before it is set. For example, a value |~
            // UserData.accountNumber ~| is sent as the stored account number.
            request.putHeader(stringOrEmpty, ContentStringUtils.resolveValue(value));
        }
        return request;
    }

    /**
     * Apply location parameters to request.
     */
    public void applyLocationParams(JsonData data, GeoBounds bounds, BaseCcmdHttpRequest request) {
        // The box edges come from bounds as numbers, and the centre comes from data's stored
        // strings.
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
        // A null request or null params does nothing. Query values are resolved and added, and
        // post params are merged into the existing body, or into a new empty body when none
        // exists.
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
                // Callers that set a body before this call keep its keys, and the post params are
                // written on top of it.
                JsonData body = request.getBody();
                if (body == null) {
                    request.setBody(new JsonData());
                    body = request.getBody();
                }
                while (it.hasNext()) {
                    String key = (String) it.next();
                    // Array-valued params are copied as lists. Scalar values are resolved, and one
                    // that parses to a non-empty JSON object, such as "{\"x\":1}", is nested as an
                    // object; any other value is stored as the resolved string.
                    if (postParams.isObjectArray(key)) {
                        body.putDataList(key, postParams.getDataList(key));
                    } else if (postParams.isStringArray(key)) {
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
        // GETLOCATIONSFOREARNEDOFFER: servicePath is not used as a path; it becomes the offerId
        // query value of the location search.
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
        // SUBMITLOGIN: the email and password inputs become userId and password in the body.
        // additional must be non-null, because its isFingerprintLogin flag is read after the call.
        JsonData jsonData = formData.renameKeys(accountFields);
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
        request.setUrl(BaseCcmdHttpRequest.buildServiceUrl("login").toString());
        request.setAuthType("apiAuthType");
        request.setBody(jsonData);
        applyRequestParams(request, additional);
        request.putHeader("tags", AppDataLoader.helper.buildDeviceTag());
        String execute = HttpClient.getInstance().execute(request);
        ApiResponse response = new ApiResponse(execute);
        // On success the tokens are saved from the raw body, the login count is increased, and the
        // screen cache is cleared.
        if (response.isSuccess()) {
            TokenStore.getInstance().saveTokens(execute);
            DataStore.getInstance().updateLoggedInCount();
            // Only password logins compare the email with lastLoggedInUser and save the form.
            // Fingerprint logins do not save the form again.
            if (!additional.getBoolean("isFingerprintLogin")) {
                String email = formData.getStringOrEmpty("EmailAddressInput");
                // A different user than the last one turns biometric login off
                if (!ContentStringUtils.resolveValue("|~ SystemData.lastLoggedInUser ~|").equals(email)) {
                    BiometricLoginHelper.disableBiometricLogin();
                }
                BiometricLoginHelper.saveLoginForm(formData);
            }
            clearCache();
        } else if (!response.isSuccess() && additional.getBoolean("isFingerprintLogin")) {
            BiometricLoginHelper.disableBiometricLogin();
        }
        if (response.isFailure()) {
            InvalidTokenHandler.clearInvalidTokenEvent();
        }
        return response;
    }

    /**
     * OPTCARDFORSINGLESWIPE: a PUT to members/{account}/cards/singleswipe on the member base URL.
     * The body comes only from postParams, and the call returns null when no user is stored.
     */
    public ApiResponse updateSingleSwipe(JsonData requestData) {
        JsonData data = DataStore.getInstance().getData("UserData");
        ApiResponse apiResponse = null;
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

    /**
     * SUBMITPAYMENTCARD: renames the secure form's card fields, moves the single-swipe toggle into
     * enrollmentStatus and posts to members/{account}/paymentcard/link. It returns null when no
     * user is stored.
     */
    public ApiResponse linkPaymentCard(JsonData requestData, JsonData requestParams) {
        JsonData body = requestData.renameKeys(cardFields);
        JsonData userData = DataStore.getInstance().getData("UserData");
        ApiResponse apiResponse;
        if (userData != null && !userData.isEmpty()) {
            String path = ContentStringUtils.resolveAll("members/|~ UserData.accountNumber ~|/paymentcard/link", requestParams);
            JsonData enrollmentStatus = new JsonData();
            // The toggle is compared without regard to case. For example, "TRUE" gives
            // enrollmentStatus {singleSwipe: OptIn}. Any other value still removes singleSwipe and
            // sends an empty enrollmentStatus.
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
        StringBuilder builder = new StringBuilder();
        builder.append("submit payment card response ");
        // The response, or "null" when no user was stored, is written to the debug log.
        AppLog.debug("frictionDebugging*** ", builder.append(String.valueOf(apiResponse)).toString());
        return apiResponse;
    }

    // One section of the MemberService class: the shared key maps, the singleton holder,
    // and the methods that apply retailer terms, load retailer details, place a card order
    // and dispatch a named action to its request. The request methods called here are
    // declared in the other sections of the class.

    public ApiResponse applyRetailerTerms(ApiResponse apiResponse) {

        // Spreads the terms list into top-level keys and then removes terms. SettingsData must be
        // stored, because it is read without a null check.
        List<JsonData> jsonDataList = null;
        JsonData jsonData = null;

        jsonData = DataStore.getInstance().getData("SettingsData");


        JsonData paymentRetailers = jsonData.getData("paymentRetailers");


        if (apiResponse.hasKey("terms"))
            jsonDataList = apiResponse.getDataList("terms");

        if (jsonDataList != null && jsonDataList.size() > 0) {
            for (int i = 0; i < jsonDataList.size(); i++) {
                String retailerId = jsonDataList.get(i).getStringOrEmpty("retailerId");

                // A retailer listed in paymentRetailers is stored under its mapped name, and any
                // other retailer under its own id. For example, {R1: alias1} turns the R1 terms
                // into key alias1, and a later entry with the same key overwrites an earlier one.
                if (paymentRetailers != null && paymentRetailers.hasKey(retailerId))
                    apiResponse.putData(paymentRetailers.getStringOrEmpty(retailerId), jsonDataList.get(i));
                else
                    apiResponse.putData(retailerId, jsonDataList.get(i));
            }

            apiResponse.remove("terms");
        }

        return apiResponse;
    }

    /**
     * Looks up the GETRETAILERDETAILS definition for its storage key and cache type. It then runs
     * that action once per retailer and stores the successful responses under the key, keyed by
     * retailer id. A null or empty list stores nothing.
     */
    public void loadRetailerDetails(List<JsonData> retailerData, DataLoadHelperInterface dih) throws JSONException {

        String actionName = "GETRETAILERDETAILS";

        Object route = ApiLoader.Companion.getInstance().findApi(actionName);

        JsonData actionData = new JsonData(String.valueOf(route));

        String key = actionData.getStringOrEmpty("dataManagerKey");
        String cachedType = actionData.getStringOrEmpty("cacheType");

        JsonData actionsData = new JsonData();
        JsonData paramData = new JsonData();

        Bundle cachedResponse = new Bundle();


        if (retailerData != null && retailerData.size() > 0) {

            JsonData retailersList = new JsonData();
            for (int i = 0; i < retailerData.size(); i++) {

                String retailerId = retailerData.get(i).getStringOrEmpty("retailerId");

                JsonData pathParams = new JsonData();
                pathParams.putString("retailerId", retailerId);

                // actionsData and paramData are reused on each pass, with pathParams replaced by
                // the current retailer id before each execute call.
                actionsData.putData("pathParams", pathParams);

                paramData.putData("actionsData", actionsData);
                paramData.putString("actionName", actionName);

                // This goes through execute to fetchRetailerProgram, so each detail response is
                // resolved, checked for retailerId and passed through manipulateResponse.
                ApiResponse res = MemberService.getInstance().execute(paramData, dih);

                // successful responses are kept, keyed by retailer id
                if (res != null && res.isSuccess()) {
                    retailersList.putData(retailerId, res);
                }
            }

            // The result is stored even when every retailer failed, in which case it is an empty
            // object.
            DataStore.getInstance().put(key, retailersList, cachedType);
        }


    }

    /**
     * ORDERFRCARD: orders one card to the shipping address from the form. orderData must be
     * non-null, since it is renamed before the user check, and the call returns null without a
     * stored user.
     */
    public ApiResponse orderFrCard(JsonData orderData, JsonData jsonData) {


        // Shipping inputs and plain address inputs map to the same API names, so a form holding
        // both sends one value per field.
        JsonData postParams = orderData.renameKeys(addressFields);

        BaseCcmdHttpRequest req = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.PUT);

        req.setUrl(BaseCcmdHttpRequest.buildEndpointUrl("cardfulfillment").toString());
        req.setAuthType("apiAuthType");


        if (jsonData == null)
            jsonData = new JsonData();


        JsonData userData = DataStore.getInstance().getData("UserData");

        if (userData != null && !userData.isEmpty()) {

            String accountNumber = userData.getStringOrEmpty("accountNumber");

            postParams.putString("programId", "NA");
            postParams.putString("accountNumber", accountNumber);
            postParams.putString("cardQuantity", "1");
            postParams.putString("addressType", "Shipping");

            // These fields replace the action's postParams, so applyRequestParams writes exactly
            // these fields, and any postParams the action had before are not sent.
            jsonData.putData("postParams", postParams);
            req.setBody(postParams);

            applyRequestParams(req, jsonData);
            // Referral params are added after the action params, under partnerAttributes.
            addReferringParams(req, "partnerAttributes");

            String responseString = HttpClient.getInstance().execute(req);

            ApiResponse apiResponse = new ApiResponse(responseString);

            // Success is read from the "Card Order Status" text, ignoring case. In that case the
            // time of the order is recorded from the system data's now value.
            if (apiResponse.hasKey("Card Order Status") &&
                    apiResponse.getStringOrEmpty("Card Order Status")
                            .equalsIgnoreCase("Successful order")) {
                apiResponse.putString("responseCode", "SUCCESS");
                apiResponse.putString("FRCardOrderedTimeStamp",
                        DataStore.getInstance()
                                .getSystemDataWithNow()
                                .getStringOrEmpty("now"));
            }

            return apiResponse;
        } else {
            return null;
        }
    }

    // Dispatches a named action to the matching request.

    public ApiResponse execute(JsonData jsonData,
                               DataLoadHelperInterface dih) throws JSONException {

        String actionName;
        String startIndex = "";
        String endIndex = "";

        // A missing or empty actionName returns an empty ApiResponse right away, not null, and
        // skips the error tagging.
        if (jsonData.hasKey("actionName")) {
            actionName = jsonData.getStringOrEmpty("actionName");
        } else {
            actionName = "";
        }

        if (TextUtils.isEmpty(actionName)) {
            return new ApiResponse("");
        }

        // PageNumber and PageSize become the paging arguments for transaction history, location
        // offers and retailer offers; PageSize is read only with PageNumber.
        if (jsonData.hasKey("PageNumber")) {
            startIndex = jsonData.getStringOrEmpty("PageNumber");
            endIndex = jsonData.getStringOrEmpty("PageSize");
        }

        // The handlers are taken from the original JSON and put back after resolution, so any
        // placeholders inside them stay unresolved for later use.
        JsonData successHandling = jsonData.getData("successHandling");
        JsonData errorHandling = jsonData.getData("errorHandling");

        // The whole action is written out as text, resolved against itself and parsed again.
        // fullJson is therefore a separate object, and edits to it do not reach jsonData.
        JsonData fullJson = new JsonData(ContentStringUtils.resolveAll(jsonData.toString(), jsonData));
        if (successHandling != null) {
            fullJson.putData("successHandling", successHandling);
        }
        if (errorHandling != null) {
            fullJson.putData("errorHandling", errorHandling);
        }

        // After these steps, pathParams, queryParams and postParams always exist on fullJson, and
        // the cases below add their defaults to them before calling a builder.
        JsonData pathParams = fullJson.getData("pathParams");
        if (pathParams == null) {
            pathParams = new JsonData("{}");
            fullJson.putData("pathParams", pathParams);
        }
        JsonData queryParams = fullJson.getData("queryParams");
        if (queryParams == null) {
            queryParams = new JsonData("{}");
            fullJson.putData("queryParams", queryParams);
        }
        JsonData postParams = fullJson.getData("postParams");
        if (postParams == null) {
            postParams = new JsonData("{}");
            fullJson.putData("postParams", postParams);
        }

        ApiResponse response = null;

        // Most cases pass fullJson. GETCATALOG, GETCATALOGREWARDS, REDEEMPOINTS, GETFROFFERS,
        // SETUSERPREFERENCES, GETLOCATIONS and the two offer-location cases pass the unresolved
        // jsonData.
        switch (actionName) {

            // Account

            case "SUBMITMEMBERIDSTATUS":
                JsonData formData = jsonData.getData("formData");
                response = updateMemberIdStatus(formData, fullJson);
                break;

            case "SUBMITSWEEPSTAKE":
                response = createMember(fullJson, jsonData.getData("formData"));
                break;

            case "VERIFYELIGIBILITY":
                response = verifyMember(jsonData.getData("formData"), fullJson);
                break;

            case "SUBMITSIGNUP":

                response = signUp(jsonData.getData("formData"), fullJson);
                break;

            case "SUBMITLOGIN":

                response = login(jsonData.getData("formData"), fullJson);
                break;

            case "GETAPISETTINGS":

                response = fetchSettings(fullJson);
                break;

            // Verification

            case "GENERATESECURITYCODEEMAIL":
                response = sendSecurityCode(jsonData.getData("formData"), "email", fullJson);
                break;
            case "GENERATESECURITYCODESMS":
                response = sendSecurityCode(jsonData.getData("formData"), "sms", fullJson);
                break;
            case "VALIDATEEMAIL":
                response = verifyEmail(jsonData.getData("formData"), fullJson);
                break;
            case "VALIDATEPHONE":

                response = verifyPhone(jsonData.getData("formData"), fullJson);
                break;
            case "GETSECURITYQUESTIONS":

                if (!queryParams.hasKey("userId"))
                    queryParams.putString("userId", DataStore.getInstance().getString("UserData.emailAddress"));

                response = fetchSecurityQuestions(fullJson);
                break;
            case "VALIDATESECURITYANSWERS":

                JsonData mdetails = jsonData.getData("formData");

                if (!postParams.hasKey("userId"))
                    postParams.putString("userId", DataStore.getInstance().getString("UserData.emailAddress"));

                JsonData responseData2 = new JsonData();

                // Only the first stored security question is answered, with SecurityAnswerInput.
                // parseInt throws when that id is missing or not numeric.
                responseData2.putInt("questionId", Integer.parseInt(DataStore.getInstance().getString("SecurityQuestionsData.questions[0].id")));
                responseData2.putString("answer", mdetails.getStringOrEmpty("SecurityAnswerInput"));

                List<JsonData> responseQuestions = new ArrayList<>();
                responseQuestions.add(responseData2);

                postParams.putDataList("questionsAndAnswers", responseQuestions);

                response = validateSecurityQuestions(fullJson);

                break;

            case "OFFEROPTIN":

                if (!postParams.hasKey("offerOptStatus"))
                    postParams.putString("offerOptStatus", "OPTIN");

                response = postMemberOffer(fullJson);

                break;

            // Account

            case "GETMEMBERPROFILE":

                response = getMemberDetails(fullJson);
                break;
            case "SUBMITPROFILEUPDATE":

                JsonData members = jsonData.getData("formData");

                response = updateEmailAddress(members, fullJson);
                break;

            case "GETMEMBERATTRIBUTES":

                response = getMemberAttributes(fullJson);
                break;

            case "UPDATEMEMBERATTRIBUTES":

                response = sendBranchParams(fullJson);
                break;

            case "GETMEMBERBALANCE":

                response = getMemberBalances(fullJson);
                break;
            case "GETMEMBERBALANCEDETAILS":

                response = getBalanceDetails(fullJson);
                break;
            case "GETCATALOG":

                response = getRetailerCatalog(jsonData);
                break;
            case "GETCATALOGREWARDS":

                response = getRetailerRewards(jsonData);
                break;

            case "REDEEMPOINTS":
                response = convertMember(jsonData);
                break;

            // Transaction

            case "GETTRANSACTIONSHISTORY":

                response = loadTransactionHistory(fullJson, startIndex, endIndex);
                break;

            case "GETTRANSACTIONDETAIL":

                if (!pathParams.hasKey("referenceId"))
                    pathParams.putString("referenceId", ContentStringUtils.resolveAll("|~ TransactionsHistoryData.transactions[selected].referenceId ~|", null));

                response = fetchTransactionDetail(fullJson);
                break;

            // OffersData (FR)

            case "UPDATEOFFERREQUIREMENTSTATUS":
                JsonData frictionalData = DataStore.getInstance().getData("Internal_FrictionData");

                // Without stored friction data, the method returns null straight away, skipping
                // both manipulateResponse and error tagging.
                if (frictionalData != null && !frictionalData.isEmpty()) {

                    JsonData ro = frictionalData.getData("activateOfferActionData");
                    String offerId = ro.getData("pathParams").getStringOrEmpty("offerId");
                    // Every ".id" in the offer id string becomes ".location.id"; for example, a.id
                    // becomes a.location.id. This derived value is sent as the siteId query value.
                    String offerSiteId = offerId.replace(".id", ".location.id");

                    pathParams.putString("offerId", offerId);
                    queryParams.putString("siteId", offerSiteId);
                    queryParams.putString("accountNumber", DataStore.getInstance().getString("UserData.accountNumber"));

                    response = fetchOfferDetails(fullJson);
                } else {
                    return null;
                }
                // Requirement processing runs on the offer details response whether or not that
                // request succeeded.
                OfferDataProcessor.processRequirements(response);
                break;

            case "GETLOCATIONSFOREARNEDOFFER":

                String offer = ContentStringUtils.resolveAll("|~ EarnedRewardsData.offerRewardDetails[selected].offerId ~|", null);
                response = fetchByPath(offer, jsonData);
                break;

            case "GETLOCATIONSFORINPROGRESSOFFER":

                String offer2 = ContentStringUtils.resolveValue("|~ RewardsInProgressData.offerRewardDetails[selected].offerId ~|");
                response = requestPath(offer2, jsonData);
                break;

            case "GETLOCATIONOFFERS":

                String accountNum = ContentStringUtils.resolveValue("|~ UserData.accountNumber ~|");

                String siteId = "";

                // A siteId already present in the query takes precedence; otherwise the selected
                // location's id is used.
                if (!queryParams.hasKey("siteId"))
                    siteId = ContentStringUtils.resolveValue("|~ LocationsData.locations[selected].id ~|");
                else
                    siteId = queryParams.getStringOrEmpty("siteId");

                response = fetchOffers(accountNum, siteId, fullJson, startIndex, endIndex);

                break;
            case "GETOFFERSBYCATEGORY":

                String categoryId = ContentStringUtils.resolveAll("|~ CategoriesData.categories[selected].id ~|", null);

                response = fetchNearbyOffers(categoryId, fullJson);
                break;

            case "GETOFFERSBYRETAILER":

                response = fetchRetailerOffers(fullJson, startIndex, endIndex);
                break;

            case "GETFROFFERS":

                response = loadOffers(jsonData);
                break;

            case "GETOFFERDETAILS":

                // The offer id defaults to the selected offer, the account to the stored user, and
                // siteId to an empty string, each only when the action does not give one.
                if (!pathParams.hasKey("offerId"))
                    pathParams.putString("offerId", ContentStringUtils.resolveAll("|~OffersData.offers[selected].id ~|", null));

                if (!queryParams.hasKey("accountNumber")) {
                    queryParams.putString("accountNumber", DataStore.getInstance().getString("UserData.accountNumber"));
                }

                if (!queryParams.hasKey("siteId")) {
                    queryParams.putString("siteId", "");
                }

                response = fetchOfferDetails(fullJson);
                break;
            case "GETEARNEDREWARDS":

                response = getRewardsInProgress(fullJson);
                break;

            case "GETREWARDSINPROGRESS":

                response = fetchRewardsStatus(fullJson);
                break;

            case "GETRETAILERCARDS":

                response = getCards(fullJson);
                break;

            case "GETLOYALTYCARDS":

                response = fetchRetailerCard(fullJson);
                break;

            case "LINKRETAILERCARD":

                JsonData cmdFormData = jsonData.getData("formData");

                // getInstance returns this same object, so this call is the same as calling
                // createCardLink directly.
                response = MemberService.getInstance().createCardLink(cmdFormData, fullJson);
                break;
            case "UNLINKRETAILERCARD":

                response = unlinkCard(fullJson);
                break;

            case "LINKRETAILERCARDFORFR":

                JsonData cmdfFormData = jsonData.getData("formData");

                response = MemberService.getInstance().updateCardLink(cmdfFormData, fullJson);
                break;
            case "UNLINKRETAILERCARDFORFR":

                response = linkCard(fullJson);
                break;

            case "GETRETAILERRULES":

                response = getUrl(fullJson);
                break;
            case "UPDATERETAILERRULES":

                response = postUrl(fullJson);
                break;

            case "GETUSERPREFERENCES":
                response = getPreferences(fullJson);
                break;
            case "SETUSERPREFERENCES":

                response = updatePreference(jsonData);
                break;

            case "GETPAYMENTCARDCONFIG":

                response = fetchCardConfig(fullJson);
                break;
            case "LINKPAYMENTCARD":

                response = fetchTransactionToken(fullJson);
                break;

            case "SUBMITPAYMENTCARD":
                JsonData secureFormData = jsonData.getData("secureFormData");

                response = linkPaymentCard(secureFormData, fullJson);
                break;

            case "OPTPAYMENTCARD":
                JsonData paymentCardOptFormData = jsonData.getData("formData");

                response = updatePaymentCardOpt(paymentCardOptFormData, fullJson);
                break;

            case "GETPAYMENTTERMS":

                response = fetchPaymentCardTerms(fullJson);
                break;
            case "OPTCARDFORSINGLESWIPE":

                response = updateSingleSwipe(fullJson);
                break;
            case "UNLINKPAYMENTCARD":

                response = unlinkPaymentCard(fullJson);
                break;

            case "SUBMITPASSWORDCHANGE":
                JsonData changePasswordData = jsonData.getData("formData");

                response = changePassword(changePasswordData, fullJson);
                break;

            case "GETLOCATIONS":

                response = fetchAccountInfo(jsonData);
                break;

            case "GETRETAILERS":

                response = fetchRetailers(fullJson, dih);
                break;
            case "GETRETAILERDETAILS":

                response = fetchRetailerProgram(fullJson);
                break;
            case "GETPERSONALPRICE":

                response = fetchPersonalPrices(fullJson);
                break;
            case "ORDERFRCARD":

                JsonData frFormData = jsonData.getData("formData");
                response = orderFrCard(frFormData, fullJson);
                break;
            case "VALIDATEREWARDCODE":
                JsonData voucherFormData = jsonData.getData("formData");

                response = validatePromoCode(voucherFormData, fullJson);
                break;
            case "SUBMITREWARDCODEACTIVATION":
                JsonData activateFormData = jsonData.getData("formData");

                response = activatePromoCode(activateFormData, fullJson);
                break;

            case "GETCATEGORIES":

                response = fetchCategories(fullJson);
                break;

            case "MWSREPLACEZIPLINECARD":

                response = putMemberData(fullJson);
                break;

            case "REPORTPERMISSIONS":

                response = postUrl2(fullJson);
                break;

            case "SUBMITCHECKIN":
                response = postUrl3(fullJson);
                break;

            case "GENERATEACHCARD":

                response = fetchFromUrl(fullJson);
                break;
            case "GETJSONFROMURL":

                response = sendTargetRequest(fullJson);
                break;
            case "LOCATIONCLICK":

                response = postByUrl(fullJson);
                break;
            case "DELETEACCOUNT":

                response = deleteMemberData(fullJson);
                break;

            default:

                // Any other action name containing GETFROFFERS loads offers with the resolved
                // JSON. Every remaining name goes to the generic executeRequest with the helper.
                if (actionName.contains("GETFROFFERS")) {
                    response = loadOffers(fullJson);
                } else {
                    response = executeRequest(fullJson, dih);
                }

                break;
        }

        // A successful response is rebuilt from manipulateResponse's output as a new ApiResponse.
        // Any other result, including null, goes through setErrorCodeKeys, which returns null
        // unchanged.
        if (response != null && response.isSuccess()) {
            JsonData responseData3 = OfferDataProcessor.manipulateResponse(
                    actionName, response, dih
            );
            return new ApiResponse(responseData3.toString());
        } else {
            return setErrorCodeKeys(response, actionName);
        }

    }


    /**
     * SUBMITPASSWORDCHANGE: a PUT to members/password with API auth. The three form inputs are
     * renamed to userId, password and newPassword.
     */
    public ApiResponse changePassword(JsonData formData, JsonData params) {
        HttpClient client = HttpClient.getInstance();
        BaseCcmdHttpRequest.RequestType requestType = BaseCcmdHttpRequest.RequestType.PUT;
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(requestType);
        String path = "members/password";
        request.setUrl(BaseCcmdHttpRequest.buildUrl(path).toString());
        request.setAuthType("apiAuthType");
        JsonData postParams = formData.renameKeys(changePasswordKeys);
        String userIdKey = "ChangePasswordUserIdData";
        // in case a 'forgot password' flow has been used we get the userId from local storage
        JsonData userIdFromChangePasswordInit = DataStore.getInstance().getData(userIdKey);
        // A stored userId from sendSecurityCode replaces the form's userId, so a reset started on
        // the security code screen keeps the same account.
        if (userIdFromChangePasswordInit != null && !userIdFromChangePasswordInit.isEmpty()) {
            postParams.putString("userId", userIdFromChangePasswordInit.getStringOrEmpty("userId"));
        }
        request.setBody(postParams);
        applyRequestParams(request, params);
        request.putHeader("tags", AppDataLoader.helper.buildDeviceTag());
        String response = client.execute(request);
        ApiResponse apiResponse = new ApiResponse(response);
        // on a successful change we immediately want to also update the login with the new password
        if (apiResponse.isSuccess() && DataStore.getInstance().getData("Internal_Login_FormData") != null) {
            // The stored login form is changed in place, with no DataStore.put afterwards.
            DataStore.getInstance().getData("Internal_Login_FormData").putString("PasswordInput", formData.getStringOrEmpty("NewPasswordInput"));
        }

        apiResponse.isSuccess();
        return apiResponse;
    }

    /**
     * Asks for a password security code. The channel is sms for "sms" in any case, and email for
     * every other value, including "push".
     */
    public ApiResponse sendSecurityCode(JsonData formData, String channel, JsonData params) {

        JsonData sendData = formData.renameKeys(accountParamMap);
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
            // On success the renamed form, holding userId and channel, is kept under the persist
            // scope, and changePassword reads userId back from it.
            DataStore.getInstance().put("ChangePasswordUserIdData", sendData, "persist");
        }
        return apiResponse;
    }

    /**
     * VALIDATEPHONE: the form is wrapped under formData so that the Local.formData.PhoneInput
     * placeholder resolves, and the path is built with buildEscapedUrl. A response with a status
     * key is marked SUCCESS.
     */
    public ApiResponse verifyPhone(JsonData formData, JsonData params) {

        HttpClient client = HttpClient.getInstance();
        BaseCcmdHttpRequest.RequestType requestType = BaseCcmdHttpRequest.RequestType.GET;
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(requestType);
        request.setAuthType("apiAuthType");
        JsonData urlParamData = new JsonData();
        urlParamData.putData("formData", formData);
        String path = ContentStringUtils.resolveTemplate("members/phone/|~ Local.formData.PhoneInput ~|", urlParamData);
        request.setUrl(BaseCcmdHttpRequest.buildEscapedUrl(path).toString());
        applyRequestParams(request, params);
        String response = client.execute(request);
        ApiResponse apiResponse = new ApiResponse(response);
        if (apiResponse.hasKey("status")) {
            apiResponse.putString("responseCode", "SUCCESS");
        }
        return apiResponse;
    }

    /**
     * SUBMITPROFILEUPDATE: builds the body with buildProfileUpdate into a fresh object, which also
     * rewrites the form's member id toggle. It then sends a PUT to members/{account}, and returns
     * null when no user is stored.
     */
    public ApiResponse updateEmailAddress(JsonData formData, JsonData params) {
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
                        DataStore.getInstance().put("Internal_Login_FormData", loginFormData, "secure");
                        // Also store the new username as the last logged-in user
                        DataStore.getInstance().putSystemString("lastLoggedInUser", formData.getStringOrEmpty("EmailAddressTextInput"));
                    }
                }
            }

        }
        return apiResponse;
    }

    /**
     * SUBMITCHECKIN: posts with member auth. The empty body is set before applyRequestParams, so
     * postParams are written into it.
     */
    public ApiResponse postUrl3(JsonData params) {
        String url = params.getStringOrEmpty("url");

        url = ContentStringUtils.resolveTemplate(url, null);

        HttpClient client = HttpClient.getInstance();
        BaseCcmdHttpRequest.RequestType requestType = BaseCcmdHttpRequest.RequestType.POST;
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(requestType);
        request.setUrl(BaseCcmdHttpRequest.buildUrl(url).toString());
        request.setAuthType("memberAuthType");
        request.setEmptyBody();
        applyRequestParams(request, params);
        String response = client.execute(request);
        ApiResponse apiResponse = new ApiResponse(response);
        return apiResponse;
    }

    /**
     * GETAPISETTINGS: versionNumber and deviceOS are put on params, changing the caller's object,
     * and the version is read through the stored context.
     */
    public ApiResponse fetchSettings(JsonData p) {
        HttpClient client = HttpClient.getInstance();
        BaseCcmdHttpRequest.RequestType requestType = BaseCcmdHttpRequest.RequestType.GET;
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(requestType);
        request.setAuthType("apiAuthType");
        String path = "settings";
        request.setUrl(BaseCcmdHttpRequest.buildUrl(path).toString());
        JsonData params = p;
        if (null == params) {
            params = new JsonData();
        }
        params.putString("versionNumber", CcmdApplication.getVersionName(context));
        params.putString("deviceOS", "Android");
        applyRequestParams(request, params);
        String response = client.execute(request);
        return new ApiResponse(response);
    }

    /**
     * VERIFYELIGIBILITY: personal details are written into the action's postParams before the user
     * check, and applyRequestParams then copies them into the body of the PUT to
     * members/{account}/verify.
     */
    public ApiResponse verifyMember(JsonData formData, JsonData params) {
        JsonData postParams = params.getData("postParams");
        JsonData userData = DataStore.getInstance().getData("UserData");
        ApiResponse apiResponse = null;
        // The returned object is not used here, because the details go into the postParams object
        // that execute always creates on fullJson.
        buildPersonalDetails(formData, postParams);
        if (userData != null && !userData.isEmpty()) {
            String accountNumber = userData.getStringOrEmpty("accountNumber");
            HttpClient client = HttpClient.getInstance();
            BaseCcmdHttpRequest.RequestType requestType = BaseCcmdHttpRequest.RequestType.PUT;
            BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(requestType);
            String path = "members/" + accountNumber + "/verify";
            request.setUrl(BaseCcmdHttpRequest.buildUrl(path).toString());
            request.setAuthType("memberAuthType");
            applyRequestParams(request, params);
            String response = client.execute(request);

            apiResponse = new ApiResponse(response);
        }
        return apiResponse;
    }

	/**
	 * VALIDATEEMAIL: works like verifyPhone but resolves EmailInput into members/mail/. A response
	 * with a status key is marked SUCCESS.
	 */
	public ApiResponse verifyEmail(JsonData formData, JsonData params) {
        HttpClient client = HttpClient.getInstance();
        BaseCcmdHttpRequest.RequestType requestType = BaseCcmdHttpRequest.RequestType.GET;
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(requestType);
        request.setAuthType("apiAuthType");
        JsonData urlParamData = new JsonData();
        urlParamData.putData("formData", formData);
        String path = ContentStringUtils.resolveTemplate("members/mail/|~ Local.formData.EmailInput ~|", urlParamData);
        request.setUrl(BaseCcmdHttpRequest.buildEscapedUrl(path).toString());
        applyRequestParams(request, params);
        String response = client.execute(request);
        ApiResponse apiResponse = new ApiResponse(response);
        if (apiResponse.hasKey("status")) {
            apiResponse.putString("responseCode", "SUCCESS");
        }
        return apiResponse;
    }

    /**
     * VALIDATEREWARDCODE: unlike verifyPhone, this adds formData to params itself, changing the
     * caller's object. ValidCode true marks SUCCESS.
     */
    public ApiResponse validatePromoCode(JsonData formData, JsonData params) {
        HttpClient client = HttpClient.getInstance();
        BaseCcmdHttpRequest.RequestType requestType = BaseCcmdHttpRequest.RequestType.GET;
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(requestType);
        JsonData urlParamData = params;
        urlParamData.putData("formData", formData);
        String path = ContentStringUtils.resolveTemplate("promocodevalidation/programid/NA/promotionCode/|~ Local.formData.RewardCodeInput ~|", urlParamData);
        request.setUrl(BaseCcmdHttpRequest.buildEscapedUrl(path).toString());
        request.setAuthType("apiAuthType");
        applyRequestParams(request, params);
        String response = client.execute(request);
        ApiResponse apiResponse = new ApiResponse(response);
        if (apiResponse.hasKey("ValidCode") && apiResponse.getBoolean("ValidCode")) {
            apiResponse.putString("responseCode", "SUCCESS");
        }
        return apiResponse;
    }

    /**
     * GETCATEGORIES, and also the first page of loadOffers, which then attaches offers to each
     * category returned here.
     */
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
}
