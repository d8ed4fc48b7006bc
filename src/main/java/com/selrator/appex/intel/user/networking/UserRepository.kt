/*
 * Declares the two suspending user operations and the exception type the implementation wraps its
 * failures in.
 */
package com.selrator.appex.intel.user.networking

import com.selrator.appex.core.api.user.CommuteRequest
import com.selrator.appex.core.api.user.UserCommutes

interface UserRepository {
    suspend fun queryUserBehavior(request: CommuteRequest): UserCommutes

     suspend fun saveUserCommute(commuteId: String): String

    class UserException : Exception {

        /**
         * Only the wrapped exception's message is copied; its cause and stack trace are not kept.
         */
        constructor(ex: Exception) : super(ex.message)

        constructor(message: String?) : super(message)
    }
}
