package com.selrator.coreengine.commonevent.beans

import com.selrator.coreengine.obfuscated.MemsDataListener

/**
 * Request for MEMS data within the given intervals around an event's end, delivered to
 * [iMemsDataListener].
 */
data class MemsDataRequest(
    /**
     * Interval before the event end.
     */
    val intervalBeforeEventEnd: Long,
    /**
     * Interval after the event end.
     */
    val intervalAfterEventEnd: Long,
    /**
     * Listener that receives the requested MEMS data.
     */
    val iMemsDataListener: MemsDataListener
)
