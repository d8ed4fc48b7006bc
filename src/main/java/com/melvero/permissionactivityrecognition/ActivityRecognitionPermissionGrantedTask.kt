package com.melvero.permissionactivityrecognition

import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

/**
 * Event task for the activity recognition permission available event.
 *
 */
class ActivityRecognitionPermissionGrantedTask(private val setActionStatus: () -> Unit) : EventTask {

    override fun onEvent() {
        // Clears its event before reporting, as the denied task does; either task ends the shared
        // action.
        EventManager.clearEvent(ACTIVITY_RECOGNITION_PERMISSION_TRIGGER_AVAILABLE)
        setActionStatus()
    }
}
