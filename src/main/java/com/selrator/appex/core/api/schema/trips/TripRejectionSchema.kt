/*
 * Holds one required string whose Kotlin name rejectionReasonCode differs from its JSON key
 * rejectReasonCode.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TripRejectionSchema(
    @Json(name = "rejectReasonCode") val rejectionReasonCode: String
)
