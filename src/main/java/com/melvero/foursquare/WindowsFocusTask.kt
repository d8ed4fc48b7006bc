/*
 * Tries to start the Pilgrim SDK when window focus is gained, then registers a fresh task under
 * WindowsFocusEvent; startPilgrimSDK returns early when the SDK is already running.
 */
package com.melvero.foursquare

import android.content.Context
import android.util.Log
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

internal class WindowsFocusTask(private val context: Context) : EventTask{
    override fun onEvent(){
        Log.d("Movement", "Windows focus gained, Starting Pilgrim SDK...");
        with(MovementManager) {
            context.startPilgrimSDK()
        }
        EventManager.addEventTask("WindowsFocusEvent", WindowsFocusTask(context))
    }
}
