/*
 * On a pilgrim config update, stops the SDK and reconfigures it from the new config. It then
 * registers a PilgrimConfigAvailableTask under the update event name, which matches
 * CONFIG_UPDATE_TRIGGER.
 */
package com.melvero.foursquare

import android.content.Context
import android.util.Log
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

internal class PilgrimConfigUpdateTask(private val context: Context) : EventTask {
    override fun onEvent() {
        Log.d("Movement", "pilgrim config update")
        MovementManager.stopMovementSDK(context)
        with(MovementManager) {
            context.initMovementSDK()
        }
        EventManager.addEventTask("AppConfigurationPilgrimConfigUpdate", PilgrimConfigAvailableTask(context))
    }
}
