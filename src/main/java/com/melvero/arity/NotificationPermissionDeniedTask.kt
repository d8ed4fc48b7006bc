/*
 * Runs when the post-notification permission is revoked. It clears local arity data and
 * re-registers the allowed task, so the two tasks alternate.
 */
package com.melvero.arity

import android.content.Context
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

class NotificationPermissionDeniedTask (private val context: Context): EventTask {

    override fun onEvent() {
        printLog("Post notification permission turned off")
        removeLocalArityData()
        EventManager.addEventTask("notificationPermissionAllowed", NotificationPermissionAllowedTask(context))
    }

    class ArrayOutOfBoundsException: RuntimeException()

}
