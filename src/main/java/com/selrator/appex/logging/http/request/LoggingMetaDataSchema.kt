package com.selrator.appex.logging.http.request

import com.squareup.moshi.Json

/**
 * Meta data included in the upload request
 */
data class LoggingMetaDataSchema(
    @Json(name = "orgId") val orgId: String,
    @Json(name = "userId") val userId: String,
    @Json(name = "deviceId") val deviceId: String,
    @Json(name = "message_timestamp") val timestamp: Long = System.currentTimeMillis(),
    @Json(name = "message_type_id") val messageType: String = "MB-APX-LOG-MSG0001"
)
