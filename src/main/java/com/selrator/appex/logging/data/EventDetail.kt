/*
 * One key-value pair within an event's details, both kept as strings.
 */
package com.selrator.appex.logging.data

import com.squareup.moshi.Json

data class EventDetail(
    @Json(name = "key")
    val key: String,

    @Json(name = "value")
    val value: String
)
