package com.selrator.appex.logging.http.request

import com.squareup.moshi.Json

/**
 * Define the request schema to upload logs
 */
data class LoggingMetaInfoRequest(
    @Json(name = "packetMetaData") val metaData: LoggingMetaDataSchema,
    @Json(name = "eventSummary") val loggingEvent: LoggingSchema
)
