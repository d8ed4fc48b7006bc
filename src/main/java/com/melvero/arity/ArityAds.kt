/*
 * Requests an Arity ad for a placement once the data it needs is in the data manager, and defers
 * the request otherwise. cmdGetArityAds resolves the placement id from app config, stores it in
 * loadData's pathParams and calls getArityAd. getArityAd checks score data, third-party member
 * attributes, user data, zip code and state abbreviation. If any of them is missing, it registers
 * a TriggerGetArityAd so the whole check runs again with the same loadData when an event fires.
 * The first complete request per placement starts a load, while repeats use cached ArityAdsData,
 * tracked through the shared triggeredAdIds set.
 */
package com.melvero.arity

import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask
import com.melvero.common.extensions.MapExtension

class ArityAds {

    /**
     * Captures loadData so that a deferred request re-enters getArityAd with the same pathParams
     * and actionsData.
     */
    class TriggerGetArityAd(private val loadData: Map<String, Any?>) : EventTask {

        override fun onEvent() {
            ArityAdTrigger.getArityAd(loadData)
        }
    }

    object ArityAdTrigger {
        fun getArityAd(loadData: Map<String, Any?>) {
            // find placementId key
            val pathParams = MapExtension.getMap(loadData, "pathParams")
            // A missing pathParams or placementId ends the call silently, without registering any
            // event.
            val placementId = if (pathParams != null) {
                MapExtension.getString(pathParams, "placementId")
            } else null

            // check if path param exists
            if (placementId == null || placementId.isEmpty()) {
                return
            }

            if (CommonInit.util.isDebugging) {
                printLog("get arity ad triggered adId: $placementId")
            }

            val arityScoreData =
                CommonInit.dataManager.get("ArityUserScoreData")
            val derivedData = MapExtension.getMap(
                CommonInit.dataManager.get("MemberAttributesData"),
                "derivedData"
            )
            val arityUserData = if (derivedData != null) {
                MapExtension.getMap(derivedData, "thirdPartyAttributes")
            } else null
            // This is a mutable copy; the added stateAbbreviation reaches the store only through
            // dataManager.put below.
            val userInfo =
                CommonInit.dataManager.get("UserData").toMutableMap()

            printLog("get arity ad prerequisites arityScoreData : $arityScoreData, ")
            printLog("get arity ad prerequisites arityUserData: $arityUserData, ")
            printLog("get arity ad prerequisites userData: $userInfo, ")

            // leave when data are not fetched, get ad on available data event
            if (arityScoreData.isNullOrEmpty() || arityUserData.isNullOrEmpty() || userInfo.isEmpty()) {
                printLog("arity ad prerequisites not fulfilled, adding ARITY_ADS_PREREQUISITES event 3")
                EventManager.addEventTask(
                    "ARITY_ADS_PREREQUISITES_Available", TriggerGetArityAd(loadData)
                )
                return
            }

            // check if addressElementList is not null or empty
            val state =
                CommonInit.evaluator.evaluate("|~ UserData.address[0].zipCode ~|")
            printLog("get arity ad prerequisites zc: $state, ")
            if (state.isNullOrEmpty()) {
                printLog("arity ad prerequisites not fulfilled, adding ARITY_ADS_PREREQUISITES event 2 ")
                // listen on UserData and try again
                EventManager.addEventTask(
                    "UserDataAvailable", TriggerGetArityAd(loadData)
                )
                return
            }

            var stateAbbreviation =
                CommonInit.evaluator.evaluate("|~ UserData.stateAbbreviation ~|")
            printLog("get arity ad prerequisites stateAbbreviation: $stateAbbreviation, ")

            // When absent, the abbreviation is derived from the zip code and persisted into
            // UserData so later calls read it directly; if the lookup gives null, it becomes ""
            // and the request is deferred below.
            if (stateAbbreviation.isEmpty()) {
                stateAbbreviation =
                    CommonInit.util.getStateAbbreviation(state) ?: ""
                printLog("get arity ad prerequisites stateAbbreviation 2 : $stateAbbreviation, ")
                userInfo.put("stateAbbreviation", stateAbbreviation)
                CommonInit.dataManager.put("UserData", userInfo)
            }

            // leave when data are not fetched, get ad on available data event
            if (state.isNullOrEmpty() || stateAbbreviation.isEmpty()) {
                printLog("arity ad prerequisites not fulfilled, adding ARITY_ADS_PREREQUISITES event 1 ")
                EventManager.addEventTask(
                    "UserDataAvailable", TriggerGetArityAd(loadData)
                )
                return
            }

            // The id is recorded before the load starts, so every later request for this placement
            // takes the cache path whatever the load's outcome.
            if (!triggeredAdIds.contains(placementId)) {
                triggeredAdIds.add(placementId)
                printLog("get arity ad launched with: $arityScoreData, $arityUserData, $userInfo")
                CommonInit.util.loadData("GETARITYAD", loadData, ArityDataLoadHelper())
            } else {
                // ad for the same placementId already triggered, check if we have data in
                // placementId, if not, search through other actions
                val adId = MapExtension.getString(
                    MapExtension.getMap(loadData, "actionsData"),
                    "adId"
                )!!

                val adsData = CommonInit.dataManager.get("ArityAdsData").toMutableMap()

                var placementAdsData = MapExtension.getMap(adsData, adId)

//              recover ads data from other actions when data are not found
                if (placementAdsData == null || placementAdsData.isEmpty()) {
                    printLog("request for id $placementId already triggered, but data are empty -> search in DM")
                    for (key in adsData.keys) {
                        val adData = MapExtension.getMap(adsData, key) ?: mutableMapOf()
                        if (adData.isNotEmpty() && MapExtension.getString(
                                adData,
                                "placementId"
                            ).equals(placementId)
                        ) {
                            placementAdsData = adData.toMutableMap()
                            break
                        }
                    }

                    if (placementAdsData != null && placementAdsData.isNotEmpty()) {
                        placementAdsData["placementId"] = placementId
                        placementAdsData["adId"] = adId
                        adsData[adId] = placementAdsData

                        if (adsData.isNotEmpty()) {
                            CommonInit.dataManager.put("ArityAdsData", adsData)
                            printLog("request for id $placementId data found in DM -> use from cache")
                        }
                    } else {
                        printLog("request for id $placementId data not found in DM")
                    }
                } else {
                    printLog("request for id $placementId already triggered, placement data not empty -> use from cache")
                }
            }
        }
    }

    companion object {

        fun cmdGetArityAds(
            setActionStatus: (String) -> Unit,
            actionData: Map<String, Any?>,
            loadData: MutableMap<String, Any?>,
            resultData: MutableMap<String, Any?>
        ): MutableMap<String, Any?> {
            val pathParams = hashMapOf<String, Any>()
            // adId is interpolated into the config expression; if the result is empty, getArityAd
            // returns without doing anything.
            pathParams["placementId"] = CommonInit.evaluator.evaluate("|~ CurrentAppConfig.${actionData["adId"]} ~|")

            // Replaces any pathParams already in the caller's loadData.
            loadData["pathParams"] = pathParams

            ArityAdTrigger.getArityAd(loadData)
            setActionStatus("success")
            resultData["status"] = "success"
            return resultData
        }

        /**
         * After clearing, the next request for each placement starts a fresh load instead of
         * reading the cache.
         */
        fun clearTriggeredAdIds() {
            triggeredAdIds.clear()
        }
    }
}
