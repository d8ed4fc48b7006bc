package com.selrator.appex.intel.user

import com.selrator.appex.core.api.user.CommuteRequest
import com.selrator.appex.core.api.user.ArityUserFailure
import com.selrator.appex.core.api.user.UserCommutes

/**
 * Arity user intelligence module
 */
interface ArityUser {

    /**
     * Query the current accounts user's commutes and their commute behaviour. This will
     * always be done in the background and callback can be used to handle the response.
     *
     * @param request required structure containing information into scope of the
     * query
     * @param onFailure callback used for when the query is disabled or has failed
     * @param onSuccess callback used for successful queries of the user's
     * commutes
     */
    fun queryUserBehavior(
        request: CommuteRequest,
        onFailure: (ArityUserFailure) -> Unit,
        onSuccess: (UserCommutes) -> Unit
    )

    /**
     * Save the commute with the provided commute id to the user's account.
     *
     * @param onFailure callback used for when saving is disabled or has failed
     * @param onSuccess callback used for when the saved commute id is received
     */
    fun saveCommute(
        commuteId: String,
        onFailure: ((ArityUserFailure) -> Unit),
        onSuccess: ((String) -> Unit)
    )
}
