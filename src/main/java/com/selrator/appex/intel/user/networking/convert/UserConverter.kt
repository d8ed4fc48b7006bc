package com.selrator.appex.intel.user.networking.convert

import com.selrator.appex.core.api.schema.user.UserBehaviorRequestSchema
import com.selrator.appex.core.api.schema.user.UserBehaviorSchema
import com.selrator.appex.core.api.user.CommuteRequest
import com.selrator.appex.core.api.user.UserCommutes

/**
 * Interface for classes that convert data between XU domain objects and domain
 * schema (request and response definitions) objects.
 */
interface UserConverter {
    /**
     * Convert a schema from the server into a collection of XU domain objects.
     *
     * @param schema The schema to convert.
     * @return The converted schema.
     */
    @Throws(ConversionException::class)
    fun convert(schema: UserBehaviorSchema): UserCommutes

    /**
     * Convert an XU commute request into a schema that can be serialized
     * to the server.
     *
     * @param request The XU domain object to convert.
     * @return The corresponding object to be serialized to JSON
     */
    fun convert(request: CommuteRequest): UserBehaviorRequestSchema
}
