package com.melvero.permissionactivityrecognition

import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

/**
 * Event task for the activity recognition permission denied event.
 *
 */
class ActivityRecognitionPermissionDeniedTask(private val setActionStatus: () -> Unit) : EventTask {

    override fun onEvent() {
        // Clears its event before reporting, as the granted task does; either task ends the shared
        // action.
        EventManager.clearEvent(ACTIVITY_RECOGNITION_PERMISSION_TRIGGER_DENIED)
        setActionStatus()
    }
}
