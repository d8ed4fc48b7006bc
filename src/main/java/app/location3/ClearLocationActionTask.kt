package app.location3

import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

class ClearLocationActionTask(
    private val setActionStatus: () -> Unit
) : EventTask {

    /* Clears the denied trigger event, removes the stored
    "LOCATION_PERMISSION_ACTION" and reports back */
    override fun onEvent() {
        // Without the stored action, checkRequestedLocation2 returns false and requests default to
        // while-in-use, approximate.
        EventManager.clearEvent("LOCATION_PERMISSION_TRIGGERDenied")
        CommonInit.dataManager.removeSystemData("LOCATION_PERMISSION_ACTION")
        setActionStatus()
    }
}
