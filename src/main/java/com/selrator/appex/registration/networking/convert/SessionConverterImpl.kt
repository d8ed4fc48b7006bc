/*
 * Converts between the in-memory Session and its wire schema in both directions. toSchema wraps
 * the session with a fixed status of 200, enrolled set to true and null for the last argument.
 * toSession unwraps sessionData and reads nothing else from the schema.
 */
package com.selrator.appex.registration.networking.convert

import com.selrator.appex.core.api.common.Session
import com.selrator.appex.core.api.schema.registration.SessionDataSchema
import com.selrator.appex.core.api.schema.registration.SessionSchema

internal class SessionConverterImpl : SessionConverter {
    /**
     * Null groupId or modelName become empty strings, so a session converted here and back holds
     * empty strings where it had null.
     */
    override fun toSchema(session: Session): SessionSchema {
        return SessionSchema(
            status = 200,
            sessionData = SessionDataSchema (
                orgId = session.orgId,
                userId = session.userId,
                deviceId = session.deviceId,
                groupId = session.groupId ?: "",
                modelName = session.modelName ?: "",
                mobileToken = session.mobileToken ,
                refreshToken = session.refreshToken,
                enrolled = true

            ),
            null
        )
    }

    override fun toSession(schema: SessionSchema): Session {
        // Missing sessionData throws a plain Exception rather than returning a partial Session.
        val data = schema.sessionData ?: throw Exception("Session Data Schema is null")
        return Session(
            userId = data.userId,
            deviceId = data.deviceId,
            orgId = data.orgId,
            mobileToken = data.mobileToken,
            refreshToken = data.refreshToken,
            groupId = data.groupId,
            modelName = data.modelName,
        )
    }
}
