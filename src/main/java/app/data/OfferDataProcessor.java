package app.data;

import android.content.Context;
import android.text.TextUtils;

import com.quaridor.ccmd.application.CcmdApplication;
import com.quaridor.ccmd.data.tools.AppDataLoader;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.melvero.common.CommonInit;
import com.melvero.common.data.DataLoadHelperInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.crypto.AppLog;
import app.rewards.TransactionDetailSplitter;
import bridge.DataConverter;

public abstract class OfferDataProcessor {
    /**
     * Only "UserData" has a post-processing step; every other action is a no-op.
     */
    static void processUserData(String action, JsonData data) {
        switch (action) {
            case "UserData":
                deriveUserData(data);
                break;
        }
    }

    /**
     * This method contains post-process code that is specific to an action.
     */
    public static JsonData manipulateResponse(String action, JsonData data, DataLoadHelperInterface dataLoadHelper) {
        Trace  trace = FirebasePerformance.getInstance().newTrace("Manipulation_trace : " + action);
        trace.start();
        switch (action) {
            case "GETLOCATIONOFFERS":
            case "GETOFFERSBYRETAILER":
            case "GETOFFERSBYCATEGORY":
            case "GETOFFERDETAILS":
                // There is deliberately no break here, so these four actions also run the category
                // pass below after their top-level offers have been processed.
                data = processOffers(data, null);
                // falls through to the category processing below
            case "GETFROFFERS":
                // Each category's OffersData is updated in place, so the return value of
                // processOffers is not needed here.
                List<JsonData> dataList = data.getDataList("categories");
                for (JsonData temp : dataList) {
                    JsonData offerData = temp.getData("OffersData");
                    processOffers(offerData, null);
                }
                break;
            case "GETTRANSACTIONSHISTORY":
                data = filterCpgTransactions(data);
                break;
            case "GETTRANSACTIONDETAIL":
                data = TransactionDetailSplitter.Companion.splitTransactionDetail(data);
                break;
            case "GETPAYMENTCARDCONFIG":
                data = RewardDisplayMapper.Companion.buildPaymentCardConfig(data);
                break;
            case "GETRETAILERCARDS":
                data = RewardDisplayMapper.Companion.syncRetailerCards(data);
                break;
            case "GETMEMBERBALANCE":
                data = RewardDisplayMapper.Companion.mapBalance(data);
                break;
            case "GETREWARDSINPROGRESS":
                data = RewardDisplayMapper.Companion.mapRewardsInProgress(data);
                break;
            case "GETMEMBERATTRIBUTES":
                data = prepareMemberAttributes(data);
                break;
            default:
                // Only action names that contain GETFROFFERS without matching it exactly reach
                // this branch. They get the top-level offer pass but not the category pass.
                if (action.contains("GETFROFFERS")) {
                    data = processOffers(data, null);
                } else if (dataLoadHelper != null) {
                    // The helper works on a plain map, so the response is converted to a map and
                    // back. Whatever the helper returns becomes the new data.
                    HashMap readableResponse = DataConverter.toMap(data);
                    data = DataConverter.fromMap(dataLoadHelper.manipulateResponse(action, readableResponse));
                }
                break;
        }

        // This runs after every branch, including default, and always sees the post-processed data
        // rather than the raw response.
        ResponseManipulator.Companion.runRequestsInParallel(action, data);

        trace.stop();
        return data;
    }

    private static JsonData prepareMemberAttributes(JsonData data) {
        if (data == null) return null;
        return RewardDisplayMapper.Companion.normalizeAttributesData(data);
    }

