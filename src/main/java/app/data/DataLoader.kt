/*
 * Runs a data-loading action described by a JsonData node and publishes the result. load checks
 * connectivity and applies action overrides. It then either dispatches inner actions or applies
 * paging, and starts launchAction on GlobalScope. launchAction merges actionsData into the node,
 * may stop to wait for location, and then calls loadData, which executes the request through
 * MemberService and passes the result to handleResponse. handleResponse writes or merges the
 * result into DataStore, fires named events, and always ends with a DATA_LOAD_FINISHED local
 * broadcast. The shared registry maps action names to their Jobs so that dispatchAction can cancel
 * them.
 */
package app.data

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.action.ActionDispatcher
import app.crypto.AppLog
import app.location2.CoreLocationManager
import app.member.MemberService
import com.quaridor.ccmd.data.tools.AppDataLoader
import com.quaridor.ccmd.ui.CcmdActivity
import com.melvero.common.data.DataLoadHelperInterface
import com.melvero.common.event.EventManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONException

abstract class DataLoader {

    companion object {

        private val TAG = DataLoader::class.java.simpleName


        /**
         * Action name to the Job started by load. Entries are overwritten by a later load with the
         * same name and are never removed, so only the most recent Job per name can be cancelled.
         */
        private val registry = hashMapOf<String, Any>()

        /**
         * Runs inside the async Job started by load. Returns without loading when there is no
         * actionName or when ApiLoader does not treat the node as a custom container.
         */
        private fun launchAction(n: JsonData, activity: CcmdActivity?, dlhi: DataLoadHelperInterface?){

            val actionName = n.getStringOrEmpty("actionName")

            if (actionName.isNullOrEmpty()) {
                return
            }

            if (!ApiLoader.getInstance().isCustomContainer(n)) {
                return
            }

            // The actionsData child is merged into the node itself, so its keys (locationRequired,
            // requiredAppPage and others) are read from the merged node below. The location
            // branches pass this child on and need it to be present.
            val copy = n.getData("actionsData")

            n.merge(copy)

            if(!n.isEmpty()) {
                // Location checks run in a fixed order, and the first one that matches notifies
                // CoreLocationManager and abandons this load. For example, a node without
                // permission status set but with a rationale to show stops at the rationale step.
                if (n.getBoolean("locationRequired")) {
                    if (CoreLocationManager.shouldUpdateCurrentLocation()) {
                        CoreLocationManager.notifyLocationWait(copy!!)
                        return
                    }
                    if (activity != null && CoreLocationManager.shouldShowRequestPermissionRationale(activity)) {
                        CoreLocationManager.notifyLocationRationale(copy!!)
                        return
                    }
                    if (!CoreLocationManager.isLocationPermissionStatusSet()) {
                        CoreLocationManager.notifyLocationPermissionAvailable(copy!!)
                        return
                    }
                    if (!CoreLocationManager.hasCurrentLocation()) {
                        CoreLocationManager.notifyCurrentLocationAvailable(copy!!)
                        return
                    }
                }

                val requiredAppPageList = n.getStringList("requiredAppPage")

                // Missing pages only register a page-available task for this node; loading still
                // continues below.
                for (pageName in requiredAppPageList) {
                    if (!(PageCache2.getInstance().hasPage(pageName))) {
                        AppDataLoader.helper.registerPageAvailableTask(pageName!!, n)
                    }
                }
            }

            // runBlocking makes loadData finish on the Job's thread before launchAction returns.
            runBlocking {
                loadData(n, activity, dlhi)
            }
        }

        private fun fireCompletedEvent(n: JsonData) {
            if (n.hasKey("completedEvent")) {
                val eventName = n.getStringOrEmpty("completedEvent")
                EventManager.executeEvent(eventName)
            }
        }

        /**
         * Entry point. When no activity is given, the context is used if it is a CcmdActivity.
         * Without a network connection, only a toast is shown and nothing is loaded.
         */
        fun load(context: Context, activity: CcmdActivity?, loadData: JsonData, dlhi: DataLoadHelperInterface? = null) {

            var activity = activity

            if (activity == null) {
                if (context is CcmdActivity) {
                    activity = context
                }
            }

            if (!AppDataLoader.helper.isNetworkConnected(context)) {
                Toast.makeText(context, "You are not connected.", Toast.LENGTH_SHORT).show()
                return
            }

            /**
             * Override existing Action/Api to newer values.
             */
            val actionName = ApiLoader.getInstance().resolveAction(loadData)

            // The resolved override is deep-replaced into loadData in place, so the caller's node
            // is changed too.
            loadData.deepReplace(actionName)

            // To execute actions inside current action
            if (loadData.hasKey("innerActions") && loadData.getBoolean("innerActions")) {
                val actionsData = loadData.getData("actionsData")
                loadData.deepReplace(actionsData)
                ActionDispatcher.dispatchNode(loadData)
                return
            }

            hideLoading(activity)
            /**
             * apply paging if possible.
             */
            val pagingHandledInPageCache = PageCache.getInstance().applyPaging(loadData)

            val currentIndex = pagingHandledInPageCache.getIntOrDefault("PageNumber", 0)

            // A PageNumber of -1 from applyPaging means no load is started; a missing PageNumber
            // counts as 0.
            if (currentIndex == -1) {
                return
            }

            val task = GlobalScope.async {
                // launchAction gets a node rebuilt from loadData's string form rather than
                // loadData itself.
                launchAction(JsonData(loadData.toString()), activity, dlhi)
            }

            registry[loadData.getStringOrEmpty("actionName")] = task
        }

        /**
         * Every path that gets past the empty-node check ends in broadcastLoadFinished, including
         * a null response, for which neither when branch runs.
         */
        private fun handleResponse( n: JsonData, response: ApiResponse?, activity: CcmdActivity?) {

            activity?.hideLoading()

            if (n.isEmpty()) {
                return
            }


            val apiName = n.getStringOrEmpty("actionName")

            val removeDebugOverrideData = n.getData("actionsData")

            var suppressErrorsFromAction = false

            // GETFROFFERS loads whose LoadType is not "Load" (compared ignoring case) append
            // offers into the category data instead of using the data-manager key path. Here
            // suppressErrorsFromAction stays false.
            if (apiName!!.contains("GETFROFFERS") &&
                    !"Load".equals(n.getStringOrEmpty("LoadType"), true)) {

                if (response != null) {
                    mergeOffers(response, n)
                }

            } else {

                val key = ApiLoader.getInstance().getDataManagerKey(n)

                /**
                 * Replace actions data with the one overiden earlier
                 */
                ApiLoader.getInstance().registerActionsData(key, removeDebugOverrideData!!)
                val cacheType = n.getStringOrEmpty("cacheType")
                val merge = n.getStringOrEmpty("dataMergeType")
                val skipIndexReset = n.getBooleanOrDefault("skipSelectionIndexClearance", false)
                suppressErrorsFromAction = n.getBoolean("suppressError")
                // True only when clearCacheOnLoad is set and LoadType is "Load". The key is then
                // reset to null before this response is stored or merged.
                val isClearBeforeCall = n.getBoolean("clearCacheOnLoad") &&

                "Load".equals(n.getStringOrEmpty("LoadType"), true)

                if (isClearBeforeCall)
                    DataStore.getInstance().put(key, null, cacheType)

                when {
                    response != null && response.isSuccess() -> {


                        if (!TextUtils.isEmpty(key)) {

                            var currentData: JsonData? = null

                            currentData = DataStore.getInstance().getData(key)

                            // With nothing cached under the key, the response is stored as-is.
                            // Otherwise the existing data is updated and stored back.
                            if (currentData == null) {

                                CollisionEvent.onDataUpdated(key, response)

                                if (!skipIndexReset) {

                                    MessageRegistry.getInstance().removeValuesContaining(key)
                                }
                                DataStore.getInstance().put(key, response, cacheType)

                                EventManager.executeEvent("${key}Available")

                                PageCache.getInstance().updatePageIndex(n, response)

                            } else {

                                // dataMergeType "Normal" deep-replaces the response into the
                                // cached data; any other or empty value merges it, which is the
                                // paging case logged below.
                                if (!TextUtils.isEmpty(merge) && "Normal" == merge) {

                                    currentData.deepReplace(response)

                                } else {

                                    AppLog.debug("paginationDebugging","deepMerging  currentData  :" +currentData)
                                    AppLog.debug("paginationDebugging","deepMerging  responseData  :" +response)

                                    currentData.merge(response)
                                }
                                CollisionEvent.onDataUpdated(key, currentData)

                                DataStore.getInstance().put(key, currentData, cacheType)

                                EventManager.executeEvent("${key}Available")

                                PageCache.getInstance().updatePageIndex(n, currentData)
                            }
                        }


                        // After the cache update, the order is: the node's completedEvent, then
                        // ActionDispatcher's command and success status, then the
                        // "<apiName>SUCCESS" event.
                        fireCompletedEvent(n)
                        ActionDispatcher.handleCommand(apiName, response, n.getIntOrDefault("actionId", -1))

                        val data = n.getData("actionsData")

                        ActionDispatcher.updateActionStatus(data, "success")

                        EventManager.executeEvent("${apiName}SUCCESS")


                    }

                    response != null && response.isFailure() -> {


                        if (!skipIndexReset) {
                            MessageRegistry.getInstance().removeValuesContaining(key)
                        }

                        // On failure, writeErrorToCache takes precedence over clearCacheOnError.
                        // If neither is set, the cache under the key is left unchanged apart from
                        // any clear done above.
                        if (n.getBoolean("writeErrorToCache")) {
                            DataStore.getInstance().put(key, response, cacheType);
                        } else if (n.getBoolean("clearCacheOnError")) {
                            DataStore.getInstance().put(key, JsonData("{}"), cacheType);
                        }

                        EventManager.executeEvent("${key}Error")
                        EventManager.executeEvent("${apiName}FAILURE")

                    }
                }
            }
            broadcastLoadFinished(activity, n.getData("actionsData"), response, suppressErrorsFromAction)
        }

        /**
         * Shows progress unless suppressProgress is true; a missing flag counts as false. A
         * JSONException hides progress and still broadcasts completion, with no response and no
         * error suppression.
         */
        private fun loadData(n: JsonData, activity: CcmdActivity?, dlhi: DataLoadHelperInterface?){

            if (n.isEmpty()) {
                return
            }

            val actionName = n.getStringOrEmpty("actionName")
            if (actionName.isNullOrEmpty()) {
                return
            }

            val suppressProgress = if (n.hasKey("suppressProgress")) n.getBoolean("suppressProgress") else false

            activity?.let {
                if (!suppressProgress) {
                    it.showLoading()
                }
            }

            try {
                val response = MemberService.getInstance().execute(n, dlhi)
                handleResponse(n, response, activity)
            } catch (e: JSONException) {
                AppLog.error(TAG, "JSONException on loading the API : " + e.message)
                activity?.hideLoading()
                broadcastLoadFinished(activity, n.getData("actionsData"), null, false)
            }
        }


        /**
         * The broadcast is only sent when an activity is available, because its application
         * context supplies the LocalBroadcastManager. Null data or response are left out of the
         * extras rather than written as strings.
         */
        private fun broadcastLoadFinished(activity: CcmdActivity?, data: JsonData?, response: ApiResponse?, suppressErrorsFromAction: Boolean) {
            activity.let {
                if (it != null) {
                    val broadcastIntent = Intent("com.quaridor.ccmd.data.action.DATA_LOAD_FINISHED")
                    if (data != null) { // to avoid 'null' if data is null
                        broadcastIntent.putExtra("actionData", data.toString())
                    }
                    if (response != null) { // to avoid 'null' if data is null
                        broadcastIntent.putExtra("responseData", response.toString())
                    }

                    val suppressError = shouldSuppressError(suppressErrorsFromAction, response, data)
                    broadcastIntent.putExtra("suppressError", suppressError)

                    LocalBroadcastManager.getInstance(it.applicationContext).sendBroadcast(broadcastIntent)
                } else {
                    AppLog.verbose(TAG, "ccmdActivity is null - not able to send data load finished event.")
                }
            }
        }

    /**
     * check if suppressError is set to true from the api. If not, check if server's error code is part of suppressCodes.
     * If present, return true else return false
     */
    private fun shouldSuppressError(suppressErrorsFromAction: Boolean, response: ApiResponse?, data: JsonData?): Boolean {

        if (suppressErrorsFromAction) {
            return true
        }

        if (response != null && data != null) {
            val suppressServerCodes = data.getStringList("suppressCodes")

            suppressServerCodes?.let {

                val currentCode = response.getErrorCode()
                for (code in it) {
                    if (currentCode == code) {
                        return true
                    }
                }
            }
        }
        return suppressErrorsFromAction
    }

    /**
     * Finds the category whose id matches queryParams.categoryIds (ignoring case) in the data
     * stored under frOffersDataManagerKey, and appends the response's offers to that category's
     * OffersData. For example, 10 existing offers plus 5 returned gives 15. moreRecordsAvailable
     * is copied from the response, the categories list is written back, and the result is stored
     * with the GETFROFFERS API's cacheType. Then the page index is updated and
     * "<categoriesKey>Available" is fired.
     */
    private fun mergeOffers(response: JsonData, n: JsonData) {
            var existingOffersData: MutableList<JsonData>?
            val actionData = n.getData("actionsData")
            val offers = response.getDataList("offers")
            val categoryId = actionData.getString("queryParams.categoryIds")
            val categoriesKey = actionData.getString("frOffersDataManagerKey")
            val categoryData = DataStore.getInstance().getData(categoriesKey)
            val categoriesList = categoryData.getDataList("categories")
            var offerObject: JsonData

            // Only the first matching category is updated. If none matches, the categories are
            // still rewritten and stored.
            for (categoryObj in categoriesList) {
                if (categoryObj.hasKey("id") && categoryObj.getStringOrEmpty("id").equals(categoryId, true)) {
                    offerObject = categoryObj.getData("OffersData")
                    existingOffersData = offerObject.getDataList("offers")
                    existingOffersData!!.addAll(offers!!)
                    // putDataList appends to a stored list, so the old one is removed first.
                    offerObject.remove("offers")
                    offerObject.putDataList("offers", existingOffersData)
                    offerObject.putString("moreRecordsAvailable", response.getString("moreRecordsAvailable"))
                    break
                }
            }
            categoryData.remove("categories")
            categoryData.putDataList("categories", categoriesList)

            DataStore.getInstance().put(categoriesKey, categoryData, ApiLoader.getInstance().findApi("GETFROFFERS").getStringOrEmpty("cacheType"))

            PageCache.getInstance().updatePageIndex(n, categoryData!!)

            EventManager.executeEvent(categoriesKey + "Available")
        }

        /**
         * Cancels the Job last registered under this action name. An unknown name does nothing.
         */
        fun dispatchAction(actionName: String) {


            val task =
                    registry[actionName] as Job?
            task?.let {
                it.cancel()
            }
        }


        fun stopProgress(activity: CcmdActivity?) {
            activity?.hideLoading()
        }

        /**
         * Same as stopProgress; it is called by load before paging is applied.
         */
        fun hideLoading(activity: CcmdActivity?) {
            stopProgress(activity)
        }
    }
}
