/*
 * Callbacks through which an event component reports log text, detected events, created JSON
 * payloads and errors.
 */
package com.selrator.commonevent

import com.selrator.commonevent.beans.EventError
import com.selrator.commonevent.beans.EventInfo
import kotlinx.serialization.json.JsonElement

interface ICommonEventListener {

    fun onLog(log: String)


    fun onEventOccurred(info: EventInfo)


    fun onEventPayloadCreated(config: JsonElement)

    fun onError(error: EventError)
}