    /**
     * The data is changed in place and the same object is returned. Passing null for
     * satisfiedFrictionOffers means only requirements the server already marked as met count as
     * met.
     */
    static JsonData processOffers(JsonData data, HashSet satisfiedFrictionOffers) {
        // first, check if the data returned from the server contained offers.  If no offers
        // were returned or if the attempt to retrieve offers from the server returned no data,
        // then there is nothing to do
        if (data != null && !data.isEmpty()) {
            if (data.hasKey("offers")) {
                List<JsonData> offerList = data.getDataList("offers");
                // iterate over the offer list, computing the derived data property for each
                // offer.
                if (offerList != null && offerList.size() > 0) {
                    for (JsonData offer : offerList) {
                        computeRequirementsMet(satisfiedFrictionOffers, offer);
                        RewardDisplayMapper.Companion.deriveOfferData(offer);
                    }
                    // sort the offer list based on the rankings of the offers.
                    data.remove("offers");
                    data.putDataList("offers", AppDataLoader.helper.sortByField(offerList, "rank", true));
                }
            } else if (data.hasKey("offerDetails")) {
                JsonData offer = data.getData("offerDetails");
                // An empty offerDetails object is left untouched.
                if (offer != null && !offer.isEmpty()) {
                    computeRequirementsMet(satisfiedFrictionOffers, offer);
                    RewardDisplayMapper.Companion.deriveOfferData(offer);
                    RewardDisplayMapper.Companion.aggregateAttributeRewards(offer);
                }
            }
        }

        return data;
    }

