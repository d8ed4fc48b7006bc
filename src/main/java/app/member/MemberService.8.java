package app.member;

import android.os.Bundle;
import android.text.TextUtils;
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest;
import com.quaridor.ccmd.data.tools.ContentStringUtils;
import com.melvero.common.data.DataLoadHelperInterface;
import app.data.ApiLoader;
import app.data.ApiResponse;
import app.data.DataStore;
import app.data.JsonData;
import app.data.OfferDataProcessor;
import network.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

// One section of the MemberService class: the shared key maps, the singleton holder,
// and the methods that apply retailer terms, load retailer details, place a card order
// and dispatch a named action to its request. The request methods called here are
// declared in the other sections of the class.
public class MemberService {

    private static final String logTag = MemberService.class.getSimpleName();

    public static final Map accountParamMap = new HashMap<>();
    public static final Map addressFields = new HashMap<>();
    public static final Map cardParamMap = new HashMap<>();
    public static final Map cardFields = new HashMap<>();
    public static final Map paramKeyMap = new HashMap<>();

    private boolean initialized = false;

    // Singleton holder
    private abstract static class InstanceHolder {
        public static final MemberService INSTANCE = new MemberService();
    }

    public ApiResponse applyRetailerTerms(ApiResponse apiResponse) {

        List<JsonData> jsonDataList = null;
        JsonData jsonData = null;

        // Assumes SettingsData is already in the store, since its paymentRetailers entry is read
        // directly.
        jsonData = DataStore.getInstance().getData("SettingsData");


        JsonData paymentRetailers = jsonData.getData("paymentRetailers");


        if (apiResponse.hasKey("terms"))
            jsonDataList = apiResponse.getDataList("terms");

        if (jsonDataList != null && jsonDataList.size() > 0) {
            for (int i = 0; i < jsonDataList.size(); i++) {
                String retailerId = jsonDataList.get(i).getStringOrEmpty("retailerId");

                // A retailer listed in paymentRetailers is stored under its mapped name, and any
                // other retailer under its own id. A repeated key overwrites the earlier term.
                if (paymentRetailers != null && paymentRetailers.hasKey(retailerId))
                    apiResponse.putData(paymentRetailers.getStringOrEmpty(retailerId), jsonDataList.get(i));
                else
                    apiResponse.putData(retailerId, jsonDataList.get(i));
            }

            // "terms" is removed only when it held at least one entry. An empty list stays in the
            // response.
            apiResponse.remove("terms");
        }

        return apiResponse;
    }

    public void loadRetailerDetails(List<JsonData> retailerData, DataLoadHelperInterface dih) throws JSONException {

        String actionName = "GETRETAILERDETAILS";

        Object route = ApiLoader.Companion.getInstance().findApi(actionName);

        JsonData actionData = new JsonData(String.valueOf(route));

        // The cache key and cache type come from the route registered for GETRETAILERDETAILS.
        String key = actionData.getStringOrEmpty("dataManagerKey");
        String cachedType = actionData.getStringOrEmpty("cacheType");

        JsonData actionsData = new JsonData();
        JsonData paramData = new JsonData();

        Bundle cachedResponse = new Bundle();


        if (retailerData != null && retailerData.size() > 0) {

            JsonData retailersList = new JsonData();
            // The same actionsData and paramData objects are reused on every pass. Only pathParams
            // is replaced, so each call sees just the current retailerId.
            for (int i = 0; i < retailerData.size(); i++) {

                String retailerId = retailerData.get(i).getStringOrEmpty("retailerId");

                JsonData pathParams = new JsonData();
                pathParams.putString("retailerId", retailerId);

                actionsData.putData("pathParams", pathParams);

                paramData.putData("actionsData", actionsData);
                paramData.putString("actionName", actionName);

                // This re-enters execute with GETRETAILERDETAILS, one request per retailer, run
                // one after another.
                ApiResponse res = MemberService.getInstance().execute(paramData, dih);

                // successful responses are kept, keyed by retailer id
                if (res != null && res.isSuccess()) {
                    retailersList.putData(retailerId, res);
                }
            }

            // The cache is written once the list is non-empty, even if every request failed. In
            // that case an empty map is stored. A null or empty list writes nothing.
            DataStore.getInstance().put(key, retailersList, cachedType);
        }


    }

