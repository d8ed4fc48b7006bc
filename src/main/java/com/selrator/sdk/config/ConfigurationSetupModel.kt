/*
 * Only read-only, non-nullable String values are declared, so an implementation cannot hand back
 * null for any of the three.
 */
package com.selrator.sdk.config

/**
 * The ids of the enrolled user that configuration set-up works with; the device snapshot provides
 * them (empty while there is no session).
 */
interface ConfigurationSetupModel {
    val deviceId: String
    val userId: String
    val orgId: String
}
