package com.melvero.arity

import android.content.Context
import com.melvero.common.event.EventTask

/**
 * Task for handling the Arity Config Available event.
 */
class ArityConfigAvailableTask(private val context: Context) : EventTask {

    override fun onEvent() {
        printLog("Arity config available")
        // Initialization goes through checkAndInitAritySDK, the same as the permission-granted
        // path.
        context.checkAndInitAritySDK()
    }
}
