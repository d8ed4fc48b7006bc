package app.data

import android.content.Context
import app.actions.ActionNameMatcher
import app.crypto.AppLog
import com.quaridor.ccmd.data.tools.ContentStringUtils
import com.quaridor.ccmd.ui.CcmdActivity
import com.melvero.common.data.DataLoadHelperInterface

/**
 * Loads api actions and maps them to the appropriate data manager.
 *
 */
class ApiLoader private constructor(){

    // Holder for the lazily created singleton
    private object InstanceHolder {
        /**
         * The context and both maps live in the companion object, so the single instance made here
         * shares them with all static access.
         */
        val loader = ApiLoader()
    }

    companion object {

        // Context needed to load files from assets
        private var appContext: Context? = null

        // Getter
        val context:Context?
            get() {
                // Stays null until initialize runs.
                return appContext
            }

        //----- API Actions Files ----
        // Parsed Json for each apiName (Action)
        private val apiActionsByName = HashMap<String, JsonData>()
        // DataManager keys with dataManagerKey as key and actionsData json as value
        private val actionsByDataManagerKey = HashMap<String, JsonData>()

        // Static accessor
        @JvmStatic
        fun getInstance(): ApiLoader {
                return ApiLoader.InstanceHolder.loader
            }
    }


    /**
     * Parses and loads action files from the assets folder.
     * @param actionFileNames the file names to be loaded from assets
     */
    private fun parseActionFiles(actionFileNames: ArrayList<String>, context: Context) {
        // All files feed one map in list order, so an api name repeated in a later file replaces
        // the earlier entry.
        for (filename: String in actionFileNames) {
            // Assets files
            val jsonData = JsonData(ContentStringUtils.readAssetFile(filename, context))
            // verify data exists
            if (!jsonData.isEmpty()) {
                // Loop data keys. With the key (apiName) as cacheKey
                // unwrap the JsonObject nested within the api_name key.
                for (key: String in jsonData.keys()) {
                    // Keys are stored uppercased, matching the uppercased lookup in findApi.
                    val trimmedApiName = key.toString()
                    // store the api action data by api name
                    apiActionsByName[trimmedApiName.toUpperCase()] = jsonData.getData(trimmedApiName)
                }
            } else {
                // A missing or empty file is only logged; the remaining files still load.
                AppLog.error("DataLoader", "$filename not found in assets")
            }
        }
    }

    /**
     * Load Data from API Action files
     * @param context context of application
     */
    private fun loadDefaultActionFiles(context: Context) {
        val actionFileNames = ArrayList<String>()
        // Order matters: for a duplicate api name the file added later wins.
        actionFileNames.add("ApiActions.json")
        actionFileNames.add("ZipLineApiActions.json")
        actionFileNames.add("ArityApiActions.json")
        actionFileNames.add("FoursquareApiActions.json")

        this.parseActionFiles(actionFileNames, context)
    }


    /**
     * Registers a new data manager that will contain api data (actions, api, data) by dataManagerKey
     * @param dataManagerKey - key that is associated with the actionsData Json
     * @param actionsData - Actions data to be registered
     */
    fun registerActionsData(dataManagerKey: String, actionsData: JsonData) {
        // Registering the same key again replaces the earlier actions data.
        actionsByDataManagerKey[dataManagerKey] = actionsData
    }

    /**
     * Cancels an action from loading
     * @param actionName - name of the action to cancel loading
     */
    fun cancelAction(actionName: String) {
        DataLoader.dispatchAction(actionName)
    }

    /**
     * Finds the loaded api actions data by its upper case api name, or empty data if none is found
     */
    fun findApi(apiName: String): JsonData {
        // Before initialize loads any files, every lookup yields empty data.
        if (apiActionsByName.isEmpty()) {
            return JsonData()
        } else {
            // The lookup name is uppercased, e.g. "getOffers" is looked up as "GETOFFERS".
            val trimmedApiName = apiName.toUpperCase()
            return if (apiActionsByName.containsKey(trimmedApiName)) apiActionsByName[trimmedApiName]!! else JsonData()
        }
    }

    /**
     * Finds relevant api actions data in actions array
     * If no api actions data is found then attempts to find data in additional files loaded from server
     */
    fun resolveAction(loadData: JsonData): JsonData {
        //find the key in the actions mapping
        var actionName = loadData.getStringOrEmpty("actionName")
        // "cmd" is the fallback name when actionName is missing or empty.
        if (actionName.isEmpty()){
            actionName = loadData.getStringOrEmpty("cmd")
        }

        var actionData = findApi(actionName)
        // The request's own actions file is read only when the default files have no match and the
        // request names such a file.
        if (actionData.isEmpty() && loadData.hasKey("apiActionsFileName")) {
            val apiActionsFileName = loadData.getStringOrEmpty("apiActionsFileName")
            // Requires initialize to have run; a null appContext throws here.
            actionData = ActionNameMatcher.matchApiAction(actionName, apiActionsFileName, appContext!!)
            //store found api into the actions map so it is easier to find next time
            apiActionsByName[actionName.toUpperCase()] = actionData
        }
        return actionData
    }

