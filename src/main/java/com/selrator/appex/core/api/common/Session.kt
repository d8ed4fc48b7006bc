/*
 * Immutable holder of a user's identity, both tokens, and optional group and model names. toString
 * prints every field except the two tokens, which appear as ***.
 */
package com.selrator.appex.core.api.common

/**
 * groupId and modelName default to null, so a Session can be built from the five required fields
 * alone.
 */
class Session constructor(
    val userId: String,
    val deviceId: String,
    val orgId: String,
    val mobileToken: String,
    val refreshToken: String,
    val groupId: String? = null,
    val modelName: String? = null,
) {
    override fun toString(): String =
        "{userId: $userId, deviceId: $deviceId, orgId: $orgId, mobileToken: ***, refreshToken: ***, groupId: $groupId, modelName: $modelName}"

    /**
     * Two sessions are equal only if all seven fields, tokens included, are equal.
     */
    override fun equals(other: Any?): Boolean = other is Session && userId == other.userId &&
        deviceId == other.deviceId && orgId == other.orgId && mobileToken == other.mobileToken &&
        refreshToken == other.refreshToken && groupId == other.groupId && modelName == other.modelName
}
