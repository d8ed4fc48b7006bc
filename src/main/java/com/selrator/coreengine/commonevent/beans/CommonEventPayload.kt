/*
 * One serializable payload pairs packet metadata with an event summary; both keys are required
 * because neither property has a default.
 */
package com.selrator.coreengine.commonevent.beans

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommonEventPayload(
    @SerialName("packetMetaData")
    val commonEventPacketMetaData: CommonEventPacketMetaData,
    @SerialName("eventSummary")
    val commonEventSummary: CommonEventSummary
)
