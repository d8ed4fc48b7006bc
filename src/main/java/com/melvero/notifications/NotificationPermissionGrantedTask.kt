package com.melvero.notifications

import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

/**
 * Callback for a granted notification permission result
 * @param setActionStatus handler for the action status
 */
class NotificationPermissionGrantedTask(private val setActionStatus: () -> Unit) : EventTask {
    /**
     * The event is cleared before reporting, so a later available broadcast does not run this task
     * again.
     */
    override fun onEvent() {
        //clear events
        EventManager.clearEvent(NOTIFICATION_PERMISSION_TRIGGER_AVAILABLE)
        //success since we have a result
        setActionStatus()
    }
}