    /**
     * Processes the transactions data that is returned when calling GETTRANSACTIONSHISTORY.  The
     * redeemed transactions and the transactions with CPG issued rewards are collected into the
     * "derivedData" subobject.
     */
    static JsonData filterCpgTransactions(JsonData data) {
        JsonData derivedData = new JsonData();
        List<JsonData> rewardTxns = new ArrayList<>();

        // do not bother to calculate these values if the data is null or empty
        if (data == null || data.isEmpty()) return data;

        if (data.hasKey("transactions")) {
            List<JsonData> transactions = data.getDataList("transactions");
            List<JsonData> cpgTransactions = new ArrayList<>();

            for (JsonData t : transactions) {
                if (t.hasKey("rewards")) {
                    List<JsonData> rewards = t.getDataList("rewards");
                    List<JsonData> cpgRewards = new ArrayList<>();

                    for (JsonData r : rewards) {
                        String issuanceType = r.getStringOrEmpty("issuanceType");
                        // A reward without an issuanceType reads as empty and is never counted as
                        // CPG. The match ignores case, so "cpg" also counts.
                        if (issuanceType.equalsIgnoreCase("CPG"))
                            cpgRewards.add(r);
                    }

                    if (cpgRewards.size() > 0) {

                        // This copy is built from the serialized transaction, so swapping its
                        // rewards for the CPG-only list leaves t and its full reward list
                        // unchanged.
                        JsonData rewardTxn = new JsonData(t.toString());
                        rewardTxn.remove("rewards");
                        rewardTxn.putDataList("rewards", cpgRewards);

                        rewardTxns.add(rewardTxn);
                    }
                }

                // If totalRedeemed cannot be read as a float, the failure only drops that one
                // transaction from the redeemed list; the loop continues.
                try {
                    if (t.hasKey("totalRedeemed")) {
                        float redeemedAmount = t.getFloat("totalRedeemed");

                        if (redeemedAmount > 0) {
                            cpgTransactions.add(t);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The "transactions" key is only written when at least one transaction has a positive
            // totalRedeemed. "cpgIssuanceTransactions" is always written, even when it is empty.
            if (!cpgTransactions.isEmpty()) {
                derivedData.putDataList("transactions", cpgTransactions);
            }
        }
        derivedData.putDataList("cpgIssuanceTransactions", rewardTxns);
        // This replaces any derivedData that was already on the response.
        data.putData("derivedData", derivedData);

        return data;
    }

    /**
     * Computes any values that the UI may need for this item.  This data is put in the "derivedData"
     * subobject of the original response object.
     */
    private static void deriveUserData(JsonData data) {
        // do not bother to calculate these values if the data is null or empty
        if (data == null || data.isEmpty()) return;

        JsonData derivedData = new JsonData();

        // come up with the primary phone number
        if (data.hasKey("phoneNumber")) {
            List<JsonData> phones = data.getDataList("phoneNumber");
            for (JsonData phone : phones) {
                String category = phone.getStringOrEmpty("category");
                // Only the first phone with category P is used; any later ones are ignored.
                if (category.equalsIgnoreCase("P")) {
                    derivedData.putData("primaryPhone", phone);
                    break;
                }
            }
        }

        // come up with the primary address
        if (data.hasKey("address")) {
            List<JsonData> addresses = data.getDataList("address");
            for (JsonData address : addresses) {
                String type = address.getStringOrEmpty("type");
                if (type.equalsIgnoreCase("P")) {
                    Context context = CcmdApplication.Companion.getInstance().getApplicationContext();
                    String zipCode = address.getStringOrEmpty("zipCode");
                    String stateName = CommonInit.Companion.getUtil().getStateAbbreviation(zipCode);
                    // The state abbreviation goes on the top-level data, not into derivedData.
                    data.putString("stateAbbreviation", stateName);

                    derivedData.putData("primaryAddress", address);
                    break;
                }
            }
        }


        // put the opt-in info into its own json object
        if (data.hasKey("preferences")) {
            JsonData optInData = new JsonData();
            List<JsonData> optInList = data.getDataList("preferences");
            for (JsonData optIn : optInList) {
                // Preferences are keyed by code. A later entry with the same code overwrites an
                // earlier one, and entries with no code share a single key.
                optInData.putData(optIn.getStringOrEmpty("code"), optIn);
            }
            derivedData.putData("preferences", optInData);
        }

        data.putData("derivedData", derivedData);
    }

    /**
     * applies the list of requirements that the user satisfied in order for them to earn the offer
     * so that the UI can either look appropriate based on their logged in status and the offers
     * they satisfied/were satisfied for.
     */
    private static void computeRequirementsMet(HashSet satisfiedFrictionOffers, JsonData data) {
        boolean allRequirementsMet = true;

        // An offer with no requirements object is reported as having all requirements met.
        boolean requirementsLoaded = data.hasKey("requirements");

        if (requirementsLoaded) {
            // retrieve the requirements in order to update their completed status if necessary.
            JsonData requirementsData = data.getData("requirements");
            Iterator iter = requirementsData.keys();

            while (iter.hasNext()) {
                String name = (String) iter.next();

                // iteratively go over each requirement data object to determine whether
                // the requirements for the offer were met and any specific information about
                // requirements -- specifically, which offer(s) have been satisfied.
                String status = requirementsData.getStringOrEmpty(name);
                // An empty status or "No" counts as unmet unless the requirement name is in the
                // satisfied set. In that case the status is rewritten to "Yes" on the offer. Any
                // other status value counts as met. For example, with {CCLinked: "No", Email:
                // "Yes"} and the set {CCLinked}, the result is allRequirementsMet "Yes"; with a
                // null set it is "No".
                if (TextUtils.isEmpty(status) || status.equalsIgnoreCase("NO")) {
                    // check the list of satisfied friction offers to see whether the name
                    // corresponding to the offer is in the list.  If so, then set the status
                    // to YES
                    if (satisfiedFrictionOffers != null && satisfiedFrictionOffers.contains(name)) {
                        requirementsData.putString(name, "Yes");
                    } else {
                        allRequirementsMet = false;
                    }
                }
            }
        }

        // after processing of offers is complete, set an "allRequirementsMet" flag
        // that indicates whether all requirements were met
        JsonData derivedData = new JsonData();
        derivedData.putString("allRequirementsMet", allRequirementsMet ? "Yes" : "No");

        // This replaces the offer's whole derivedData object on each call, so any earlier derived
        // fields are dropped.
        data.putData("derivedData", derivedData);
    }

    /**
     * Marks the offer with the given id (or the offer details) as opted in.
     */
    private static void markFrictionOptIn(ApiResponse offers, String offerId) {
        if (offers != null && !offers.isEmpty()) {
            if (offers.hasKey("offers")) {
                List<JsonData> offerList = offers.getDataList("offers");
                if (offerList != null && offerList.size() > 0) {
                    for (JsonData offer : offerList) {
                        String id = offer.getStringOrEmpty("id");
                        // Ids are compared ignoring case, and every matching offer is marked.
                        if (id.equalsIgnoreCase(offerId)) {
                            offer.putString("frictionOfferStatus", "optIn");
                        }
                    }

                    offers.remove("offers");
                    offers.putDataList("offers", offerList);
                }
            } else if (offers.hasKey("offerDetails")) {
                JsonData offer = offers.getData("offerDetails");
                if (offer != null && !offer.isEmpty()) {
                    offer.putString("frictionOfferStatus", "optIn");
                }
            }
        }
    }

    public static void applyFrictionStatus(String offerId) {

        Map<String, JsonData> cache = DataStore.getInstance().getMemoryCache();
        for (String name : cache.keySet()) {

            JsonData data = cache.get(name);

            if (data != null && (data.hasKey("offers") || data.hasKey("offerDetails"))) {
                AppLog.debug("paginationDebuging", "before manipulating FrictionStatus Data   :" + data);
                try {
                    // Cache entries that are not ApiResponse instances are skipped without
                    // changes.
                    ApiResponse offers = (ApiResponse) data;
                    markFrictionOptIn(offers, offerId);
                    AppLog.debug("paginationDebuging", "after manipulating FrictionStatus Data   :" + data);
                    DataStore.getInstance().put(name, data, "no");
                } catch (ClassCastException ex) {

                }

            }

            // For GETFROFFERS entries, the offers inside each category are marked in place. Those
            // category changes are not written back with put.
            if (name.contains("GETFROFFERS")) {
                // it has many offers
                List<JsonData> dataList = data.getDataList("categories");
                for (JsonData temp : dataList) {
                    JsonData offerData = temp.getData("OffersData");
                    try {
                        ApiResponse offers = (ApiResponse) offerData;
                        markFrictionOptIn(offers, offerId);
                    } catch (ClassCastException ex) {

                    }
                }
            }
        }
    }

    /**
     * Collects the satisfied friction requirements and applies them to every cached offer
     * data set.
     */
    public static void processRequirements(ApiResponse allFrictionOffers) {
        HashSet satisfiedFrictionOffers = new HashSet();

        JsonData frictionData = DataStore.getInstance().getData("Internal_FrictionData");
        if (frictionData != null) {
            String currentReq = frictionData.getStringOrEmpty("currentRequirement");
            // Either linked-card requirement is recorded as the single "CCLinked" name.
            if (currentReq.equalsIgnoreCase("MCLinked") || currentReq.equalsIgnoreCase("CCLinked")) {
                satisfiedFrictionOffers.add("CCLinked");
            }
        }

        JsonData requirementData = new JsonData();
        if (allFrictionOffers != null && allFrictionOffers.isSuccess() && allFrictionOffers.getData("offerDetails").getData("requirements") != null) {
            JsonData offerData = allFrictionOffers.getData("offerDetails");
            requirementData = offerData.getData("requirements");

            Iterator iter = requirementData.keys();
            while (iter.hasNext()) {
                String name = (String) iter.next();

                String status = requirementData.getStringOrEmpty(name);

                // Only names whose status is "YES" (in any case) are added to the satisfied set.
                if (status.equalsIgnoreCase("YES"))
                    satisfiedFrictionOffers.add(name);
            }
        }

        Map<String, JsonData> cache = DataStore.getInstance().getMemoryCache();
        // update the data store with the latest cache data if necessary.
        for (String name : cache.keySet()) {
            JsonData data = cache.get(name);

            if (data != null && (data.hasKey("offers") || data.hasKey("offerDetails"))) {
                AppLog.debug("frictionDebugging*** ", "before manipulating Requirement Data - " + name + " : " + data);
                // This re-sorts and recomputes the requirement flags for each cached top-level
                // offer set. The offers nested inside categories are not processed here.
                processOffers(data, satisfiedFrictionOffers);
                AppLog.debug("frictionDebugging*** ", "after manipulating Requirement Data - " + name + " : " + data);
                DataStore.getInstance().put(name, data, "no");
            }
        }
        AppLog.debug("frictionDebugging*** ", "finished updating req" + requirementData.toString());
    }
}