    /**
     * Return the data manager that this api maps to
     * @param loadData
     */
    fun getDataManagerKey(loadData: JsonData): String {
        // Empty input yields "", the same result as a request without a resolvable action name.
        if (loadData.isEmpty()) { return "" }

        // Fall back to the cmd of the actionsData when no actionName is given
        val actionName = loadData.getStringOrEmpty("actionName")
        // The fallback cmd is written into the caller's loadData, so resolveAction and later steps
        // see it as actionName.
        if (actionName.isNullOrEmpty() || actionName.isBlank()) {
            val loadDataActionsData = loadData.getData("actionsData")
            if (loadDataActionsData != null && loadDataActionsData.hasKey("cmd")) {
                loadData.putString("actionName", loadDataActionsData.getStringOrEmpty("cmd"))
            } else { return "" }
        }

        // Get the api action properties
        val loadApiActions = resolveAction(loadData)

        // A dataContainer starting with "CUSTOM_" in any case is returned as given, e.g.
        // "custom_Offers" stays "custom_Offers"; an empty or other container falls back to the api
        // action's dataManagerKey, which may be "".
        val dataManagerKey =
                (if (loadData.getData("actionsData").getStringOrEmpty("dataContainer")
                        .isEmpty() || !loadData.getData("actionsData").getStringOrEmpty("dataContainer").toUpperCase()
                        .startsWith("CUSTOM_"))
          loadApiActions.getStringOrEmpty("dataManagerKey") else
                    loadData.getData("actionsData").getStringOrEmpty("dataContainer"))

        return dataManagerKey

    }

    /**
     * Returns list of Post Api Actions that need to be carried out after successful fetch
     * @param loadData - Json object contain data needed for post api actions
     */
    fun getPostApiActions(loadData: JsonData): List<JsonData>? {
        val loadApiActions = resolveAction(loadData)


        // Returns null, not an empty list, when the action declares no postApiAction.
        return if (loadApiActions.hasKey("postApiAction")) {
            loadApiActions.getDataList("postApiAction")
        } else null

    }


    /**
     * Clear cache of data manager
     */
    fun clearCacheIfNeeded(loadData: JsonData){
        // Runs before the flag check, so it may set actionName on loadData even when nothing is
        // cleared.
        val dataManagerKey = ApiLoader.getInstance().getDataManagerKey(loadData)
        val cacheType = loadData.getStringOrEmpty("cacheType")

        //if the clearOnLoad flag is true, clear cache
    if (loadData.getBoolean("clearCacheOnLoad")){
            // Only plain loads clear; loadMoreDataManager sets LoadType "LoaMore", which never
            // matches, so loading more keeps the earlier data.
            if ("Load".equals(loadData.getStringOrEmpty("LoadType"),true)) {
                // Stores null under the key and drops registry values containing it, so both
                // stores forget this data manager.
                DataStore.getInstance().put(dataManagerKey, null, cacheType)
                MessageRegistry.getInstance().removeValuesContaining(dataManagerKey)
            }
        }
    }

    /**
     * Load the app context for reading data from assets
     * @param context - application context
     */
    fun initialize(context: Context) {
        // Set first so resolveAction can read per-request files later; calling initialize again
        // rereads the asset files into the same map.
        appContext = context
        this.loadDefaultActionFiles(context)
        // Let the page cache use the application context
        PageCache.getInstance().init(context)
    }

    /**
     * Tells whether the datamanager key is custom by looking for CUSTOM_ in the string, or null
     * @param loadData - data containing the load information
     */
    fun isCustomContainer(loadData: JsonData): Boolean {
        val dataSource = loadData.getString("actionsData.dataContainer")
        // A missing or empty container counts as custom here.
        if (dataSource == null || dataSource.isEmpty()){
            return true
        }
        // Case-insensitive: "custom_x" and "CUSTOM_X" both count as custom.
        val trimmedSource = dataSource.toUpperCase()
        return trimmedSource.startsWith("CUSTOM_")
    }
    

