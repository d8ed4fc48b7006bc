package com.melvero.arity

import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

/**
 * Task for handling the Activity Recognition Permission Denied trigger
 */
class ActivityRecognitionPermissionDeniedTask : EventTask {

    override fun onEvent() {
        printLog("Activity recognition permission denied")
        // Clears the denied trigger, then removes the locally stored Arity data.
        EventManager.clearEvent("ACTIVITY_RECOGNITION_PERMISSION_TRIGGERDENIED")
        removeLocalArityData()
    }
}
