/*
 * Runs when the post-notification permission is granted. It re-runs the SDK init check and
 * registers the denied task to handle the permission being revoked later.
 */
package com.melvero.arity

import android.content.Context
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

class NotificationPermissionAllowedTask (private val context: Context): EventTask {

    override fun onEvent() {
        printLog("Post notification permission turned on")
        context.checkAndInitAritySDK()
        EventManager.addEventTask("notificationPermissionDenied", NotificationPermissionDeniedTask(context), false)
    }

    class ParseException: RuntimeException()

}
