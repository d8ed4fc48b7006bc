/*
 * Derives display-ready summaries from a reward balance JSON and stores them under its
 * "derivedData" key. processBalance is the public entry point: it requires "rewardDetails", then
 * runs the participant pass before the offer pass, and both passes change the passed object in
 * place. The participant pass sorts participants, attaches display names and adds currency
 * conversion figures for each reward type. The offer pass groups offers by attribution, sums their
 * amounts and orders the groups by a priority table. Settings come from DataStore, name and
 * priority tables come from page data resolved by ViewUtils2, and display names are cached per
 * session in ScreenCache.
 */
package app.rewards

import app.action.ViewUtils2
import app.crypto.AppLog
import app.data.DataList
import app.data.DataStore
import app.data.JsonData
import app.data.ScreenCache
import org.json.JSONObject

/**
 * Has no instance state, because all of its logic sits in the companion object, so callers can
 * invoke RewardProcessor.processBalance without an instance.
 */
abstract class RewardProcessor : BaseCommand()
{
    companion object RewardTransformer
    {
        // Changes balanceData in place and returns that same object. It does nothing unless
        // rewardDetails holds at least one of rewardsByParticipant or balanceByRewardType.
        private fun applyParticipantRewards(balanceData: JsonData): JsonData
        {
            if (!balanceData.hasKey("rewardDetails"))
                return balanceData

            val rewardDetails = balanceData.getData("rewardDetails")

            if (!rewardDetails.hasKey("rewardsByParticipant") && !rewardDetails.hasKey("balanceByRewardType")) {
                 return balanceData
            }

            val settings = DataStore.getInstance().getData("SettingsData");
            // The default retailer is taken from defaultRetailerUdk, or from participantUdk when
            // that setting is empty.
            var defaultRetailer = settings.getString("defaultRetailerUdk")
            if (defaultRetailer.isEmpty())
                defaultRetailer = DataStore.getInstance().getData("SettingsData").getString("participantUdk");

            val derivedData = (balanceData.getData("derivedData") ?: JsonData())

            val rewardsBy = rewardDetails.getWrappedDataList("rewardsByParticipant")
            if (!rewardsBy.isEmpty()) {
                val participants = JsonData()
                // The participant list is ordered on totalRewards, with the flag false passed to
                // sortedBy, before the special item is moved to the front.
                val ex = rewardsBy.sortedBy("totalRewards", false)
                val participantDisplayNames = loadParticipantNames()

                var defaultRetailerItem = JsonData()

                // In participants each item is keyed by its participantUdk, so a repeated udk
                // keeps only the last item. A name missing from the table falls back to the OTHER
                // entry, and with neither entry the item gets no display name.
                for (item in ex.items) {
                    val key = item.getString("participantUdk")
                        if (participantDisplayNames.hasKey(key)) {
                            item.putString(
                                "participantUdkDisplayName",
                                participantDisplayNames.getString(key)
                            )
                        } else if (participantDisplayNames.hasKey("OTHER")) {
                            item.putString(
                                "participantUdkDisplayName",
                                participantDisplayNames.getString("OTHER")
                            )
                        }
                    if (key == "49004")
                        defaultRetailerItem = item
                    participants.putData(key, item)
                }

                // Participant "49004" is always listed first
                if (!defaultRetailerItem.isEmpty()) {
                   ex.remove(defaultRetailerItem);
                   ex.insert(0, defaultRetailerItem);
                }


                derivedData.putData("participants", participants)
                derivedData.putDataListItems("sortedRewardsByParticipants", ex)
                balanceData.putData("derivedData", derivedData)
            }

            // Each reward type is converted and then stored in derivedData under its own key. An
            // exception ends the loop and is logged, while the types already handled stay stored.
            try {
                val balanceByRewardType = rewardDetails.getData("balanceByRewardType")
                for (key in balanceByRewardType.keys()) {
                    val balanceItem = balanceByRewardType.getData(key)
                    val modifiedBalanceItem = RewardTransformer.applyDefaultRetailer(balanceItem, defaultRetailer)
                    derivedData.putData(key, modifiedBalanceItem)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                AppLog.verbose("Balance","Exception : " + ex)
            }

            balanceData.putData("derivedData", derivedData)
            return balanceData
        }

        // Works on a copy of rewardDetails parsed from its text, so edits to offers here stay out
        // of rewardDetails and appear only in derivedData as sortedRewardsByOffer. It relies on
        // processBalance having checked that rewardDetails exists.
        private fun applyRewardOffers(balanceData: JsonData): JsonData {
            val rawDetails = balanceData.getData("rewardDetails").toString()
            val rewardDetails = JsonData(rawDetails)

            if (!rewardDetails.hasKey("rewardOffers")) return balanceData
            val offerDetails = JsonData(rewardDetails.toString())
            val focusedData = offerDetails.getWrappedDataList("rewardOffers")
            if (focusedData.isEmpty()) return balanceData
            var derivedData = balanceData.getData("derivedData")
            if (derivedData == null)
                derivedData = JsonData();

            // The first table maps offerUdk to attributionUdk and the second gives priorities. A
            // null result from either makes the !! below throw.
            val participantsUdk = ViewUtils2.parsePageData("|~ StaticContent.AppOfferUdkAttributes.Container.AppOfferUdkAttributesContainer ~|")
            val sortOrder = ViewUtils2.parsePageData("|~ StaticContent.AppOfferUdkAttributes.PriorityContainer.AppOfferUdkAttributesContainer ~|")

            for (pageData in focusedData.items) {
                mapAttributionUdks(pageData, participantsUdk!!)
            }
            // After mapping, offers whose attributionUdk was absent, null or empty all share the
            // group key "null".
            val groupedData = focusedData.groupByKey("attributionUdk")

            val offers = DataList();
            for (item in groupedData.entries) {
                // Groups with an empty key are dropped from the output.
                if (!item.key.isEmpty())
                {
                    // The first offer of each group carries the summed values
                    var pageData = (item.value as List<JsonData>).get(0)
                    var totalRewards = 0.0;
                    var redeemableRewards = 0.0;
                    var unRedeemableRewards = 0.0;
                    val modifiedFocusedList = ArrayList<String>()
                    // Amounts are read as text and summed as doubles: offers with totalRewards
                    // "10" and "5.5" give 15.5. Text that is not a number throws here, and nothing
                    // in processBalance catches it.
                    for (offer in item.value as List<JsonData>) {
                        totalRewards += offer.getString("totalRewards").toDouble();
                        redeemableRewards += offer.getString("redeemableRewards").toDouble();
                        unRedeemableRewards += offer.getString("unRedeemableRewards").toDouble();

                        modifiedFocusedList.add(offer.getString("offerUdk"))
                    }

                    pageData.putDouble("totalRewards",totalRewards)
                    pageData.putDouble("redeemableRewards",redeemableRewards)
                    pageData.putDouble("unRedeemableRewards",unRedeemableRewards)

                    if (pageData.hasKey("attributionUdk") && pageData.isNull("attributionUdk") == false && pageData.getString("attributionUdk").isEmpty())
                        pageData.putString("attributionUdk","Other Reward")
                    else if (pageData.hasKey("attributionUdk") && pageData.isNull("attributionUdk") )
                        pageData.putString("attributionUdk","Other Reward")

                    if (pageData.hasKey("attribution") && pageData.isNull("attribution") == false && pageData.getString("attribution").isEmpty())
                        pageData.putString("attribution","Other Reward")
                    else if (pageData.hasKey("attribution") && pageData.isNull("attribution") )
                        pageData.putString("attribution","Other Reward")

                    pageData.remove("offerUdk")
                    // The udk list is passed in its toString form, for example "[A1, B2]".
                    pageData.putDataListFromString("offerUdks",modifiedFocusedList.toString())
                    offers.add(pageData)
                }
            }
                // The groups are sorted on totalRewards first, then sortParticipants pulls the
                // priority entries ahead of the rest.
                var ex = offers.sortedBy("totalRewards", false)
                ex = sortParticipants(ex, sortOrder!!)
            derivedData.putDataListItems("sortedRewardsByOffer", ex)
            balanceData.putData("derivedData", derivedData)
            return balanceData
        }

        // Adds conversion figures to every participant entry of one reward type. When the default
        // retailer is present, its converted entry is also stored under the key "defaultRetailer".
        private fun applyDefaultRetailer(balanceData: JsonData, defaultRetailer: String): JsonData {
            val rewardsBy = balanceData.getData("rewardsByParticipant")
            rewardsBy.keys().forEach { key ->
                val item = rewardsBy.getData(key)
                rewardsBy.putData(key, RewardTransformer.applyCurrencyConversion(item))
            }

            if (defaultRetailer.isNotEmpty() && rewardsBy.getData(defaultRetailer) != null) {
                rewardsBy.putData("defaultRetailer", rewardsBy.getData(defaultRetailer))
            }

            balanceData.putData("rewardsByParticipant", rewardsBy)
            return balanceData
        }

        // Example: with redeemableRewards 2500, sourceCurrencyValue 1000, sourceCurrencyLimit 2000
        // and destinationCurrencyValue 5.0, progress is 2500 % 1000 = 500. The amount is 2000 /
        // 1000 = 2 by integer division, times 5.0, which gives 10.0. A sourceCurrencyValue of 0 or
        // an unparsable value throws, the exception is printed, and the entry is returned without
        // conversion fields.
        private fun applyCurrencyConversion(balanceData: JsonData): JsonData {
            try {
                var redeemableRewards = balanceData.getIntOrDefault("redeemableRewards", 0)
                var sourceCurrencyValue = balanceData.getString("conversion.sourceCurrencyValue").toInt()
                var sourceCurrencyLimit = balanceData.getString("conversion.sourceCurrencyLimit").toInt()
                var destinationCurrencyValue = balanceData.getString("conversion.destinationCurrencyValue")?.toDouble() ?: return balanceData

                val progress = (redeemableRewards % sourceCurrencyValue)
                val redeemableAmount = ((Math.min(redeemableRewards, sourceCurrencyLimit) / sourceCurrencyValue) * destinationCurrencyValue)
                balanceData.putIntByPath("conversion.progress", progress)
                balanceData.putDoubleByPath("conversion.redeemableAmount", redeemableAmount)
            } catch (fch: Exception) {
                fch.printStackTrace()
            }
            return balanceData
        }

        // The offer pass must run second, because it reads the derivedData written by the
        // participant pass and writes it back with sortedRewardsByOffer added. Input without
        // rewardDetails is returned untouched.
        public fun processBalance(balanceData: JsonData): JsonData
        {
            if (!balanceData.hasKey("rewardDetails")) {
                return balanceData
            }

            applyParticipantRewards(balanceData)
            applyRewardOffers(balanceData)

            return balanceData
        }

        // Serves the name table from the session cache when one is stored there. Only a non-empty
        // table is cached, so an empty result is resolved again on the next call.
        private fun loadParticipantNames(): JsonData {
            val cache = ScreenCache.getInstance()
            val cachedData = cache.getCached("session", "AppParticipantUDKDisplayName")
            
            if (cachedData != null && cachedData is JsonData) {
                return cachedData
            }
            
            // A null result from parsePageData fails this cast and throws.
            val d = ViewUtils2.parsePageData("|~ StaticContent.AppParticipantUDKDisplayName.Container.AppParticipantUDKDisplayNameContainer ~|") as JsonData
            if (!d.isEmpty()) {
                ScreenCache.getInstance().put("session", "AppParticipantUDKDisplayName", d)
            }
            return d
        }

        // Each call writes a fixed entry into the shared table passed in, so that table grows for
        // every later caller. A case-insensitive match on offerUdk fills attributionUdk only when
        // it is absent or JSON null, so an existing value is never overwritten.
        private fun mapAttributionUdks(offer: JsonData, _sortOrder: JsonData): JsonData {
            _sortOrder.putString("EBO443","Goldinallitsforms")

            for (key in _sortOrder.keys()) {

                if (offer.hasKey("offerUdk") && offer.getString("offerUdk").equals(key, true)) {
                    if (offer.hasKey("attributionUdk") == false )
                        offer.putString("attributionUdk",_sortOrder.getString(key));

                    if (offer.isNull("attributionUdk"))
                        offer.putString("attributionUdk",_sortOrder.getString(key));
                }
            }

            var s1 = offer.getString("attributionUdk")

            // Missing or empty values are stored as the text "null"
            if (!offer.hasKey("attributionUdk"))
                offer.putString("attributionUdk","null");
            if (offer.hasKey("attributionUdk") && s1 == JSONObject.NULL)
                offer.putString("attributionUdk","null");
            if (offer.hasKey("attributionUdk") && s1 == null)
                offer.putString("attributionUdk","null");
            else if (offer.hasKey("attributionUdk") && (s1!!.contentEquals("null") || s1.isEmpty()))
                offer.putString("attributionUdk","null");

            // For attribution, an absent or null value becomes "null", while an empty string is
            // left as it is.
            s1 = offer.getString("attribution")

            if (!offer.hasKey("attribution"))
                offer.putString("attribution","null");
            if (offer.hasKey("attribution") && s1 == JSONObject.NULL)
                offer.putString("attribution","null");
            if (offer.hasKey("attribution") && s1 == null)
                offer.putString("attribution","null");
            else if (offer.hasKey("attribution") && s1!!.contentEquals("null"))
                offer.putString("attribution","null");

            return offer;
        }

        // Returns a new list: entries matching a priority key come first in key order, and every
        // other entry follows.
        private fun sortParticipants(rewardList: DataList, _sortOrder: JsonData): DataList {
            val sorted = DataList()
            val sortedParticipants = HashMap<String,String>();


            sortedParticipants.put("EBO443","0");

            for (key in _sortOrder.keys())
            {
                var v = _sortOrder.getString(key!!);
                sortedParticipants.put(key,v);
            }

            // Priorities are compared as strings, so "10" sorts before "2", and the fixed entry
            // with "0" leads unless some key has a priority that sorts lower as text.
            var res = sortedParticipants.toList().sortedBy { it.second }.toMap()

            // Entries named by the priority order come first, the rest keep their order
            for (key in res.entries)
            {
                // Each lookup uses the key wrapped in double quotes. A match is moved out of
                // rewardList, so no entry is added twice.
                var filter = rewardList.findByString("\"" + key.key + "\"");

                if (!filter.isEmpty())
                {
                    sorted.add(filter);
                    rewardList.remove(filter)
                }
            }

            for (en in rewardList) {
                sorted.add(en)
            }


            return sorted;
        }

    }
}
