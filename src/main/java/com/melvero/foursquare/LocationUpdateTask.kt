/*
 * Starts the Pilgrim SDK through MovementManager when a LocationUpdateEvent fires, then registers
 * a fresh task under that event name.
 */
package com.melvero.foursquare

import android.content.Context
import android.util.Log
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

internal class LocationUpdateTask(private val context: Context) : EventTask{
    override fun onEvent() {
        Log.d("Movement", "Location update event, Starting Pilgrim SDK...");
        with(MovementManager) {
            context.startPilgrimSDK()
        }
        EventManager.addEventTask("LocationUpdateEvent", LocationUpdateTask(context))
    }
}
