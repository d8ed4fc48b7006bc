/*
 * Event task for the permission-granted trigger: it logs, clears the pending trigger event, then
 * checks and initializes the Arity SDK using the held context.
 */
package com.melvero.arity

import android.content.Context
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

/**
 * Task for handling the Activity Recognition Permission Granted trigger
 */
class ActivityRecognitionPermissionGrantedTask(private val context: Context) :
    EventTask {

    override fun onEvent() {
        printLog("Activity recognition permission granted")
        EventManager.clearEvent("ACTIVITY_RECOGNITION_PERMISSION_TRIGGERAVAILABLE")
        context.checkAndInitAritySDK()
    }
}
