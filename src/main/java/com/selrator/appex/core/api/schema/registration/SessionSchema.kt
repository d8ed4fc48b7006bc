/*
 * Wraps a session reply: a required integer status, plus session data and a message that may each
 * be absent or null.
 */
package com.selrator.appex.core.api.schema.registration

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SessionSchema(
  @Json(name = "status")
  val status: Int,
  @Json(name = "data")
  val sessionData: SessionDataSchema?,
  @Json(name = "message")
  val message: String?
) {
  override fun toString(): String {
    return """{status: $status, data: $sessionData, message: $message}"""
  }
}
