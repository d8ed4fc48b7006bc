package com.melvero.notifications

import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

/**
 * Callback for a denied notification permission result
 * @param setActionStatus handler for the action status
 */
class NotificationPermissionDeniedTask(private val setActionStatus: () -> Unit) : EventTask {
    /**
     * The event is cleared before reporting, so a later denied broadcast does not run this task
     * again.
     */
    override fun onEvent() {
        //clear events
        EventManager.clearEvent(NOTIFICATION_PERMISSION_TRIGGER_DENIED)
        //success since we have a denied result
        setActionStatus()
    }
}
