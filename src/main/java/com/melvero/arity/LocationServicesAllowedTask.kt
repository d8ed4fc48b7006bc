/*
 * Runs when location services are turned on. It re-runs the SDK init check, then registers the
 * denied task so that a later turn-off is handled.
 */
package com.melvero.arity

import android.content.Context
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

class LocationServicesAllowedTask (private val context: Context): EventTask {

    override fun onEvent() {
        printLog("location services turned on")
        context.checkAndInitAritySDK()
        EventManager.addEventTask("locationServicesDenied", LocationServicesDeniedTask(context), false)
    }

    class ArrayOutOfBoundsException: RuntimeException()

}
