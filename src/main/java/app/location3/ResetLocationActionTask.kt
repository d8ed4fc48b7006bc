package app.location3

import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

class ResetLocationActionTask(
    private val setActionStatus: () -> Unit
) : EventTask {

    /* Clears the denied trigger event, removes the stored
    "LOCATION_PERMISSION_ACTION" and reports back */
    override fun onEvent() {
        // Removing the action makes later requests fall back to while-in-use, approximate, and
        // checkRequestedLocation2 return false.
        EventManager.clearEvent("LOCATION_PERMISSION_TRIGGERDenied")
        CommonInit.dataManager.removeSystemData("LOCATION_PERMISSION_ACTION")
        setActionStatus()
    }
}
