/*
 * Decides on each launch whether to show a progressive profiling page, ranks which missing profile
 * fields it should ask for, and builds comma-separated lists of missing metadata. All state lives
 * in one persisted map under "Auth0ProgressiveProfilingData". Its "configData" sub-map holds the
 * last-shown and skip/update dates, the launch and display counters, and the show flags. initPPP
 * writes the show flag and the display count. computeScore reads both, along with the stored
 * "emptyParamsList" string, and then writes "scoreData" and "paramsShownData". processMetadata and
 * shouldShowStaticPP work purely on strings and maps passed in, apart from one evaluator lookup.
 */
package com.melvero.auth0

import android.net.Uri
import com.melvero.common.CommonInit
import com.melvero.common.extensions.getBoolean
import com.melvero.common.extensions.getInt
import com.melvero.common.extensions.getMap
import com.melvero.common.extensions.getString
import com.melvero.common.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Holds no instance state; every operation sits in the companion object and reads or writes the
 * shared dataManager entry directly.
 */
class Auth0ProgressiveProfileHelper {

    companion object {

        /**
         * The data-ready flag is cleared on every call. The show decision runs only when no deep
         * link is passed, so a deep-link launch leaves counters and flags untouched.
         */
        fun initPPP(deepLinkUri: Uri? = null) {

            Auth0Helper.setDataReady(false)
            if (deepLinkUri == null) {
                try {
                    val config = CommonInit.util.currentConfigData
                    // Each threshold defaults to 0 and a negative value disables that criterion in
                    // the branches below. With both skip thresholds at 0, any recorded skip shows
                    // the page again on the next launch, because days >= 0 always holds.
                    val showAfterDaysOnUpdate = config.getInt("showAfterDaysOnUpdate", 0)
                    val showAfterAppLaunchesOnUpdate = config.getInt("showAfterAppLaunchesOnUpdate", 0)
                    val showAfterDaysOnSkip = config.getInt("showAfterDaysOnSkip", 0)
                    val showAfterAppLaunchesOnSkip = config.getInt("showAfterAppLaunchesOnSkip", 0)

                    // Copied to a mutable map so configData can be replaced and the whole entry
                    // written back at the end.
                    val data = CommonInit.dataManager.get("Auth0ProgressiveProfilingData").toMutableMap()
                    val pppConfig = data.getMap("configData")?.toMutableMap() ?: mutableMapOf()

                    var showPPP = false
                    val pppLastSeenDate = pppConfig.getString("ppPageLastShownDate", "") ?: ""
                    var pppTotalShownCounts = pppConfig.getInt("ppPageShownTotalCount", 0)
                    var pppAppLaunchesSinceLastShown = pppConfig.getInt("ppPageLaunchesSinceLastShown", 0)
                    val pppSkipClickedDate = pppConfig.getString("ppPageSkipClickedDate", "") ?: ""
                    val pppUpdateClickedDate = pppConfig.getString("ppPageUpdateClickedDate", "") ?: ""

                    // Stored dates must match this pattern; a mismatch makes parse throw, which
                    // lands in the catch below, so nothing is saved for that launch.
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val currentDate = Date()

                    showPPP = pppLastSeenDate.isBlank()

                    if (pppSkipClickedDate.isNotBlank()) {
                        var skipLastShownDate = simpleDateFormat.parse(pppSkipClickedDate)
                        // The millisecond gap is truncated to whole days, so 36 hours since the
                        // skip counts as 1 day.
                        val differ: Long = currentDate.time - (skipLastShownDate?.time ?: 0)
                        val days: Long = TimeUnit.DAYS.convert(differ, TimeUnit.MILLISECONDS)
                        Log.v(AUTH0_TAG, "pppSkipClickedDate.isNotBlank() days = " + days)
                        Log.v(AUTH0_TAG, "pppSkipClickedDate.isNotBlank() showAfterDaysOnSkip = " + showAfterDaysOnSkip)
                        Log.v(AUTH0_TAG, "pppSkipClickedDate.isNotBlank() showAfterAppLaunchesOnSkip = " + showAfterAppLaunchesOnSkip)
                        Log.v(AUTH0_TAG, "pppSkipClickedDate.isNotBlank() appLaunchesSinceLastShown = " + pppAppLaunchesSinceLastShown)

                        // With both thresholds set, either condition is enough. For example,
                        // showAfterDaysOnSkip 7, showAfterAppLaunchesOnSkip 3, 2 days and 3
                        // launches since shown gives 2 >= 7 false or 3 <= 3 true, so the page
                        // shows. With both thresholds negative, the page shows unconditionally.
                        showPPP = if (showAfterDaysOnSkip >= 0 && showAfterAppLaunchesOnSkip >= 0) {
                            days >= showAfterDaysOnSkip || showAfterAppLaunchesOnSkip <= pppAppLaunchesSinceLastShown
                        }
                        else if (showAfterDaysOnSkip >= 0) {
                            days >= showAfterDaysOnSkip
                        }
                        else if (showAfterAppLaunchesOnSkip >= 0) {
                            (showAfterAppLaunchesOnSkip <= pppAppLaunchesSinceLastShown)
                        }
                        else
                            true
                        Log.v(AUTH0_TAG, "initPPP pppSkipClickedDate.isNotBlank() showPPP = " + showPPP)
                    }


                    // Runs after the skip branch and overwrites its result, so when both dates are
                    // stored the update rule decides.
                    if (pppUpdateClickedDate.isNotBlank()) {
                        Log.v(AUTH0_TAG, "pppUpdateClickedDate.isNotBlank() pppUpdateClickedDate = " + pppUpdateClickedDate)

                        val updateLastShownDate = simpleDateFormat.parse(pppUpdateClickedDate)
                        Log.v(AUTH0_TAG, "pppUpdateClickedDate.isNotBlank() pppUpdateClickedDate = " + updateLastShownDate)

                        val differ: Long = currentDate.time - (updateLastShownDate?.time ?: 0)
                        val days: Long = TimeUnit.DAYS.convert(differ, TimeUnit.MILLISECONDS)
                        Log.v(AUTH0_TAG, "pppUpdateClickedDate.isNotBlank() days = " + days)
                        Log.v(AUTH0_TAG, "pppUpdateClickedDate.isNotBlank() showAfterDaysOnUpdate = " + showAfterDaysOnUpdate)
                        Log.v(AUTH0_TAG, "pppUpdateClickedDate.isNotBlank() showAfterAppLaunchesOnUpdate = " + showAfterAppLaunchesOnUpdate)
                        Log.v(AUTH0_TAG, "pppUpdateClickedDate.isNotBlank() appLaunchesSinceLastShown = " + pppAppLaunchesSinceLastShown)

                        // isShowBefore means the quiet period is still running; with both
                        // thresholds set, it needs both to be unmet. For example,
                        // showAfterDaysOnUpdate 10, showAfterAppLaunchesOnUpdate 5, 3 days and 5
                        // launches gives 3 < 10 true and 5 > 5 false, so it is false and the page
                        // shows. With both thresholds negative, the page always shows.
                        val isShowBefore = if (showAfterDaysOnUpdate >= 0 && showAfterAppLaunchesOnUpdate >= 0) {
                            days < showAfterDaysOnUpdate && showAfterAppLaunchesOnUpdate > pppAppLaunchesSinceLastShown
                        }
                        else if (showAfterDaysOnUpdate >= 0) {
                            (days < showAfterDaysOnUpdate)
                        }
                        else if (showAfterAppLaunchesOnUpdate >= 0) {
                            (showAfterAppLaunchesOnUpdate > pppAppLaunchesSinceLastShown)
                        }
                        else
                            false

                        showPPP = isShowBefore.not()
                        Log.v(AUTH0_TAG, "pppUpdateClickedDate.isNotBlank() showPPP = " + showPPP)
                    }

                    // With neither a skip nor an update date recorded, the page is shown on every
                    // launch regardless of ppPageLastShownDate.
                    showPPP = if (pppSkipClickedDate.isBlank() && pppUpdateClickedDate.isBlank()) true else showPPP

                    val showPostSignUpProgressiveProfilingPage = pppConfig.getBoolean("showPostSignUpProgressiveProfilingPage", false)

                    if (showPPP) {
                        pppConfig["ppPageLastShownDate"] = CommonInit.evaluator.evaluate("|~ System.now ~|")
                        pppConfig["ppPageLaunchesSinceLastShown"] = 0

                        // The post-signup flag suppresses the regular page and resets the
                        // counters. Otherwise the total display count goes up by one, and
                        // computeScore uses that count for its show/hide frequency cycle.
                        if (showPostSignUpProgressiveProfilingPage.not()) {
                            pppConfig["showProgressiveProfilingPage"] = true
                            pppConfig["ppPageShownTotalCount"] = ++pppTotalShownCounts
                        }
                        else {
                            pppConfig["showProgressiveProfilingPage"] = false
                            pppConfig["ppPageShownTotalCount"] = 0
                            pppConfig["ppPageLaunchesSinceLastShown"] = 0
                        }
                    }
                    else {
                        pppConfig["showProgressiveProfilingPage"] = false
                        // Launches are counted only while the page stays hidden; the counter is
                        // reset to 0 whenever the page is shown.
                        pppConfig["ppPageLaunchesSinceLastShown"] = ++pppAppLaunchesSinceLastShown
                    }

                    data["configData"] = pppConfig
                    CommonInit.dataManager.put("Auth0ProgressiveProfilingData", data, "persist")
                    Log.v(AUTH0_TAG, "initPPP = " + CommonInit.dataManager.get("Auth0ProgressiveProfilingData"))
                }
                catch (exception: Exception) {
                    Log.v(AUTH0_TAG, "initPPP Exception : " + exception.message)
                }
            }
        }

        /**
         * Only ranks parameters when initPPP has set showProgressiveProfilingPage, the stored list
         * is non-empty and noOfParamsShown is not negative. The stored entry is written back in
         * every case, and the page flags are cleared when nothing is left to ask.
         */
        fun computeScore() {
            val config = CommonInit.util.currentConfigData

            val data = CommonInit.dataManager.get("Auth0ProgressiveProfilingData").toMutableMap()
            val ppConfig = data.getMap("configData")

            val showPPP = ppConfig.getBoolean("showProgressiveProfilingPage", false)
            var emptyParams: Array<String> = emptyArray()
            // The list is split on commas without trimming, so spaces stay part of a name;
            // surrounding double quotes are stripped per item below.
            val emptyParamList = CommonInit.dataManager.get("Auth0ProgressiveProfilingData").getString("emptyParamsList")
            if (emptyParamList != null && emptyParamList.isNotEmpty()) {
                emptyParams = emptyParamList.split(",").toTypedArray()
            }

            val ppPageTotalShownCounts = ppConfig.getInt("ppPageShownTotalCount", 0)

            var paramsShownAllTimes = data.getMap("paramsShownData") ?: mutableMapOf()
            // A negative configured count becomes null, which skips the whole scoring block.
            val noOfParamsShown = config.getInt("noOfParamsShown").let { if (it > -1) it else null }

            Log.v(AUTH0_TAG, "computeScore: showPpp - " + showPPP)
            if (showPPP && emptyParams.isNotEmpty() && noOfParamsShown != null) {
                var params = listOf<Param>()
                Log.v(AUTH0_TAG, "computeScore: compute score start")

                // When every empty param fits on the page, the score is the list position and the
                // weight is 0. The descending sort therefore reverses the list: [a, b, c] scores
                // 0, 1, 2 and comes out c, b, a. Every entry that passes the filters is marked to
                // show.
                if (emptyParams.size <= noOfParamsShown) {
                    for ((index, param) in emptyParams.withIndex()) {

                        val key = param.removeSurrounding("\"")
                        val hideForEvers = config.getString("param_" + key + "_hideForEverAfter", null)?.toIntOrNull()
                        val mand = config.getString("param_" + key + "_mandatory", null).toBoolean()
                        val wei = config.getString("param_" + key + "_weight", null)?.toIntOrNull()
                        val showFr = config.getString("param_" + key + "_showFrequency", null)?.toIntOrNull()
                        val hideFr = config.getString("param_" + key + "_hideFrequency", null)?.toIntOrNull()

                        // A param with no integer weight, showFrequency or hideFrequency in config
                        // is dropped in both branches.
                        if (wei != null && showFr != null && hideFr != null) {
                            // A param stays eligible until its all-time shown count reaches
                            // hideForEverAfter; without that setting there is no limit.
                            when (hideForEvers == null || paramsShownAllTimes.getInt(key) < hideForEvers) {
                                true -> {
                                    params = params + Param(
                                        name = key,
                                        score = index,
                                        weight = 0,
                                        mandatory = mand
                                    )
                                }
                                false -> {}
                            }
                        }
                    }
                }
                else {
                    for (param in emptyParams) {
                        val key = param.removeSurrounding("\"")

                        // Blank names, such as one produced by a trailing comma, are skipped only
                        // in this branch.
                        when (key.isNullOrBlank()) {
                            true -> continue
                            false -> {}
                        }

                        val hideForEvers = config.getString("param_" + key + "_hideForEverAfter", null)?.toIntOrNull()
                        val mand = config.getString("param_" + key + "_mandatory", null).toBoolean()
                        val wei = config.getString("param_" + key + "_weight", null)?.toIntOrNull()
                        val showFr = config.getString("param_" + key + "_showFrequency", null)?.toIntOrNull()
                        val hideFr = config.getString("param_" + key + "_hideFrequency", null)?.toIntOrNull()

                        if (wei != null && showFr != null && hideFr != null) {
                            // Skips a param whose recorded shown count has already reached
                            // hideForEverAfter.
                            when (paramsShownAllTimes.contains(key) && (hideForEvers != null && paramsShownAllTimes.getInt(key) >= hideForEvers)) {
                                true -> continue
                                false -> {}
                            }

                            var score = 0
                            // The display count walks a cycle of showFr + hideFr pages. With
                            // showFr 2 and hideFr 3, counts 1, 2, 6 and 7 score, while 3 to 5 give
                            // 0. A count of 0 gives a remainder of -1, which still scores. The
                            // score is weight squared times showFr, for example 3 * 3 * 2 = 18.
                            if ((ppPageTotalShownCounts - 1) % (showFr + hideFr) < showFr) {
                                score = (wei * wei) * showFr
                            }

                            params = params + Param(
                                name = key,
                                score = score,
                                weight = wei,
                                mandatory = mand
                            )
                        }
                    }
                }
                Log.v(AUTH0_TAG, "computeScore: compute score end")

                /** Sorting by score first, then by weight if equal score, then by param name, all descending */
                Log.v(AUTH0_TAG, "computeScore: sorting start")
                // Subtraction gives the sign for a descending order. Ties on score and weight fall
                // to reverse name order, so "zip" sorts before "city".
                val sortedParams = params.sortedWith(Comparator { a, b ->
                    val scoreDiff = b.score - a.score
                    if (scoreDiff != 0) return@Comparator scoreDiff

                    val weightDiff = b.weight - a.weight
                    if (weightDiff != 0) return@Comparator weightDiff

                    return@Comparator b.name.compareTo(a.name)
                })
                Log.v(AUTH0_TAG, "computeScore: sorting end")

                val parameters = mutableMapOf<String, Any>()
                Log.v(AUTH0_TAG, "computeScore: iterate start")
                // The first noOfParamsShown ranked params get show = true and their all-time count
                // is increased; the rest are still listed with show = false.
                for ((index, element) in sortedParams.withIndex()) {
                    val key = element.name
                    val map = mutableMapOf<String, Any>()
                    val sp = index < noOfParamsShown
                    map["show"] = sp
                    if (sp) {
                        paramsShownAllTimes[key] = paramsShownAllTimes.getInt(key, 0) + 1
                    }
                    map["mandatory"] = element.mandatory
                    parameters[key] = map
                }
                Log.v(AUTH0_TAG, "computeScore: iterate end")

                Log.v(AUTH0_TAG, "computeScore: saving start")
                data["paramsShownData"] = paramsShownAllTimes
                // Replaced wholesale on each scoring run, so names from earlier runs that no
                // longer qualify disappear.
                data["scoreData"] = parameters

                // Nothing qualified for display, so both page flags are turned off.
                if (parameters.keys.size == 0) {
                    // Hide the PPP page
                    val updatedConfig = data.getMap("configData")?.toMutableMap() ?: mutableMapOf()
                    updatedConfig["showProgressiveProfilingPage"] = false
                    updatedConfig["showPostSignUpProgressiveProfilingPage"] = false
                    data["configData"] = updatedConfig
                }
            }

            // Also runs when showPPP is false: an empty stored list always clears both flags.
            if (emptyParams.isEmpty()) {
                // Hide the PPP page
                val updatedConfig = data.getMap("configData")?.toMutableMap() ?: mutableMapOf()
                updatedConfig["showProgressiveProfilingPage"] = false
                updatedConfig["showPostSignUpProgressiveProfilingPage"] = false
                data["configData"] = updatedConfig
            }

            CommonInit.dataManager.put("Auth0ProgressiveProfilingData", data, "persist")
            Log.v(AUTH0_TAG, "computeScore: saving end")
            Log.v(AUTH0_TAG, "computeScore: config: " + CommonInit.dataManager.get("Auth0ProgressiveProfilingData"))
        }

        /**
         * Appends prefix plus the key with its first letter capitalized for every entry whose
         * value is empty or not a String. For example, {"city": ""} with "primary" gives
         * "primaryCity,". An empty map returns "". An empty key makes key[0] throw.
         */
        private fun findMissingAddressParams(arrayItem: Map<*, *>, addressPrefix: String) : String {

            var addressParamsString = ""
            for (addressParam in arrayItem) {
                val value = addressParam.value as? String ?: ""
                if (value.isNullOrEmpty()) {
                    val key = addressParam.key as? String ?: ""
                    val formattedKey = "" + key[0].uppercaseChar() + key.substring(1)
                    addressParamsString += "" + addressPrefix + "" + formattedKey + ","
                }
            }

            return addressParamsString
        }

        /**
         * Returns missing field names joined by commas with the trailing comma removed. For
         * example, {"firstName": "", "phoneNumbers": {"primaryPhone": "1"}} gives
         * "firstName,secondaryPhone".
         */
        fun processMetadata(metadata: MutableMap<String, Any>) : String {
            var missingMetaData = ""

            for (item in metadata) {
                val key = item.key
                val value = item.value

                when {
                    value is String && (value).isBlank() -> {
                        missingMetaData += "" + key + ","
                    }

                     // Only absent or null phone entries count as missing; an empty phone string
                     // does not.
                     value is Map<*, *> && key == "phoneNumbers" -> {
                         val phoneNos = value as? Map<String, String>
                        for (field in listOf("primaryPhone", "secondaryPhone")) {
                            if (phoneNos?.get(field) == null) {
                                missingMetaData += "" + field + ","
                            }
                        }
                    }

                    // If several addresses share a type, the last one of that type decides its
                    // fields.
                    value is List<*> && key == "addresses" -> {
                        var primaryMissingFields: String? = null
                        var secondaryMissingFields: String? = null

                        for (item in value) {
                             if (item is Map<*, *>) {
                                 val addressType = item["type"] as? String ?: ""
                                 if (addressType == "P") {
                                     primaryMissingFields = findMissingAddressParams(item, "primary")
                                 }

                                 val addressType2 = item["type"] as? String ?: ""
                                 if (addressType2 == "S") {
                                     secondaryMissingFields = findMissingAddressParams(item, "secondary")
                                 }
                             }
                         }

                        // Without an address of that type, the empty-map call yields "", so a
                        // missing address entry adds nothing here.
                        if (primaryMissingFields == null) {
                            primaryMissingFields = findMissingAddressParams(mutableMapOf<Any, Any>(), "primary")
                        }

                        if (secondaryMissingFields == null) {
                            secondaryMissingFields = findMissingAddressParams(mutableMapOf<Any, Any>(), "secondary")
                        }
                        // Secondary address gaps are reported only when the primary address has
                        // none.
                        if (primaryMissingFields.isNullOrBlank().not()) {
                            missingMetaData += primaryMissingFields
                        }
                        else if (secondaryMissingFields.isNullOrBlank().not()) {
                            missingMetaData += secondaryMissingFields
                        }
                    }
                }

                // Null values add fixed field lists for addresses and phones and the bare key
                // otherwise. Non-null values of other types, such as numbers, add nothing.
                if (value == null) {
                    when {
                        key == "addresses" -> {
                            missingMetaData += "primaryStreet1,primaryStreet2,primaryCity,primaryStateCode,primaryZipCode,"
                        }

                        key == "phoneNumbers" -> {
                            missingMetaData += "primaryPhone,secondaryPhone,"
                        }

                        else -> {
                            missingMetaData += key + ","
                        }
                    }

                }
            }

            if (missingMetaData.isBlank().not()) {
                // Drops the final comma that every appended name carries.
                missingMetaData = missingMetaData.substring(0, missingMetaData.length -1)
            }

            return missingMetaData
        }

        /**
         * Returns true as soon as any configured required field occurs as a substring of the
         * missing list, so "Phone" matches "primaryPhone". An empty piece from a doubled or
         * trailing comma matches any string.
         */
        fun shouldShowStaticPP(missingParamsString: String): Boolean {
            val requiredParamsConfig = CommonInit.evaluator.evaluate("|~ CurrentAppConfig.requiredFields ~|")
            Log.d(AUTH0_TAG, "shouldShowStaticPP:requiredParams= "+requiredParamsConfig + ",  missingParamsString = "+missingParamsString + " ")
            if(requiredParamsConfig.isNotEmpty()){
                requiredParamsConfig.split(",").forEach {
                    param ->
                    if(missingParamsString.contains(param)){
                        return true
                    }
                }
            }
            return false;
        }
    }

    /**
     * Score, then weight, then name drive the ranking in computeScore; mandatory is copied
     * straight into each scoreData entry.
     */
    data class Param (
        val name: String,
        val score: Int,
        val weight: Int,
        val mandatory: Boolean
    )

    open class IOException : RuntimeException()

}
