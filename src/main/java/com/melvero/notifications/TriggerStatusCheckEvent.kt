/*
 * Runs as an event task and asks the application context to check the notification permission
 * again; when that context is null nothing happens.
 */
package com.melvero.notifications

import com.melvero.common.CommonInit
import com.melvero.common.event.EventTask

/**
 * Registered before the notification settings screen opens; on the next resume of the main
 * activity ("triggerStatusCheck") it reads the permission again and reports the new state.
 */
class TriggerStatusCheckEvent : EventTask {
    override fun onEvent() {
        CommonInit.util.applicationContext?.triggerNotificationPermissionChange()
    }
}
