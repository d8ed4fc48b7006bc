/*
 * Event task that, when its event fires, logs its action data and runs it through a
 * CcmdActionHandler built with that data and nulls everywhere else.
 */
package app.location2

import android.util.Log
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.melvero.common.event.EventTask
import app.data.JsonData

class LocationAvailableTask(private val actionData: JsonData) : EventTask {

    override fun onEvent() {
        Log.d("CoreLocationManager", "LocationAvailableTask $actionData")

        val handler = CcmdActionHandler(
            null,
            actionData,
            null,
            null
        )
        handler.runAction(null)
    }
}