    /**
     * Loads Api by the api name.
     * Application level method so that pages and their controllers using ApiLoader follow the same api call.
     * @param activity - activity where the api is loaded
     * @param apiName - key to the api or action to be loaded
     * @param loadData - containing the data for the api to be loaded
     */
    fun loadApi(activity: CcmdActivity?, apiName: String, loadData: JsonData){
        // LoadType "Load" lets clearCacheIfNeeded act on this request.
        loadData!!.putString("actionName", apiName)
        loadData!!.putString("LoadType", "Load")
        PageCache.getInstance().evict(loadData)
        // Without initialize the request is dropped silently, after loadData was already changed
        // and its page evicted.
        if (appContext != null) {
            DataLoader.load(appContext!!, activity, loadData)
        }
    }

    /**
     * Loads Api with helper by the api name.
     * Application level method so that pages and their controllers using ApiLoader follow same api call.
     * @param activity - activity that triggered this api
     * @param apiName - key to api to be loaded
     * @param loadData - contains data needed for api to be loaded
     * @param dataLoadHelper - DataLoadHelperInterface providing additional callbacks
     */
    fun loadApiWithHelper(activity: CcmdActivity?, apiName: String, loadData: JsonData, dataLoadHelper: DataLoadHelperInterface){
        // Same steps as loadApi, with dataLoadHelper passed on to DataLoader.
        loadData!!.putString("actionName", apiName)
        loadData!!.putString("LoadType", "Load")
        PageCache.getInstance().evict(loadData)
        if (appContext != null) {
            DataLoader.load(appContext!!, activity, loadData, dataLoadHelper)
        }
    }
    
    /**
     * loadDataManager calls the api that matches the data manager key.  It adds the data manager's json data
     * containing the actions and actionName
     */
    fun loadDataManager(activity: CcmdActivity?, dataManagerKey: String, loadData: JsonData) {
        // An empty key, or one never passed to registerActionsData, loads nothing.
        if (dataManagerKey.isNullOrEmpty()) { return }
        val dataManagerActionsData = actionsByDataManagerKey[dataManagerKey]

        if (dataManagerActionsData != null && !dataManagerActionsData!!.isEmpty()) {
            // The container's own cmd is uppercased; the nested fallback below is kept as written
            // and uppercased later by findApi.
            var actionName = dataManagerActionsData.getStringOrEmpty("cmd").toUpperCase()
            loadData.putData("actionsData", dataManagerActionsData)

            // Container without its own cmd: take the cmd from its nested actionsData
            if ((actionName.isNullOrEmpty() || actionName.isBlank()) && dataManagerActionsData.getData("actionsData").hasKey("cmd")){
                actionName = dataManagerActionsData.getData("actionsData").getStringOrEmpty("cmd")
                // The merge copies the container's fields first; the put after it makes
                // actionsData the nested object whatever the merge copied.
                loadData.merge(dataManagerActionsData)
                loadData.putData("actionsData", dataManagerActionsData.getData("actionsData"))
            }

            // With no cmd at either level nothing loads, though actionsData was already put into
            // loadData.
            if (actionName.isEmpty()) { return }
            loadData!!.putString("actionName", actionName)
            loadData!!.putString("LoadType", "Load")
            PageCache.getInstance().evict(loadData)
            if (appContext != null) {
                DataLoader.load(appContext!!, activity, loadData)
            }
        }
    }

    /**
     * loadMoreDataManager calls the api to load more data for the data manager
     * @param activity - activity containing this api
     * @param dataManagerKey - string key for the data manager associated with the api
     * @param loadData - data used for loading the api
     */
    fun loadMoreDataManager(activity: CcmdActivity?, dataManagerKey: String, loadData: JsonData) {
        if (dataManagerKey.isNullOrEmpty()) { return }
        val dataManagerActionsData = actionsByDataManagerKey[dataManagerKey]

        if (dataManagerActionsData != null && !dataManagerActionsData!!.isEmpty()) {
            // Resolves the action name exactly as loadDataManager does.
            var actionName = dataManagerActionsData.getStringOrEmpty("cmd").toUpperCase()
            loadData.putData("actionsData", dataManagerActionsData)

            // Container without its own cmd: take the cmd from its nested actionsData
            if ((actionName.isNullOrEmpty() || actionName.isBlank()) && dataManagerActionsData.getData("actionsData").hasKey("cmd")){
                actionName = dataManagerActionsData.getData("actionsData").getStringOrEmpty("cmd")
                loadData.merge(dataManagerActionsData)
                loadData.putData("actionsData", dataManagerActionsData.getData("actionsData"))
            }

            if (actionName.isEmpty()) { return }
            loadData!!.putString("actionName", actionName)
            // "LoaMore" differs from "Load", so clearCacheIfNeeded skips this request and code
            // comparing LoadType must use this exact string; unlike the other loads, no page is
            // evicted.
            loadData!!.putString("LoadType", "LoaMore")
            if (appContext != null) {
                DataLoader.load(appContext!!, activity, loadData)
            }
        }
    }

}