    public ApiResponse orderFrCard(JsonData orderData, JsonData jsonData) {


        // Form fields are renamed through addressFields to form the request body.
        JsonData postParams = orderData.mapKeys(addressFields);

        BaseCcmdHttpRequest req = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.PUT);

        req.setUrl(BaseCcmdHttpRequest.buildEndpointUrl("cardfulfillment").toString());
        req.setAuthType("apiAuthType");
        addReferringParams(req, "partnerAttributes");


        // A caller may pass null here. A fresh object still carries postParams into
        // applyRequestParams.
        if (jsonData == null)
            jsonData = new JsonData();


        JsonData userData = DataStore.getInstance().getData("UserData");

        if (userData != null && !userData.isEmpty()) {

            String accountNumber = userData.getStringOrEmpty("accountNumber");

            // These fixed values are put after the address mapping. They replace any mapped field
            // with the same name.
            postParams.putString("programId", "NA");
            postParams.putString("accountNumber", accountNumber);
            postParams.putString("cardQuantity", "1");
            postParams.putString("addressType", "Shipping");

            // postParams goes into the request options before applyRequestParams, so it is part of
            // what that step sees.
            jsonData.putData("postParams", postParams);
            req.setBody(postParams);

            applyRequestParams(req, jsonData);

            String responseString = HttpClient.getInstance().execute(req);

            ApiResponse apiResponse = new ApiResponse(responseString);

            // The status text is compared case-insensitively. Any other status is returned
            // unchanged, without responseCode SUCCESS.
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
            // With no stored user there is no account number, so no request is sent and null is
            // returned.
            return null;
        }
    }

    // Dispatches a named action to the matching request.

    public ApiResponse execute(JsonData jsonData,
                               DataLoadHelperInterface dih) throws JSONException {

        String actionName;
        String startIndex = "";
        String endIndex = "";

        if (jsonData.hasKey("actionName")) {
            actionName = jsonData.getStringOrEmpty("actionName");
        } else {
            actionName = "";
        }

        // A missing or empty action name gives an empty response, and no request is made.
        if (TextUtils.isEmpty(actionName)) {
            return new ApiResponse("");
        }

        // Paging is read only when PageNumber is present. PageSize then defaults to an empty
        // string if absent.
        if (jsonData.hasKey("PageNumber")) {
            startIndex = jsonData.getStringOrEmpty("PageNumber");
            endIndex = jsonData.getStringOrEmpty("PageSize");
        }

        JsonData successHandling = jsonData.getData("successHandling");
        JsonData errorHandling = jsonData.getData("errorHandling");

        // Placeholders are resolved across the whole request text against the request itself. The
        // handling blocks are then put back from the unresolved original, so any placeholders
        // inside them are left for later.
        JsonData fullJson = new JsonData(ContentStringUtils.resolveAll(jsonData.toString(), jsonData));
        if (successHandling != null) {
            fullJson.putData("successHandling", successHandling);
        }
        if (errorHandling != null) {
            fullJson.putData("errorHandling", errorHandling);
        }

        // The three parameter blocks are always present after this point, so the cases below can
        // add defaults without null checks.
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

        switch (actionName) {

            // Account

            case "SUBMITMEMBERIDSTATUS":
                // Form data is always read from the raw request, so it is not
                // placeholder-resolved.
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

                // Defaults to the stored email address only when the caller gave no userId.
                if (!queryParams.hasKey("userId"))
                    queryParams.putString("userId", DataStore.getInstance().getString("UserData.emailAddress"));

                response = fetchSecurityQuestions(fullJson);
                break;
            case "VALIDATESECURITYANSWERS":

                JsonData mdetails = jsonData.getData("formData");

                if (!postParams.hasKey("userId"))
                    postParams.putString("userId", DataStore.getInstance().getString("UserData.emailAddress"));

                JsonData responseData2 = new JsonData();

                // Only the first stored security question is answered. Integer.parseInt throws
                // NumberFormatException if that id is empty or not numeric.
                responseData2.putInt("questionId", Integer.parseInt(DataStore.getInstance().getString("SecurityQuestionsData.questions[0].id")));
                responseData2.putString("answer", mdetails.getStringOrEmpty("SecurityAnswerInput"));

                List<JsonData> responseQuestions = new ArrayList<>();
                responseQuestions.add(responseData2);

                postParams.putDataList("questionsAndAnswers", responseQuestions);

                response = validateSecurityQuestions(fullJson);

                break;

            case "OFFEROPTIN":

                // Opt-in is the default. A caller-supplied offerOptStatus is kept.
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

                // Catalog, rewards, redeem, preferences, locations and FR offers receive the raw
                // request, not fullJson.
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

                if (frictionalData != null && !frictionalData.isEmpty()) {

                    JsonData ro = frictionalData.getData("activateOfferActionData");
                    String offerId = ro.getData("pathParams").getStringOrEmpty("offerId");
                    // Every ".id" in the offer id is replaced, e.g. "a.id" becomes
                    // "a.location.id".
                    String offerSiteId = offerId.replace(".id", ".location.id");

                    pathParams.putString("offerId", offerId);
                    queryParams.putString("siteId", offerSiteId);
                    queryParams.putString("accountNumber", DataStore.getInstance().getString("UserData.accountNumber"));

                    response = fetchOfferDetails(fullJson);
                } else {
                    // Returns null directly, so setErrorCodeKeys is skipped when no friction data
                    // is stored.
                    return null;
                }
                // Runs on whatever fetchOfferDetails returned, before the success check below.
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

                // A caller-supplied siteId takes priority over the selected location.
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

                if (!pathParams.hasKey("offerId"))
                    pathParams.putString("offerId", ContentStringUtils.resolveAll("|~OffersData.offers[selected].id ~|", null));

                if (!queryParams.hasKey("accountNumber")) {
                    queryParams.putString("accountNumber", DataStore.getInstance().getString("UserData.accountNumber"));
                }

                if (!queryParams.hasKey("siteId")) {
                    // An empty siteId is sent when none was given, so the key is always present.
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

                response = fetchPaymentTerms(fullJson);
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

                response = replaceZiplineCard(fullJson);
                break;

            case "REPORTPERMISSIONS":

                response = reportPermissions(fullJson);
                break;

            case "SUBMITCHECKIN":
                response = submitCheckIn(fullJson);
                break;

            case "GENERATEACHCARD":

                response = fetchFromUrl(fullJson);
                break;
            case "GETJSONFROMURL":

                response = fetchJsonFromUrl(fullJson);
                break;
            case "LOCATIONCLICK":

                response = postByUrl(fullJson);
                break;
            case "DELETEACCOUNT":

                response = deleteMemberData(fullJson);
                break;

            default:

                // Names that contain but do not equal GETFROFFERS get the resolved fullJson. The
                // exact GETFROFFERS case passes the raw request.
                if (actionName.contains("GETFROFFERS")) {
                    response = loadOffers(fullJson);
                } else {
                    // Any action not listed above goes to the generic request path, which also
                    // gets the load helper.
                    response = executeRequest(fullJson, dih);
                }

                break;
        }

        // A null response also goes to setErrorCodeKeys. Only successful responses are reshaped by
        // OfferDataProcessor and rewrapped from their JSON text.
        if (response != null && response.isSuccess()) {
            JsonData responseData3 = OfferDataProcessor.manipulateResponse(
                    actionName, response, dih
            );
            return new ApiResponse(responseData3.toString());
        } else {
            return setErrorCodeKeys(response, actionName);
        }

    }

}
