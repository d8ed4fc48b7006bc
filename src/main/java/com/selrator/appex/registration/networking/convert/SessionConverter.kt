/*
 * Both directions use non-null Kotlin types, so neither accepts nor returns null, and each maps
 * one object to one object.
 */
package com.selrator.appex.registration.networking.convert

import com.selrator.appex.core.api.common.Session
import com.selrator.appex.core.api.schema.registration.SessionSchema

/**
 * Converts between the backend's session schema and the SDK's [Session].
 */
interface SessionConverter {
    fun toSchema(session: Session): SessionSchema

    fun toSession(schema: SessionSchema): Session
}
