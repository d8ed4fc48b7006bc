/*
 * On its event, removes the stored LOCATION_PERMISSION_ACTION system entry, then reports "success"
 * through the injected status callback.
 */
package com.melvero.permissionlocation

import com.melvero.common.CommonInit
import com.melvero.common.event.EventTask

internal class LocationDeniedCallback(private val setActionStatus: (String) -> Unit) : EventTask {
    override fun onEvent() {
        CommonInit.dataManager.removeSystemData("LOCATION_PERMISSION_ACTION")
        setActionStatus("success")
    }
}
