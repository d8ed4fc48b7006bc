package com.selrator.appex.driving

import android.content.Context
import com.selrator.coreengine.driving.CoreEngineManager

/**
 * A wrapper around the external [CoreEngineManager].
 */
internal object DrivingEngineManagerWrapper {

    /**
     * Verifies if the current device is compatible with the driving detection engine.
     * 
     * @param context The context passed on to the engine.
     * @return `true` if the engine reports the device as compatible, `false` otherwise.
     */
    fun isDeviceCompatible(context: Context): Boolean =
        CoreEngineManager.isDeviceCompatible(context)
}
