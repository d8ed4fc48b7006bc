/*
 * Runs a two-step sync: it dispatches one command that fetches stores and one that fetches
 * locations, then registers a task on the "LocationsDataAvailable" event. When that task runs, it
 * reads both result sets from DataStore and matches stores to locations by code. Each matched
 * location is flagged and given the store record. It then saves the locations under the request's
 * data-manager key and marks the action successful. If either result set is missing or empty, the
 * task returns without storing anything or updating the status.
 */
package zipline

import app.action.ActionDispatcher
import app.data.ApiLoader
import app.data.DataList
import app.data.DataStore
import app.data.JsonData
import app.data.MessageRegistry
import app.rewards.BaseCommand
import app.zipline.ZipLineDataLoadHelper
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

class ZipLineActions: BaseCommand() {

    fun syncActions(action: CcmdActionHandler): JsonData {
        ApiLoader.getInstance().clearCacheIfNeeded(action.loadData)
        // StoresLoadedTask derives this key again from the same loadData, so the merged locations
        // are stored under the key registered here.
        val dataKey: String = ApiLoader.getInstance().getDataManagerKey(action.loadData)
        ApiLoader.getInstance().registerActionsData(dataKey, action.loadData)

        val data: JsonData = JsonData()
        data.putString("cmd", "SYNC")
        val actionData: JsonData = JsonData()
        actionData.putString("cmd", "ZipLineGetStores")
        // Both sub-commands get the caller's postParams only when actionsData carries them;
        // otherwise they are dispatched without any.
        if (action.loadData.getData("actionsData").getData("postParams") != null)
            actionData.putData("postParams", action.loadData.getData("actionsData").getData("postParams"))
        actionData.putString("apiActionsFileName", action.loadData.getStringOrEmpty("apiActionsFileName"))
        val storesData: JsonData = JsonData()
        storesData.putString("cmd", "GETLOCATIONS")
        if (action.loadData.getData("actionsData").getData("postParams") != null)
            storesData.putData("postParams", action.loadData.getData("actionsData").getData("postParams"))
        data.addToList("syncActions", actionData)
        data.addToList("syncActions", storesData)

        ActionDispatcher.dispatchJson(action.screen, data, action.activity)
        EventManager.addEventTask(
            "LocationsDataAvailable",
            StoresLoadedTask(action.loadData)
        )

        return action.loadData
    }

    fun fetchStores(action: CcmdActionHandler): JsonData {
        // Fetches stores alone, with no locations fetch and no merge task.
        runCommand(action.activity, "ZipLineGetStores", action.loadData, ZipLineDataLoadHelper())
        return action.loadData
    }

    class StoresLoadedTask(loadData: JsonData): EventTask {

        private val loadData: JsonData = loadData

        override fun onEvent() {
            // check stores is successful
            val storesData: JsonData? = DataStore.getInstance().getData("ZipLineStoresData")
            if (storesData == null || storesData.isEmpty())
                return
            val locationsData: JsonData? = DataStore.getInstance().getData("LocationsData")
            if(locationsData == null || locationsData.isEmpty())
                return

            // toMap keeps the last entry for a repeated code, and the !! throws if either list is
            // absent; for example, a store with StoreCode "A12" pairs with the location whose udk
            // is "A12".
            val storesMap: Map<String, JsonData> = storesData.getWrappedDataList("Stores")!!.map{ it.getStringOrEmpty("StoreCode") to it }.toMap()
            val locationMap: Map<String, JsonData> = locationsData.getWrappedDataList("locations")!!.map{ it.getStringOrEmpty("udk") to it }.toMap()

            val zipLinePayments: DataList = DataList()

            for (store: Map.Entry<String, JsonData> in storesMap) {
                if (locationMap.containsKey(store.key)) {
                    val location: JsonData? = locationMap[store.key]
                    // A matched location gets zipLinePay set to "true" and the whole store record
                    // under derivedData.zipLine, keeping any other derivedData it already had.
                    location?.putString("zipLinePay", "true")
                    var derivedData: JsonData? = location?.getData("derivedData")
                    if(derivedData == null)
                        derivedData = JsonData()
                    derivedData.putData("zipLine", store.value)
                    location?.putData("derivedData", derivedData)

                    if (location != null)
                        zipLinePayments.add(location)
                }
            }

            var mainDerivedData: JsonData? = locationsData.getData("derivedData")
            // An empty existing derivedData is replaced by a new one, while a non-empty one is
            // kept and gains the zipLineStores list.
            if(mainDerivedData == null || mainDerivedData.isEmpty())
                mainDerivedData = JsonData()
            mainDerivedData.putDataListItems("zipLineStores", zipLinePayments)
            locationsData.putData("derivedData", mainDerivedData)
            val dataKey: String = ApiLoader.getInstance().getDataManagerKey(loadData)
            val cacheType: String = loadData.getStringOrEmpty("cacheType")
            // After the save, message entries that contain this key are removed and transaction
            // data is cleared, and only then is the action marked "success".
            DataStore.getInstance().put(dataKey, locationsData, cacheType)
            MessageRegistry.getInstance().removeValuesContaining(dataKey)
            ZipLinePayment().clearTransactionData()
            ActionDispatcher.updateActionStatus(loadData.getData("actionsData"), "success")
        }
    }
}
