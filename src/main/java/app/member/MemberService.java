package app.member;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest;
import com.quaridor.ccmd.data.Distance;
import com.quaridor.ccmd.data.GeoBounds;
import com.quaridor.ccmd.data.tools.ContentStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.ApiResponse;
import app.data.ConfigManager;
import app.data.DataStore;
import app.data.JsonData;
import cache.CacheManager;
import network.HttpClient;

public class MemberService
{
    private static final String logTag = MemberService.class.getSimpleName();

    public  static final Map           accountFields         = new HashMap();
    public  static final Map           accountParamMap       = new HashMap();
    public  static final Map           addressFields         = new HashMap();
    public  static final Map           addressFieldNames     = new HashMap();
    public  static final Map           cardFields            = new HashMap();
    public  static final Map           cardParamMap          = new HashMap();
    public  static final Map           extraFieldMap         = new HashMap();
    public  static final Map           changePasswordKeys    = new HashMap();

    private              Context         context;


    private              boolean         initialized           = false;

    /**
     * The only constructor is private, so no instance can be made outside this class.
     */
    private MemberService()
    {
    }

    /**
     * Returns null when no user is stored. The account number in the path comes from UserData
     * through the template, and the URL is built with buildAlternateUrl, not buildUrl.
     */
    private ApiResponse unlinkPaymentCard(JsonData param)
    {
        ApiResponse unlinkpayment = null;
        JsonData currentUser = DataStore.getInstance().getData("UserData");
        if (currentUser != null && !currentUser.isEmpty()) {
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
     * Returns null when no user is stored. When a current location exists, it limits results to a
     * box around that location.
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
            // With no stored location, the request carries no bounds or coordinates and the server
            // gets only the flags below.
            if (currentLocationData != null)
            {
                // Double.parseDouble throws NumberFormatException when a stored value is not a
                // number, so CurrentLocation, once present, must hold numeric latitude and
                // longitude.
                double currentLatitude = Double.parseDouble(currentLocationData.getStringOrEmpty("latitude"));
                double currentLongitude = Double.parseDouble(currentLocationData.getStringOrEmpty("longitude"));
                location.setLatitude(currentLatitude);
                location.setLongitude(currentLongitude);

                // Limit the search to a box of the configured map radius around the current location
                double mapRadius = Double.parseDouble(ConfigManager.getConfigValue("mapRadius"));
                // The radius is read as kilometres. A non-numeric "mapRadius" config value throws
                // here, before any request is sent.
                GeoBounds bounds = GeoBounds.createAround(location, new Distance(Distance.DistanceUnit.KM, mapRadius));
                rewardsInProgressRequest.addParam("minLatitude", String.valueOf(bounds.getMinLatitude()));
                rewardsInProgressRequest.addParam("maxLatitude", String.valueOf(bounds.getMaxLatitude()));
                rewardsInProgressRequest.addParam("minLongitude", String.valueOf(bounds.getMinLongitude()));
                rewardsInProgressRequest.addParam("maxLongitude", String.valueOf(bounds.getMaxLongitude()));
                rewardsInProgressRequest.addParam("latitude", currentLocationData.getStringOrEmpty("latitude"));
                rewardsInProgressRequest.addParam("longitude", currentLocationData.getStringOrEmpty("longitude"));
            }

            // The same endpoint serves fetchRewardsStatus; only earnFlag (Y here, N there) and the
            // location bounds differ.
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
     * The account number goes in the request body, not the path, and this call uses apiAuthType
     * rather than the member auth the other calls use.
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
        unlinkCard.setBody(data);
        applyRequestParams(unlinkCard, param);
		String response = null;
        response = HttpClient.getInstance().execute(unlinkCard);
        unlinkCardsReward = new ApiResponse(response);


        return unlinkCardsReward;
    }

    /**
     * Posts to the path given in param "url". The template is resolved with no extra data, and
     * there is no stored-user check, so a reply is always returned.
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

    private ApiResponse requestPath(String url, JsonData searchkey)
    {
        return fetchNearbyLocations(url, searchkey);
    }

    /**
     * Posts to the member's cards for the retailer set by "participantUDK". Returns null when no
     * user is stored and the raw reply when the call fails.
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
            retailerId = ConfigManager.getConfigValue("participantUDK");
            BaseCcmdHttpRequest retailerCardRequest = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.POST);
            retailerCardRequest.setUrl(BaseCcmdHttpRequest.buildUrl("members/" + cardNumber + "/retailers/" + retailerId + "/cards").toString());
            retailerCardRequest.setAuthType("memberAuthType");
            applyRequestParams(retailerCardRequest, param);
            String response = HttpClient.getInstance().execute(retailerCardRequest);

            cardsRsp = new ApiResponse(response);


            if (cardsRsp != null && cardsRsp.isSuccess()) {
                List retailerCard = cardsRsp.getDataList("retailerCards");
                retailerSize = retailerCard.size();
                // Only the first card in the reply is kept. The mutated UserData is written back
                // to the "secure" store so the card number is saved along with it.
                if (retailerSize > 0)
                {
                    // Keep the first retailer card number with the stored user data
                    JsonData retailerCardJson = (JsonData) retailerCard.get(0);
                    currentUser.putString("cardNumber", retailerCardJson.getStringOrEmpty("cardNumber"));
                    DataStore.getInstance().put("UserData", currentUser, "secure");

                }
            }
        }

        return cardsRsp;
    }

    /**
     * Returns null when no user is stored. The account number is put into the path as stored,
     * without encoding.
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
     * Returns null when no user is stored. On success it replaces retailerCards with loyaltyCards,
     * paymentCards, frCards and achCards.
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

                // Card type is tested before retailer id, so a payment or ACH card from retailer
                // "10001" lands in paymentCards or achCards, not frCards. Type matching ignores
                // case.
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
                    lList.add(jsonCard);
                }
            }
            // The unsplit list is removed from the response, so callers see only the four split
            // lists. The cache below still receives every card in one list.
            cReply.remove("retailerCards");

            cReply.putDataList("loyaltyCards", lList);
            cReply.putDataList("paymentCards", pList);
            cReply.putDataList("frCards", frList);
            cReply.putDataList("achCards", aList);

            JsonData user = null;
            user = new JsonData();
            user.putDataList("cards", resultCardsList);
            // Caches every retailer card from a successful reply, wrapped under "cards", whatever
            // its type.
            CacheManager.saveCards(user);

        }

        return cReply;
    }

    /**
     * Same as postUrl but with GET.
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
     * Asks the rewardsInProgress endpoint with earnFlag N and no location limits. Returns null
     * when no user is stored.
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
}
