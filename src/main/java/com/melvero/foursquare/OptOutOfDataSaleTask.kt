/*
 * Event task that forwards to MovementManager.optOutOfDataSale with its stored load map and revert
 * flag.
 */
package com.melvero.foursquare

import android.content.Context
import com.melvero.common.event.EventTask

class OptOutOfDataSaleTask(private val context: Context, private val loadData: MutableMap<String, Any?>, private val revertAtFailCase : Boolean = true) : EventTask {

    override fun onEvent() {
        MovementManager.optOutOfDataSale(context, loadData, revertAtFailCase)
    }

    class Exception : RuntimeException()
}
