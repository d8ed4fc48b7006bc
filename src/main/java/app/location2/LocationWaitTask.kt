/*
 * Event task queued by notifyLocationWait. On its event it runs its action data through a
 * CcmdActionHandler, then stores SHOULD_UPDATE_CURRENT_LOCATION as false, so
 * shouldUpdateCurrentLocation reports false afterwards.
 */
package app.location2

import android.util.Log
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.melvero.common.event.EventTask
import app.data.DataStore
import app.data.JsonData

class LocationWaitTask(private val actionData: JsonData) : EventTask {

    override fun onEvent() {
        Log.d("CoreLocationManager", "LocationWaitTask $actionData")

        val handler = CcmdActionHandler(
            null,
            actionData,
            null,
            null
        )
        handler.runAction(null)

        DataStore.getInstance().putSystemBoolean("SHOULD_UPDATE_CURRENT_LOCATION", false)
    }
}
