/*
 * Holds one session's ids, model name, mobile and refresh tokens and enrollment flag. Every value
 * is non-null, and enrolled is read from the JSON key userEnrolled.
 */
package com.selrator.appex.core.api.schema.registration

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SessionDataSchema(
  @Json(name = "orgId")
  val orgId: String,
  @Json(name = "userId")
  val userId: String,
  @Json(name = "deviceId")
  val deviceId: String,
  @Json(name = "groupId")
  val groupId: String,
  @Json(name = "modelName")
  val modelName: String,
  @Json(name = "mobileToken")
  val mobileToken: String,
  @Json(name = "refreshToken")
  val refreshToken: String,
  @Json(name = "userEnrolled")
  val enrolled: Boolean
) {
  /**
   * Prints all eight fields inside braces and labels enrolled as userEnrolled, matching its JSON
   * key.
   */
  override fun toString(): String {
    return """{userId: $userId, deviceId: $deviceId, orgId: $orgId, mobileToken: $mobileToken, refreshToken: $refreshToken, groupId: $groupId, modelName: $modelName, userEnrolled: $enrolled}"""
  }
}
