/*
 * On a LogoutEvent, stops the movement SDK and clears its data, then registers a fresh task for
 * that event.
 */
package com.melvero.foursquare

import android.content.Context
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

internal class LogoutTask(private val context: Context) : EventTask{
    override fun onEvent(){
        MovementManager.stopMovementSDK(context)
        EventManager.addEventTask("LogoutEvent", LogoutTask(context))
    }
}
