/*
 * Carries a user id and an enrollment flag, which maps to the JSON key userEnrolled rather than
 * the property name.
 */
package com.selrator.appex.core.api.schema.registration

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SessionUnenrollData(
  @Json(name = "userId")
  val userId: String,
  @Json(name = "userEnrolled")
  val enrolled: Boolean
) {
  override fun toString(): String {
    return """{userId: $userId, userEnrolled: $enrolled}"""
  }
}
