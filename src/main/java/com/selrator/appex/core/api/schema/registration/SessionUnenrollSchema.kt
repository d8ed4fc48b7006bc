/*
 * Holds the unenroll response envelope: a required integer status plus nullable data and message.
 * toString prints all three as a brace-delimited summary.
 */
package com.selrator.appex.core.api.schema.registration

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SessionUnenrollSchema(
    @Json(name = "status") val status: Int,
    @Json(name = "data") val sessionData: SessionUnenrollData?,
    @Json(name = "message") val message: String?
) {
    override fun toString(): String {
        return "{status: $status, data: $sessionData, message: $message}"
    }
}
