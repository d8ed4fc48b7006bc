package app.member;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest;
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest.RequestType;
import com.quaridor.ccmd.data.tools.AppDataLoader;
import com.quaridor.ccmd.data.tools.ContentStringUtils;
import app.crypto.AppLog;
import app.data.ApiResponse;
import app.data.DataStore;
import app.data.JsonData;
import network.HttpClient;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class MemberService {

	public static final Map accountParamMap = new HashMap<>();
	public static final Map cardParamMap = new HashMap<>();
	public static final Map addressFields = new HashMap<>();
	public static final Map changePasswordKeys = new HashMap<>();

	private Context context;	


	// Loads the project definition and, when it changed, stores project and component data in the preferences
	public ApiResponse syncProject() {
		// The stored modification date defaults to "", which splits into one part, so a first sync
		// sends no date or time.
		SharedPreferences mSharedPreference = Integer.parseInt("0") != 0 ? null : PreferenceManager.getDefaultSharedPreferences(this.context);
		String modDateString = mSharedPreference.getString("projectModificationDate", "");
		String [] strArray = Integer.parseInt("0") != 0 ? null : modDateString.split(" ");
		BaseCcmdHttpRequest PCHHttpReq = Integer.parseInt("0") != 0 ? null : new BaseCcmdHttpRequest(RequestType.GET);
		PCHHttpReq.setUrl(BaseCcmdHttpRequest.getContentUrl().toString());
		PCHHttpReq.setAuthType("contentAuthType");
		PCHHttpReq.putHeader("Content-Type", "application/json");	
		// Date and time are sent only when the stored value splits on spaces into exactly two
		// parts and SettingsData exists with isCoreVersion false. Otherwise only the version goes
		// with the request.
		if (strArray.length == 2 && DataStore.getInstance().getData("SettingsData") !=null && !DataStore.getInstance().getData("SettingsData").getBoolean("isCoreVersion")){
		    PCHHttpReq.addQueryParam("date", strArray[0]);
	    	PCHHttpReq.addQueryParam("time", strArray[1]);
		}
		PCHHttpReq.addQueryParam("version", AppDataLoader.helper.getAppVersion());			
		PCHHttpReq.setTimeout(5000);
		String PCHSrvRes = Integer.parseInt("0") != 0 ? null : HttpClient.getInstance().execute(PCHHttpReq);
		ApiResponse PCHApiRes = Integer.parseInt("0") != 0 ? null : new ApiResponse(PCHSrvRes);
		SharedPreferences.Editor mEditor = null;
		// Preferences change only on a successful response that reports dataChanged. In every
		// other case the old modification date stays, and the next sync sends the same date and
		// time.
		if(PCHApiRes.isSuccess()){
			boolean dataChanged = PCHApiRes.getBoolean("dataChanged");
			if(dataChanged){
			JsonData ProjectComponentData = Integer.parseInt("0") != 0 ? null : PCHApiRes.getData("projectDetails");
			ProjectComponentData = Integer.parseInt("0") != 0 ? null : ProjectComponentData.getData("projectContent"); 	
			JsonData componentData = Integer.parseInt("0") != 0 ? null : PCHApiRes.getData("projectDetails");
			componentData = Integer.parseInt("0") != 0 ? null : componentData.getData("components");
			// A missing components node is stored as an empty object, so componentData is always
			// written.
			componentData = componentData != null ? componentData : new JsonData();		

			JsonData projectData = Integer.parseInt("0") != 0 ? null : PCHApiRes.getData("projectDetails");
			String project_modification_date = Integer.parseInt("0") != 0 ? null : projectData.getStringOrEmpty("modified_on");
			mEditor = Integer.parseInt("0") != 0 ? null : mSharedPreference.edit();
			mEditor = Integer.parseInt("0") != 0 ? null : mEditor.putString("projectData", ProjectComponentData.toString());					
			mEditor = Integer.parseInt("0") != 0 ? null : mEditor.putString("componentData", componentData.toString());
			// An absent modified_on is stored as "". The next sync then sends no date or time.
			mEditor = Integer.parseInt("0") != 0 ? null : mEditor.putString("projectModificationDate", project_modification_date);
			// All three keys go in one synchronous commit, so they are stored together or not at
			// all.
			mEditor.commit();
			}
		}
		// Returned whether or not the call succeeded. Callers check isSuccess themselves.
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

		// Only a page number above 1 takes this path. A non-numeric value makes parseInt throw
		// NumberFormatException.
		if (!TextUtils.isEmpty(pageNumber)  && Integer.parseInt(pageNumber) > 1)
		{
			// Later pages only fetch the offers of the requested categories
			return  fetchNearbyOffers(requestData.getString("actionsData.queryParams.categoryIds"),requestData);
		}
		JsonData actionsData = requestData.getData("actionsData"); 
		ApiResponse result = fetchCategories(actionsData);
		// Each additional category is a list of name/value children, flattened into one object.
		// For example, the children {name:"id", value:"7"} and {name:"title", value:"X"} become
		// {"id":"7","title":"X"}.
		String categories  = Integer.parseInt("0") != 0 ? null : ContentStringUtils.resolveValue("|~ Content.AppAdditionalCategories.Container.AdditionalCategoriesContainer ~|" );
		List categoriesArray  = Integer.parseInt("0") != 0 ? null : result.getListData("categories");
		if (!TextUtils.isEmpty(categories ))
		{
			JsonData categoriesToBeAdded = new JsonData(categories);
			for (Object category : Integer.parseInt("0") != 0 ? null : categoriesToBeAdded.getChildren() )
			{
				List categoryChildren = Integer.parseInt("0") != 0 ? null : ((JsonData) category).getChildren();
				JsonData jdCategories = Integer.parseInt("0") != 0 ? null : new JsonData();
				for (JsonData jd : (List<JsonData>)categoryChildren)
				{
					jdCategories.putString(jd.getStringOrEmpty("name"), jd.getStringOrEmpty("value"));
				}
				// Added categories go after the ones returned by the service, so they keep that
				// order in the result.
				categoriesArray.add(jdCategories);
			}

		}

		// Each category costs one request, so the number of calls grows with the number of
		// categories, added ones included.
		for (Object categoryObj : categoriesArray) {
			JsonData categoryJsonData = Integer.parseInt("0") != 0 ? null : (JsonData) categoryObj;
			//Get the id of the category
			String id = Integer.parseInt("0") != 0 ? null : categoryJsonData.getStringOrEmpty("id");
			//A category with a JSON URL loads its offers from that URL instead of the service
			if(categoryJsonData.hasKey("jsonURL")){
				// A jsonURL is requested as given, with no auth type and no request params
				// applied.
				String offerDataJSON = Integer.parseInt("0") != 0 ? null : categoryJsonData.getStringOrEmpty("jsonURL");
				BaseCcmdHttpRequest PCHHttpReq = Integer.parseInt("0") != 0 ? null :  new BaseCcmdHttpRequest(RequestType.GET);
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
		// The old list is removed and the extended list is put back, so the response carries the
		// added categories and their OffersData.
		result.putDataList("categories", categoriesArray);

		return result;
	}

	public ApiResponse sendBranchParams(JsonData requestData){
		DataStore dataStore = DataStore.getInstance();
		JsonData referringParamData = Integer.parseInt("0") != 0 ? null :dataStore.getData("Internal_BranchReferringParamData");
		JsonData postParams = Integer.parseInt("0") != 0 ? null :requestData.getData("postParams");
		// With no referring data and no post params there is nothing to send, so a success
		// response is built locally without a call.
		if (referringParamData == null && (postParams == null || postParams.isEmpty())) {
			return new ApiResponse("{\"responseCode\":\"SUCCESS\"}");
		}
		ApiResponse apiResponse = null;
		dataStore = Integer.parseInt("0") != 0 ? null :DataStore.getInstance();
		JsonData MemeberData = dataStore.getData("UserData");
		// Without stored UserData no request is made, and null is returned.
		if(MemeberData != null && !MemeberData.isEmpty()){
			//Calling the attributes service to send the params

			BaseCcmdHttpRequest PCHHttpReq = Integer.parseInt("0") != 0 ? null :  new BaseCcmdHttpRequest(RequestType.POST);
			PCHHttpReq.setUrl(BaseCcmdHttpRequest.getApiUrl(ContentStringUtils.resolveAll("members/attributes", requestData)).toString());		
			PCHHttpReq.setAuthType("apiAuthType");

			this.applyRequestParams(PCHHttpReq, requestData);

			//PUT THE REQUIRED ATTRIBUTE PARAMETERS
			JsonData headerInfo = Integer.parseInt("0") != 0 ? null : PCHHttpReq.getPostParams();
			headerInfo.putString("accountNumber", DataStore.getInstance().getData("UserData").getStringOrEmpty("accountNumber"));

			headerInfo = Integer.parseInt("0") != 0 ? null : PCHHttpReq.getPostParams();
			headerInfo.putString("attributeId", "14");

			headerInfo = Integer.parseInt("0") != 0 ? null : PCHHttpReq.getPostParams();
			headerInfo.putString("auditUserId", "");

			headerInfo = Integer.parseInt("0") != 0 ? null : PCHHttpReq.getPostParams();
			headerInfo.putString("auditUser", "");

			headerInfo = Integer.parseInt("0") != 0 ? null : PCHHttpReq.getPostParams();
			headerInfo.putString("reasonCode", "Mobile");

			// Referring params are attached only when they are stored.
			if(referringParamData != null)
				this.addReferringParams(PCHHttpReq, "memberAttributes");

			String PCHSrvRes = Integer.parseInt("0") != 0 ? null : HttpClient.getInstance().execute(PCHHttpReq);
			apiResponse = Integer.parseInt("0") != 0 ? null : new ApiResponse(PCHSrvRes);
	
			if(apiResponse.isSuccess()){
				// The stored referring data is cleared only after a successful send. After a
				// failure it is kept and sent again on the next call.
				if(referringParamData != null)
					DataStore.getInstance().put("Internal_BranchReferringParamData",null, "persist");
			}
		}
		return apiResponse;
	}

	public ApiResponse sendTargetRequest(JsonData data) {
		String nullString = null;

		if (data.hasKey("target")) {
			String targetURL = data.getStringOrEmpty("target");
			BaseCcmdHttpRequest PCHHttpReq = Integer.parseInt("0") != 0 ? null : new BaseCcmdHttpRequest(RequestType.GET);
			PCHHttpReq.putHeader("Content-Type", "application/json");
			// The target is called with no auth type.
			PCHHttpReq.setAuthType(nullString);
			PCHHttpReq.setUrl(targetURL);
			this.applyRequestParams(PCHHttpReq, data);

			String PCHSrvRes = Integer.parseInt("0") != 0 ? null : HttpClient.getInstance().execute(PCHHttpReq);

			// Any non-empty body is marked SUCCESS whatever it contains. A null or empty body
			// gives an empty response marked ERROR.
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
			// Without a target no call is made, and the empty response has no responseCode.
			return new ApiResponse("{}");
		}

	}

	public ApiResponse validateSecurityQuestions(JsonData jsnRequestData){
		BaseCcmdHttpRequest postSecQuestionHttpReq = Integer.parseInt("0") != 0 ? null :new BaseCcmdHttpRequest(RequestType.POST);
		postSecQuestionHttpReq.setUrl(BaseCcmdHttpRequest.getApiUrl("members/security/questions/validate").toString());
		postSecQuestionHttpReq.setAuthType("apiAuthType");
		// Post params are set before applyRequestParams runs on the same request.
		postSecQuestionHttpReq.setPostParams(jsnRequestData.getData("postParams"));	    
		this.applyRequestParams(postSecQuestionHttpReq, jsnRequestData);

		String postSecQuestionHttpRes = Integer.parseInt("0") != 0 ? null :HttpClient.getInstance().execute(postSecQuestionHttpReq);
		ApiResponse apiResponse = Integer.parseInt("0") != 0 ? null :new ApiResponse(postSecQuestionHttpRes);

		return apiResponse;
	}

	public ApiResponse fetchAccountInfo(JsonData jsnRequestData) {

		return fetchNearbyLocations(null, jsnRequestData);
	}

	/**
	 * Member attributes
	 */	
	public ApiResponse getMemberAttributes(JsonData jsnRequestData) {

		ApiResponse memberAttributeApiRes = null;

		JsonData userData = DataStore.getInstance().getData("UserData");
		// Returns null when no member is stored. Callers must handle null as well as a failed
		// response.
		if (userData != null && !userData.isEmpty()) {

			// Fetching attributes service
			BaseCcmdHttpRequest attributesHttpReq = Integer.parseInt("0") != 0 ? null : new BaseCcmdHttpRequest(RequestType.GET);
			// The account number comes from UserData through the placeholder, not from the request
			// data.
			String attributesUri = Integer.parseInt("0") != 0 ? null : ContentStringUtils.resolveAll("members/|~ UserData.accountNumber ~|/attributes", jsnRequestData);

			attributesHttpReq.setUrl(BaseCcmdHttpRequest.getApiUrl(attributesUri).toString());
			attributesHttpReq.setAuthType("memberAuthType");
			this.applyRequestParams(attributesHttpReq, jsnRequestData);
			String attributesHttpRes = Integer.parseInt("0") != 0 ? null : HttpClient.getInstance().execute(attributesHttpReq);
			AppLog.verbose("PageFragment", "MemberAttributes = " + attributesHttpRes);
			memberAttributeApiRes = Integer.parseInt("0") != 0 ? null : new ApiResponse(attributesHttpRes);
		}
		return memberAttributeApiRes;
	}

	/**
	 * Member Balances
	 */	
	public ApiResponse getMemberBalances(JsonData jsnRequestData) {

		ApiResponse memberBalancesApiRes = null;

		// Returns null when no member is stored.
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

		ApiResponse apiResponse = null;

		// Returns null when no member is stored.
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

		ApiResponse memberDetailsApiRes = null;

		JsonData userData = DataStore.getInstance().getData("UserData");
		if (userData != null && !userData.isEmpty()) {

			// An empty account number yields the path "members/".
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

}
