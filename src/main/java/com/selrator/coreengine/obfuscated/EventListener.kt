/*
 * Callback contract for learning that an event type started or ended on a trip.
 */
package com.selrator.coreengine.obfuscated

import android.content.Context

interface EventListener {
    fun notifyEventStarted(context: Context?, event: Int, tripId: String)
    fun notifyEventEnded(
        context: Context?,
        event: Int,
        tripId: String
    )
}
