package com.selrator.commonevent

import com.selrator.commonevent.beans.EventError
import com.selrator.commonevent.beans.EventInfo
import qc.h_2

interface ICommonEventListener {

    fun onLog(log: String)


    fun onEventOccurred(info: EventInfo)


    fun onEventPayloadCreated(config: h_2)

    /**
     * Also receives warnings; check isWarning before treating an error as fatal.
     */
    fun onError(error: EventError)
}
