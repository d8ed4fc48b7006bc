/*
 * Holds one logged event for Moshi JSON, carrying its details as a list of key-value pairs.
 */
package com.selrator.appex.logging.data

import com.squareup.moshi.Json

/**
 * Omitting date stamps the event with epoch milliseconds at construction.
 */
data class Event(
    @Json(name = "event_id")
    val eventId: String,

    @Json(name = "event_description")
    val description: String,

    @Json(name = "details")
    val details: List<EventDetail>,

    @Json(name = "event_date")
    val date: Long = System.currentTimeMillis()
)
