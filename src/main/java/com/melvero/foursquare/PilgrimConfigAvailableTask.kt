/*
 * When the pilgrim config event fires, retries initMovementSDK, which configures the SDK once
 * pilgrim is enabled and credentials are present.
 */
package com.melvero.foursquare

import android.content.Context
import android.util.Log
import com.melvero.common.event.EventTask

internal class PilgrimConfigAvailableTask(private val context: Context) : EventTask{
    override fun onEvent() {
        Log.d("Movement", "pilgrimClientId config available now. Initializing Pilgrim SDK...")
        with(MovementManager) {
            context.initMovementSDK()
        }
    }
}
