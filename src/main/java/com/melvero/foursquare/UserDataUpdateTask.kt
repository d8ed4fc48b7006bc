/*
 * Starts the Pilgrim SDK when user data is updated, then registers a fresh task under
 * UserDataUpdate for later updates.
 */
package com.melvero.foursquare

import android.content.Context
import android.util.Log
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

internal class UserDataUpdateTask(private val context: Context) : EventTask{
    override fun onEvent() {
        Log.d("Movement", "User logged in, Starting Pilgrim SDK...");
        with(MovementManager) {
            context.startPilgrimSDK()
        }
        EventManager.addEventTask("UserDataUpdate", UserDataUpdateTask(context))
    }
}
