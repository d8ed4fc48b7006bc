package com.quaridor.ccmd.data.tools

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Base64
import app.action.ViewUtils2
import app.crypto.AppLog
import app.crypto.SpanStyler
import app.data.ApiLoader
import app.data.DataStore
import app.data.JsonData
import app.data.OfferDataProcessor
import app.data.PageCache2
import app.ui.AppInitializer
import com.quaridor.ccmd.controller.AnalyticsManager
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest
import com.quaridor.ccmd.core.tools.Format
import com.quaridor.ccmd.data.tools.ContentStringUtils.buildAppInfo
import com.quaridor.ccmd.data.tools.ContentStringUtils.readAssetFile
import com.quaridor.ccmd.data.tools.ContentStringUtils.resolveTemplate
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask
import network.HttpClient
import java.nio.charset.StandardCharsets
import java.util.Comparator
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class AppDataLoader {

    companion object helper {
         fun applyProjectSettings(projectRootData: JsonData) {
            // Settings come from the project root when present, otherwise from the settings page
            // data, and empty data is used if neither exists.
            val settingsData = (if(projectRootData.hasKey("settings")) projectRootData.getData("settings") else {
                ViewUtils2.parsePageData("|~ StaticContent.AppSettings.Container.SettingsContainer ~|")
            }) ?: JsonData()

            if(settingsData.hasKey("formats")) {
                settingsData.getData("formats")?.let { Format.loadFormats(it) }
            }

            if(settingsData.hasKey("styles")) {
                settingsData.getData("styles")?.let { SpanStyler.load(it) }
            }

            // The parser is initialized after the formats load, in the same order AppFormatsTask
            // uses.
            ExpressionParser.initialize()

        }

        /**
        * Loads the app project config data from Cache or Assets folder.
        * @return project config JsonData
        */
        fun loadProjectData(context: Context): JsonData {
            var projectData = JsonData()

            if(projectData.isEmpty()) {
                projectData = loadCachedData(context)
            }

            val projData = projectData.getData("projectData")
            if(projData == null || projData.isEmpty()) {
                // When the cache lacks a non-empty "projectData", the bundled data replaces the
                // cached result entirely, so any cached "componentData" is dropped with it.
                projectData = loadBundledData(context)
            }

            return projectData
        }

        /**
         * Loads the project config data from shared preference cache.
         * @return JsonData with the cached "projectData" and "componentData", if they exist
         * @see loadBundledData
         */
        private fun loadCachedData(context: Context) : JsonData {
            val jsonData = JsonData()

            val dataManagerPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            var projData = JsonData()
            var compData = JsonData()

            val projDataStr = dataManagerPrefs.getString("projectData", "")
            if(!projDataStr.isNullOrEmpty()) {
                projData = JsonData(projDataStr)

                val bundle = Bundle()
                bundle.putString("JSONVersion", projData.getStringOrDefault("JSON_VERSION", "no json version found"))
                bundle.putString("versionInfo", buildAppInfo(context).toString())

                // Both cached strings log the same event name. Only the project data event carries
                // a JSON version.
                AnalyticsManager.getInstance().logEvent("load_local_cached_JSON", bundle)
            }

            val compDataStr = dataManagerPrefs.getString("componentData", "")
            if(!compDataStr.isNullOrEmpty()) {
                compData = JsonData(compDataStr)

                val bundle = Bundle()
                bundle.putString("versionInfo", buildAppInfo(context).toString())

                AnalyticsManager.getInstance().logEvent("load_local_cached_JSON", bundle)
            }

            if(!projData.isEmpty()) {
                jsonData.putData("projectData", projData)
            }

            if(!compData.isEmpty()) {
                jsonData.putData("componentData", compData)
            }

            return jsonData
        }

        /**
         * Loads the project config data from configuration stored in the app assets directory.
         * @return JsonData with the bundled "projectData" and "componentData", if they exist
         * @see loadCachedData
         */
        private fun loadBundledData(context: Context): JsonData {
            val jsonData = JsonData()

            var projData = JsonData()
            var compData = JsonData()

            var projDataStr = readAssetFile("App.json", context)
            // Each asset is parsed only when it is non-empty, and an empty JsonData is never
            // stored under its key.
            if (!projDataStr.isNullOrEmpty()) {
                projData = JsonData(projDataStr)

                val bundle = Bundle()
                bundle.putString("JSONVersion", projData.getStringOrDefault("JSON_VERSION", "no json version found"))
                bundle.putString("versionInfo", buildAppInfo(context).toString())

                AnalyticsManager.getInstance().logEvent("load_local_default_JSON", bundle)
            }

            val compDataStr = readAssetFile("Default_Component.json", context)
            if (!compDataStr.isNullOrEmpty()) {
                compData = JsonData(compDataStr)

                val bundle = Bundle()
                bundle.putString("versionInfo", buildAppInfo(context).toString())

                AnalyticsManager.getInstance().logEvent("load_local_default_component_JSON", bundle)
            }

            if(!projData.isEmpty()) {
                jsonData.putData("projectData", projData)
            }

            if(!compData.isEmpty()) {
                jsonData.putData("componentData", compData)
            }

            return jsonData
        }

        /**
         * Makes a http GET request with the given content type (and body, if given) and returns the content received from the given URL.
         */
        fun postJsonAsync(scope: CoroutineScope, url: String, contentType: String, postData: String?): Deferred<String> {
            return scope.async {
                val httpRequest = BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET)
                httpRequest.setUrl(url)
                httpRequest.putHeader("Content-Type", contentType)

                // A body is attached only when one is given. A null response from the client
                // becomes an empty string, never null.
                if(!postData.isNullOrEmpty()) {
                    httpRequest.setBody(JsonData(postData))
                }

                HttpClient.getInstance().execute(httpRequest) ?: ""
            }
        }


        /**
         * Initialize the DataStore for a given key with the given file if present, or empty if not.
         * @param dmKey The key being initialized.
         * @param dataFile Optional file name that will contain the initial data to populate the dmKey with.
         */
        private fun initDataFor(dmKey: String, dataFile: String?): JsonData {
            // Without a file name the key is stored as empty data, so later calls see the key but
            // still re-initialize it.
            val dmData = if(!dataFile.isNullOrEmpty()) {
                val dataFileContent = readAssetFile(dataFile, ApiLoader.context)
                JsonData(dataFileContent)
            } else {
                JsonData()
            }
            DataStore.getInstance().putKeepingScope(dmKey, dmData)
            return dmData
        }

        /**
         * Returns the data stored for the given DM key, initializing it from the given data file
         * (a file in the assets directory of the app) or empty if there is no data yet.
         */
        fun getOrCreateData(dmKey: String, dataFile: String?): JsonData {

            // Set intermediate data to the current data store data, if present.
            return if (DataStore.getInstance().getMemoryCache().containsKey(dmKey)) {
                // A key that is present but holds null or empty data is re-initialized from the
                // data file, and that overwrites the stored entry.
                DataStore.getInstance().getData(dmKey)?.let {
                    if(it.isEmpty()) {
                        // We have a key reference in the data store, but no actual value.  Use input param dataFile as init data.
                        initDataFor(dmKey, dataFile)
                    } else {
                        it
                    }
                } ?: initDataFor(dmKey, dataFile)
            } else {
               initDataFor(dmKey, dataFile)
            }
        }

        fun getLogTag(): String {
            return TAG
        }


        /**
         * Gets the value from the data store stored at the given path.
         *
         * @param target path (e.g. userTaskProfileData.offerQuote)
         *
         * @return the value if there's something stored at the given path, otherwise empty data
         */
        fun getDataAtPath(target: String): JsonData {
            // We want to parse the path into its various parts.  There are two separators we have to handle when parsing the path:
            //  1) the last dot (.), which divides the last key from the rest of the path
            //  2) the dots in between that denote layers in the hierarchy.
            // It is possible for both kinds of dots to exist in a path, so we walk it carefully in two steps.
            val baseKeySeparatorIndex = target.indexOf('.')
            val lastIndexToSeparatorIndex = target.lastIndexOf('.')
            // The walk runs only when the path has a dot after position 0. For "a.b[2].c" the base
            // key is "a", the layers are ["b[2]", "c"], and the walk takes element 2 of list "b"
            // and then key "c". A non-numeric index throws from toInt.
            if(baseKeySeparatorIndex > 0 && lastIndexToSeparatorIndex > 0) {

                val baseKey = target.substring(0, baseKeySeparatorIndex)
                val lastKey = target.substring(lastIndexToSeparatorIndex + 1)

                // Start the spider walk.  Take the base key and get the data from the data store.
                var currentLayer : JsonData? = DataStore.getInstance().getData(baseKey)
                val subpathLayers = target.substring(baseKeySeparatorIndex+1).split(".")
                subpathLayers.forEachIndexed { index, layerKey ->
                    if(currentLayer == null)
                        // This skips only the current iteration. Once a layer is null, every later
                        // layer is skipped too, and the method falls through to the whole-path
                        // lookup.
                        return@forEachIndexed

                    // The last key of the path finishes the walk.
                    if(index == (subpathLayers.size - 1) && layerKey == lastKey) {
                        if (layerKey.contains("]")) {
                            val listKey = layerKey.substring(0, layerKey.indexOf('['))
                            val listIndex = layerKey.substring(layerKey.indexOf('[') + 1, layerKey.indexOf(']'))
                            // When the list key is absent, the result is empty data. An index
                            // beyond the list size still throws.
                            return if (currentLayer!!.hasKey(listKey)) {
                                currentLayer!!.getDataList(listKey)[listIndex.toInt()]!!
                            } else {
                                JsonData()
                            }
                        }
                        // A missing final key yields empty data, never null.
                        return currentLayer!!.getData(layerKey) ?: JsonData()
                    }

                    currentLayer = if (layerKey.contains("]")) {
                        currentLayer!!.getDataList(layerKey.substring(0, layerKey.indexOf('[')))[layerKey.substring(layerKey.indexOf('[') + 1, layerKey.indexOf(']')).toInt()]
                    } else {
                        //  We know we're not dealing with a list of objects, so assume dot walking is easy.
                        currentLayer!!.getData(layerKey)
                    }
                }
            }

            // The walk did not finish on the last key, so look up the whole path as a key.
            return DataStore.getInstance().getData(target) ?: JsonData()
        }

        /**
         * Gets the array from the data store stored at the given path.
         *
         * @param target path (e.g. userTaskProfileData.offerQuote)
         *
         * @return the value if there's something stored at the given path, otherwise an empty list
         */
        fun getListAtPath(target: String): MutableList<JsonData> {
            // We want to parse the path into its various parts.  There are two separators we have to handle when parsing the path:
            //  1) the last dot (.), which divides the last key from the rest of the path
            //  2) the dots in between that denote layers in the hierarchy.
            // It is possible for both kinds of dots to exist in a path, so we walk it carefully in two steps.
            val baseKeySeparatorIndex = target.indexOf('.')
            val lastIndexToSeparatorIndex = target.lastIndexOf('.')
            if(baseKeySeparatorIndex > 0 && lastIndexToSeparatorIndex > 0) {

                val baseKey = target.substring(0, baseKeySeparatorIndex)
                val lastKey = target.substring(lastIndexToSeparatorIndex + 1)

                // Start the spider walk.  Take the base key and get the data from the data store.
                var currentLayer : JsonData? = DataStore.getInstance().getData(baseKey)
                val subpathLayers = target.substring(baseKeySeparatorIndex+1).split(".")
                subpathLayers.forEachIndexed { index, layerKey ->
                    if(currentLayer == null)
                        return@forEachIndexed

                    // The last key of the path finishes the walk.
                    if(index == (subpathLayers.size - 1) && layerKey == lastKey) {
                        // The last segment is read as a list under its literal key, so brackets
                        // are not parsed here, unlike in getDataAtPath.
                        return currentLayer!!.getDataList(layerKey)
                    }

                    currentLayer = if (layerKey.contains("]")) {
                        currentLayer!!.getDataList(layerKey.substring(0, layerKey.indexOf('[')))[layerKey.substring(layerKey.indexOf('[') + 1, layerKey.indexOf(']')).toInt()]
                    } else {
                        //  We know we're not dealing with a list of objects, so assume dot walking is easy.
                        currentLayer!!.getData(layerKey)
                    }
                }

                // An empty list is returned when a layer is missing or the path has no usable dot.
                return arrayListOf()
            } else {
                return arrayListOf()
            }
        }

        fun parseLatLngBounds(latLngString : String ): LatLngBounds {
            // The format is "neLat:neLng:swLat:swLng", the same layout formatBounds writes.
            // "40.0:-73.0:39.0:-74.0" gives NE (40, -73) and SW (39, -74). Fewer than four parts
            // or a non-number throws.
            val coords = latLngString.split(":")
            val northEast = LatLng(coords[0].toDouble(), coords[1].toDouble())
            val southWest = LatLng(coords[2].toDouble(), coords[3].toDouble())
            // LatLngBounds takes the southwest corner first.
            return LatLngBounds(southWest, northEast)
        }

        fun formatBounds(latLng: LatLngBounds): String {
            return "${latLng.northeast.latitude}:${latLng.northeast.longitude}:${latLng.southwest.latitude}:${latLng.southwest.longitude}"
        }

        fun storeLaunchActions() {

            val launchData = DataStore.getInstance().loadFromPrefs("AppLaunchActionsData") ?: JsonData()

            // The non-null assertion throws if the template does not resolve. An empty result
            // still stores an empty list, so both launch-action keys always exist after this call.
            var loggedInActionsStr = resolveTemplate("|~ StaticContent.AppLaunchActions.AppLoggedInLaunchActions.actions ~|", null)!!
            if(loggedInActionsStr.isNotEmpty()) {
                launchData.putDataListFromString("AppLoggedInLaunchActions", loggedInActionsStr)
            } else {
                // There are no items for this list.  Init empty actions.
                launchData.putDataList("AppLoggedInLaunchActions", emptyList())
            }

            var loggedOutActionsStr = resolveTemplate("|~ StaticContent.AppLaunchActions.AppLoggedOutLaunchActions.actions ~|", null)!!
            if(loggedOutActionsStr.isNotEmpty()) {
                launchData.putDataListFromString("AppLoggedOutLaunchActions", loggedOutActionsStr)
            } else {
                // There are no items for this list.  Init empty actions.
                launchData.putDataList("AppLoggedOutLaunchActions", emptyList())
            }

            // Both lists are written together under one persisted key.
            DataStore.getInstance().put("AppLaunchActionsData", launchData, "persist")
        }

        /**
         * Get the launch path data from the data store.
         *
         * @return the launch path from the data store.
         */
        fun getLaunchPath(launchData: JsonData): String {
            val uri = getLaunchUri(launchData)
            // Every "/" is removed, not just the leading one, so the path "/offers/list" becomes
            // "offerslist".
            return uri.path!!.replace("/","")
        }

        /**
         * Get the launch uri data from the data store.
         *
         * @return the launch uri from the data store.
         */
        fun getLaunchUri(launchData: JsonData): Uri {
             return Uri.parse(launchData.getStringOrEmpty("launchDeepLinkUri"))
        }

        /**
         * Stores any data found in the given data in DM LocalStorage; keys that start with a ('+', '$', or '~')
         * are stored without those "special" first characters.
         * @param data JsonData of the data that needs to be stored in the DM
         */
        fun storeBranchParams(data: JsonData) {
            // The new values are merged into any existing BranchParamData rather than replacing
            // it.
            val storeData = DataStore.getInstance().getData("BranchParamData") ?: JsonData()
            val dataIter = data.keys()

            while (dataIter.hasNext()) {
                val key = dataIter.next() as String
                if (key.startsWith("$") || key.startsWith("+") || key.startsWith("~")) {
                    // Only the first character is stripped, so "$$x" is stored as "$x". A stripped
                    // key that matches an unprefixed key overwrites whichever was stored first.
                    val strippedKey = key.substring(1) // Strings stripped of first char
                    storeData.putString(strippedKey, data.getStringOrEmpty(key))
                } else {
                    storeData.putString(key, data.getStringOrEmpty(key))
                }
            }

            DataStore.getInstance().put("BranchParamData", storeData, "no")
        }

        /**
         * Decodes the base 64 part after the last '|' of a value marked as "closed"; other values are returned unchanged.
         */
        fun resolveClosedValue(value: String): String {
            // The marker is matched case-insensitively and with whitespace trimmed, so " Closed
            // |<base64>" is decoded from the text after the last "|".
            val valStr = value.substringBefore("|").trim().lowercase()

            if (valStr == "closed") {
                val base64EncodedStr = value.substringAfterLast("|")
                return decodeBase64(base64EncodedStr)
            }

            return value
        }

        /**
         * Reads a base 64 encoded string to UTF-8 text.
         * @param value string that is the js code to decode
         * @return The body of a formerly base 64 encoded string
         */
        fun decodeBase64(value: String): String {
            return try {
                val bytes = Base64.decode(value.trim(), Base64.DEFAULT)
                String(bytes, StandardCharsets.UTF_8)
            } catch (e: IllegalArgumentException) {
                // Input that is not valid base 64 yields an empty string and is recorded to
                // Crashlytics rather than thrown.
                FirebaseCrashlytics.getInstance().recordException(e)
                // this can happen if the string is poorly formatted garbage
                e.printStackTrace()
                ""
            }
        }

        /**
         * Groups the values of all keys that contain "excPartnerAttributes" and an underscore by the part of the key
         * before the underscore; the part after it is the attribute name.
         * @return one JsonData of attributes per group, empty if the data has no partner attributes
         */
        fun getPartnerAttributes(data: JsonData): ArrayList<JsonData> {
            val partnerAttributes = arrayListOf<JsonData>()
            // This is a quick check on the serialized text. It can also match a value, so the key
            // loop still filters by key.
            if (!data.toString().contains("excPartnerAttributes")) {
                return partnerAttributes
            }

            // Groups keep the order in which their first key was seen. Attributes within a group
            // use HashMap order.
            val attributesByGroup = LinkedHashMap<String, HashMap<String, String>>()
            val dataIter = data.keys()
            while (dataIter.hasNext()) {
                val key = dataIter.next() as String
                if (key.contains("excPartnerAttributes") && key.contains("_")) {
                    // Only the first two "_" parts are used: the first names the group and the
                    // second the attribute, and anything after them is ignored. A repeated group
                    // and attribute pair keeps the last value read.
                    val keyParts = key.split("_")
                    val groupKey = keyParts[0]
                    val attributeName = keyParts[1]
                    if (attributesByGroup.containsKey(groupKey)) {
                        attributesByGroup[groupKey]!!.put(attributeName, data.getStringOrEmpty(key))
                    } else {
                        val attributes = HashMap<String, String>()
                        attributes.put(attributeName, data.getStringOrEmpty(key))
                        attributesByGroup.put(groupKey, attributes)
                    }
                }
            }

            for ((_, attributes) in attributesByGroup) {
                val attributeData = JsonData()
                for ((attributeName, attributeValue) in attributes) {
                    attributeData.putString(attributeName, attributeValue)
                }
                partnerAttributes.add(attributeData)
            }
            return partnerAttributes
        }


        val version: String
            get() = "1.30.0"

        /**
         * Register an EventTask called for when a page datamanager key is created, with the associated action data for its API call.
         * The eventTask handles basic processing of data AFTER the dataManager object is available.
         */
        fun registerPageAvailableTask(appPageName:String, apiActionData:JsonData) {
            // For page "Offers" the event key is "OffersAvailable".
            val pageAvailableTaskKey = "${appPageName}Available"
            EventManager.addEventTask(pageAvailableTaskKey, PageAvailableTask(appPageName, apiActionData))
        }

        fun assetExists(context:Context, fileName: String): Boolean {
            // This lists only the root of the assets folder, so a file in a subfolder is never
            // found.
            return context.resources.assets.list("")!!.contains(fileName)
        }

        /**
         * Checks for a successful, connected network connection using the context application context.
         */
        fun isNetworkConnected(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNector = connectivityManager.activeNetworkInfo

            // Returns false when there is no active network.
            return activeNector != null && activeNector.isConnected
        }

        fun sortByField(offerData: List<JsonData>, key : String, ascending: Boolean) : List<JsonData>
                = offerData.sortedWith(createValueComparator(key, ascending))


        //-----------------------------------------------------------------------------------------------------------------------
        // Comparator Helpers
        //-----------------------------------------------------------------------------------------------------------------------
        private fun createValueComparator(key: String, ascending: Boolean): Comparator<Any> = FloatValueComparator(key, ascending)

        private class FloatValueComparator(private val key: String, private val ascending: Boolean) : Comparator<Any> {

            override fun compare(jsonObj1: Any, jsonObj2: Any): Int {
                val value1 = (jsonObj1 as JsonData).getStringOrEmpty(key)
                val value2 = (jsonObj2 as JsonData).getStringOrEmpty(key)

                //Hold empty values to bottom of the sort.
                if(value1.isEmpty() || !ContentStringUtils.isFloat(value1)) {
                    return if(value2.isEmpty() || !ContentStringUtils.isFloat(value2)) 0 else 1
                } else {
                    //second check to see if empty values are there.  If they are put them after value 1 but before value2
                    if(value2.isEmpty() || !ContentStringUtils.isFloat(value2)) {
                        return -1
                    } else if(ascending)
                        return value1.toFloat().compareTo(value2.toFloat())
                    else
                        return value2.toFloat().compareTo(value1.toFloat()) // Values are reversed for descending sort
                }

            }
        }

        fun parseErrorMessage(errorMessage: String): JsonData {
            val errorContentData = JsonData()

            if (errorMessage.contains("|")) {
                // The "|" is escaped because it is a regex metacharacter. "Oops|Try again" gives
                // title "Oops" and message "Try again". Text after a second "|" is ignored, and
                // blank parts become "default".
                val messageArray = errorMessage.split("\\|".toRegex())

                AppLog.debug(TAG, "Title received: " + messageArray[0])
                AppLog.debug(getLogTag(), "Message received: " + messageArray[1])

                var titleStr = messageArray[0].trim()
                if (titleStr.isEmpty()) {
                    titleStr = "default"
                }
                errorContentData.putString("title", titleStr)

                var detailStr = messageArray[1].trim()
                if (detailStr.isEmpty()) {
                    detailStr = "default"
                }
                errorContentData.putString("message", detailStr)
            } else {
                // Without a separator the whole message is the detail, and the title is "default".
                errorContentData.putString("title", "default")

                var msgStr = errorMessage.trim()
                if (msgStr.isEmpty()) {
                    msgStr = "default"
                }
                errorContentData.putString("message", msgStr)
            }

            return errorContentData
        }


        fun getDefaultPage(projectConfig: JsonData): String {
            var defaultPage: String
            //check for member level and use different value if logged in or logged out
            if(ViewUtils2.isConfigured()) {
                // The page key is chosen by whether ViewUtils2 is configured. A missing key yields
                // an empty string.
                defaultPage = ViewUtils2.getSettings(projectConfig).getStringOrEmpty("loggedInDefaultPage")
            } else {
                //default for loggedOut members
                defaultPage = ViewUtils2.getSettings(projectConfig).getStringOrEmpty("loggedOutDefaultPage")
            }
            return defaultPage
        }

        fun buildDeviceTag(): String {
            var devices = ""
            try {
                val result = JSONArray()
                val deviceObj = JSONObject()

                deviceObj.put("deviceType", "and")
                deviceObj.put("deviceModeType", "cons")
                deviceObj.put("deviceOSVer", Build.VERSION.RELEASE)
                deviceObj.put("DeviceID", Build.MODEL)

                result.put(deviceObj)
                devices = result.toString()
                // The result is a one-element JSON array such as [{"deviceType":"and",...}]. If
                // building it fails, an empty string is returned.
                devices = devices.replace("\n", "")
            } catch (e: JSONException) {
                AppLog.errorWithTrace("DeviceTag", "Caught JSONException", e)
            }
            return devices
        }

        private val TAG = AppDataLoader::class.java.simpleName

        class PageAvailableTask(private val appPageName: String, private val data: JsonData ) : EventTask {
            override fun onEvent() {
                val pageDataManagerKey = data.getStringOrEmpty("dataManagerKey")
                // If the key has no data yet the task does nothing. Otherwise the stored data is
                // replaced by its processed form.
                DataStore.getInstance().getData(pageDataManagerKey)?.let {
                    val processedData = OfferDataProcessor.manipulateResponse(data.getStringOrEmpty("apiAction"), it, null)
                    DataStore.getInstance().putKeepingScope(pageDataManagerKey, processedData)
                }
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------------------------
    // Internal Resources
    //-----------------------------------------------------------------------------------------------------------------------

    class ExternalizedCodeTask : EventTask {
        override fun onEvent() {
            val apManager = PageCache2.getInstance()
            if (apManager.hasPage("ExternalizedCode")) {
                val externalCodeUrls = ViewUtils2.parsePageData("|~ StaticContent.ExternalizedCode ~|") ?: JsonData()
                val externalCodeData = DataStore.getInstance().getData("ExternalCodeData") ?: JsonData()
                val savedExternalCodeData = JsonData()
                // Merging the configured URLs into the previously saved keys means a key that is
                // saved but no longer configured is still visited, finds no URL and is removed
                // below.
                externalCodeData.merge(externalCodeUrls) // Make sure we include any new keys in the external code.

                val externalCodeDataKeysIter = externalCodeData.keys()
                // The latch count equals the number of keys after the merge, and each coroutine
                // counts down exactly once on every path, so the await below returns only after
                // every key has been handled. Any new early exit inside the coroutine must still
                // reach countDown.
                val externalCodeSyncLatch = CountDownLatch(externalCodeData.keyCount())
                while (externalCodeDataKeysIter.hasNext()) {
                    val curKey = externalCodeDataKeysIter.next() as String

                    CoroutineScope(Dispatchers.IO).launch {

                        var curValueChanged = false

                        if (externalCodeUrls.hasKey(curKey)) {
                            // If there's a URL for this key, we initiate a GET request.
                            val curNetworkUrl = externalCodeUrls.getStringOrEmpty(curKey)
                            val httpResponse = postJsonAsync(this, curNetworkUrl, "application/json", null).await()

                            // If we have a JSON response from the network, we store it under the key.
                            // If there is no response from the network, we err on the side of caution and remove the key/value from our DM/SP.
                            if (httpResponse.isNotEmpty() && httpResponse[0] == '{') {
                                val jsonResponse = JsonData(httpResponse)

                                if (!jsonResponse.isEmpty()) {
                                    // Always remove the "httpCode" field from the JSON.
                                    jsonResponse.remove("httpCode")
                                    DataStore.getInstance().put(curKey, jsonResponse, "persist")
                                    // Keep the URL of this key in the saved external code data.
                                    savedExternalCodeData.putString(curKey, externalCodeUrls.getStringOrEmpty(curKey))
                                    curValueChanged = true
                                }
                            }
                        }

                        // We did not have a JSON response, or there is no URL for the key. Clear it completely.
                        if (!curValueChanged) {
                            // The key is removed from both the in-memory store and the
                            // preferences, so a stale value does not come back on the next launch.
                            DataStore.getInstance().remove(curKey)
                            DataStore.getInstance().removePrefs(curKey)
                        }

                        // We don't complete & save the intermediateData map until ALL items in the original data map have been evaluated.
                        externalCodeSyncLatch.countDown()
                    }
                }

                // Done with initial run, block until all network events are complete.
                try {
                    // This blocks the thread running onEvent until every key has counted down.
                    // ExternalCodeData is rewritten only afterwards, so it then holds just the
                    // keys whose fetch produced a non-empty JSON object.
                    externalCodeSyncLatch.await()
                    DataStore.getInstance().put("ExternalCodeData", savedExternalCodeData, "persist")
                } catch (ex: InterruptedException) {
                    ex.printStackTrace()
                }
            }
        }
    }

    class AppFormatsTask : EventTask {
        override fun onEvent() {
            val apManager = PageCache2.getInstance()
            // Formats are reloaded only when the page is cached and project data has already been
            // loaded.
            if (apManager.hasPage("AppFormats") && !DataStore.getInstance().getProjectData(null).isEmpty()) {
                ViewUtils2.parsePageData("|~ StaticContent.AppFormats.Container.FormatsContainer ~|")?.let { Format.loadFormats(it) }
                ExpressionParser.initialize()
            }
        }
    }

    class AppStylesTask : EventTask {
        override fun onEvent() {
            val apManager = PageCache2.getInstance()
            // The same preconditions as AppFormatsTask apply, but no expression parser
            // re-initialization follows.
            if (apManager.hasPage("AppStyles") && !DataStore.getInstance().getProjectData(null).isEmpty()) {
                ViewUtils2.parsePageData("|~ StaticContent.AppStyles.Container.StylesContainer ~|")?.let { SpanStyler.load(it) }
            }
        }
    }

    class AppImageCdnTask(private val context: Context) : EventTask {
        override fun onEvent() {
            val apManager = PageCache2.getInstance()
            if (apManager.hasPage("AppImageCDN")) {
                AppInitializer.initImageCdn(context)
            }
        }
    }
}
