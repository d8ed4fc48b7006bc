/*
 * When its event fires, removes the LOCATION_PERMISSION_ACTION system data entry and then passes
 * "success" to the supplied status setter.
 */
package com.melvero.permissionlocation

import com.melvero.common.CommonInit
import com.melvero.common.event.EventTask

internal class LocationAvailableCallback(private val setActionStatus: (String) -> Unit) : EventTask {
    override fun onEvent() {
        CommonInit.dataManager.removeSystemData("LOCATION_PERMISSION_ACTION")
        setActionStatus("success")
    }
}
