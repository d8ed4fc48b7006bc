package app.member;

import android.location.Location;
import android.text.TextUtils;
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest;
import com.quaridor.ccmd.data.Distance;
import com.quaridor.ccmd.data.GeoBounds;
import com.quaridor.ccmd.data.tools.AppDataLoader;
import com.quaridor.ccmd.data.tools.ContentStringUtils;
import com.google.android.gms.maps.model.LatLngBounds;
import java.util.HashMap;
import java.util.Map;

import app.crypto.AppLog;

import app.data.ApiResponse;
import app.data.ConfigManager;
import app.data.DataStore;
import app.data.JsonData;
import network.HttpClient;

/**
 * Builds offer, retailer, card and personal-price requests against the API and wraps each raw
 * response in an ApiResponse.
 */
public class MemberService
{
	public static final Map accountFields = new HashMap();
	public static final Map accountParamMap = new HashMap();
	public static final Map cardParamMap = new HashMap();
	public static final Map changePasswordKeys = new HashMap();
	private boolean initialized = false;

	/**
	 * Returns null without any network call when accountNumber is null or empty, so callers must
	 * handle null.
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

	

	public ApiResponse fetchNearbyOffers(String categoryID, JsonData params) {
        Location currentLocation = new Location("ccmdCustom");
        String accountNumber="";
        LatLngBounds latLongBoundary = null;
        String pageNumber = "";
        String pageSize = "";

        JsonData userData = DataStore.getInstance().getData("UserData");
        // A missing or empty UserData returns null before any request is built.
        if( userData == null || userData.isEmpty() ) {
            return null;
        }

        // PageSize is read only when PageNumber is present; otherwise both stay empty strings when
        // passed to addPagingParams.
        if (params.hasKey("PageNumber")) {
            pageNumber = params.getStringOrEmpty("PageNumber");
            pageSize   = params.getStringOrEmpty("PageSize");
        }

        // A visible map region, when supplied, takes precedence over the configured mapRadius when
        // building the search bounds.
        if (params.hasKey("latlongBoundForVisibleRegion")) {
            latLongBoundary = AppDataLoader.helper.parseLatLngBounds(params.getStringOrEmpty("latlongBoundForVisibleRegion"));
        }

        accountNumber = userData.getStringOrEmpty("accountNumber");
        JsonData cl = DataStore.getInstance().getData("CurrentLocation");
        // Without a stored CurrentLocation no bounds can be derived, so null is returned.
        if( cl == null ) {
            return null;
        }

        // parseDouble throws NumberFormatException for a non-numeric value, and nothing here
        // catches it, so the stored location must hold numbers.
        currentLocation.setLatitude(Double.parseDouble(cl.getStringOrEmpty("latitude")));
        currentLocation.setLongitude(Double.parseDouble(cl.getStringOrEmpty("longitude")));
        
        GeoBounds searchBounds;
        if (latLongBoundary != null) {
        	searchBounds = GeoBounds.createFromBounds(currentLocation, latLongBoundary);
        } else {
	        // mapRadius is read as kilometres; a non-numeric config value throws here.
	        Distance radius = new Distance(Distance.DistanceUnit.KM, Double.parseDouble(ConfigManager.getConfigValue("mapRadius")));
	        searchBounds = GeoBounds.createAround(currentLocation, radius);
        }

        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
        request.setUrl(BaseCcmdHttpRequest.buildApiUrl("offers").toString());
        request.addParam("accountNumber", accountNumber);

        applyLocationParams(cl, searchBounds, request);

        request.addParam("rewardsInProgress","Y");

        if (categoryID != null && !categoryID.isEmpty()) {
            request.addParam("categoryIds", categoryID);
        }

        addPagingParams(pageNumber, pageSize, request);
        request.setAuthType("apiAuthType");
        applyRequestParams(request, params);
        String response = HttpClient.getInstance().execute(request);
        AppLog.debug("paginationDebuging"," Offers by Cat PageNumbe :"+pageNumber);
        AppLog.debug("paginationDebuging"," Offers by Cat response :"+response);
        return new ApiResponse(response);
	}
	

    public ApiResponse fetchRetailerOffers(JsonData params, String pageNumber, String pageSize) {
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
        request.setUrl(BaseCcmdHttpRequest.buildApiUrl("retailer/offers").toString());
        // The account number comes from template substitution, and there is no empty check here,
        // unlike fetchOffers.
        String accountNumber = ContentStringUtils.substitute( "|~ UserData.accountNumber ~|" );
        request.addParam("accountNumber", accountNumber);
        addPagingParams(pageNumber, pageSize, request);
        request.setAuthType("apiAuthType");
        applyRequestParams(request, params);
        String response = HttpClient.getInstance().execute(request);
        return new ApiResponse(response);
    }

    public ApiResponse fetchOfferDetails(JsonData params) {
        DataStore.getInstance().put("OfferDetailsData", null, "no");
        // offerId is taken from params under Local.pathParams and becomes part of the URL path.
        String requestPath = ContentStringUtils.substituteWithParams("offers/|~ Local.pathParams.offerId ~|", params);
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
        request.setUrl(BaseCcmdHttpRequest.buildApiUrl(requestPath).toString());
        request.setAuthType("apiAuthType");
        applyRequestParams(request, params);
        ApiResponse response = new ApiResponse(HttpClient.getInstance().execute(request));
        AppLog.debug("frictionDebugging*** ","offerdetails request "+request.getRequestDetails());
        AppLog.debug("frictionDebugging*** ","offerdetails response "+response.toString());
        return response;
    }

	public ApiResponse fetchCardConfig(JsonData params) {
		BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
		request.putHeader("Content-Type", "application/json");
		// The card config request carries no auth type, only a JSON content type.
		request.setAuthType(null);
		request.setUrl(BaseCcmdHttpRequest.buildCardApiUrl("card/config").toString());		
		// A null params is replaced with an empty JsonData before being passed to
		// applyRequestParams.
		if(params == null)
			params = new JsonData();
		applyRequestParams(request, params);
		String response = HttpClient.getInstance().execute(request);
		return new ApiResponse(response);
	}
	
	public ApiResponse fetchPaymentCardTerms(JsonData params) {
		BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
		request.setUrl(BaseCcmdHttpRequest.buildCardApiUrl("paymentcard/terms").toString());	
		request.setAuthType("apiAuthType");
		applyRequestParams(request, params);
		String response = HttpClient.getInstance().execute(request);
		// The response passes through applyRetailerTerms before it is returned.
		return applyRetailerTerms(new ApiResponse(response));
	}
	public ApiResponse fetchPersonalPrices(JsonData params) {
		
		JsonData userData = DataStore.getInstance().getData("UserData");
		if( userData == null || userData.isEmpty() ) {
			return null;
		}
		
		BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
		String requestPath = ContentStringUtils.substituteWithParams("members/|~ UserData.accountNumber ~|/personalprice", params);
		request.setUrl(BaseCcmdHttpRequest.buildApiUrl(requestPath).toString());
		request.setAuthType("memberAuthType");
		Location currentLocation = new Location("ccmdCustom");
        JsonData cl = DataStore.getInstance().getData("CurrentLocation");
        // The request is already built, but it is discarded unsent when there is no location.
        if( cl == null ) {
            return null;
        }
        currentLocation.setLatitude(Double.parseDouble(cl.getStringOrEmpty("latitude")));
        currentLocation.setLongitude(Double.parseDouble(cl.getStringOrEmpty("longitude")));
        // Unlike fetchNearbyOffers, this always uses the configured radius and never a visible
        // region.
        Distance radius = new Distance(Distance.DistanceUnit.KM, Double.parseDouble(ConfigManager.getConfigValue("mapRadius")));
        GeoBounds searchBounds = GeoBounds.createAround(currentLocation, radius);
        
		request.addParam("minLatitude", String.valueOf(searchBounds.getMinLatitude()));
		request.addParam("maxLatitude", String.valueOf(searchBounds.getMaxLatitude()));
		request.addParam("minLongitude",String.valueOf(searchBounds.getMinLongitude()));
		request.addParam("maxLongitude",String.valueOf(searchBounds.getMaxLongitude()));
		// The raw coordinates are sent alongside the derived bounds.
		request.addParam("latitude",cl.getStringOrEmpty("latitude"));
		request.addParam("longitude",cl.getStringOrEmpty("longitude"));
		
		applyRequestParams(request, params);
		String httpResponse = HttpClient.getInstance().execute(request);
		return new ApiResponse(httpResponse);
	}
	
	public ApiResponse fetchRetailerProgram(JsonData params) {
		// The program segment is fixed as NA; only retailerId is substituted from params.
		String path = "retailer/programid/NA/retailerid/" + "|~ Local.actionsData.pathParams.retailerId ~|";
        path = ContentStringUtils.substituteWithParams(path, params);
		BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
        request.setUrl(BaseCcmdHttpRequest.buildRetailerApiUrl(path).toString());
        request.setAuthType("apiAuthType");
        applyRequestParams(request, params);
        ApiResponse response = new ApiResponse(HttpClient.getInstance().execute(request));
        // Only the presence of retailerId sets responseCode to SUCCESS; otherwise responseCode is
        // left as the server returned it.
        if(response.hasKey("retailerId"))
        	response.putString("responseCode", "SUCCESS");
        
        return response;
	}
	
}
