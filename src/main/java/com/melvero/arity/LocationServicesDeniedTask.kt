/*
 * Runs when location services are turned off. It clears locally stored arity data and re-registers
 * the allowed task, so the two tasks take turns.
 */
package com.melvero.arity

import android.content.Context
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

class LocationServicesDeniedTask (private val context: Context): EventTask {

    override fun onEvent() {
        printLog("location services turned off")
        removeLocalArityData()
        EventManager.addEventTask("locationServicesAllowed", LocationServicesAllowedTask(context))
    }

    class NullPointerException: RuntimeException()

}
