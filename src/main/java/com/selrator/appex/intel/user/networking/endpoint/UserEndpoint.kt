/*
 * Declares two Retrofit POST calls under the versioned user-commutes path. One queries a user's
 * commute behavior and the other saves a commute, each addressed by organisation and user id with
 * a JSON body. Each returns an unexecuted Call that the caller must execute or enqueue.
 */
package com.selrator.appex.intel.user.networking.endpoint

import com.selrator.appex.core.api.schema.user.UserBehaviorRequestSchema
import com.selrator.appex.core.api.schema.user.UserBehaviorSaveRequestSchema
import com.selrator.appex.core.api.schema.user.UserBehaviorSaveSchema
import com.selrator.appex.core.api.schema.user.UserBehaviorSchema
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface UserEndpoint {

    companion object {
        private const val CONTENT_TYPE_JSON = "Content-Type: application/json"
        /**
         * Interpolated into both paths at compile time, so changing it moves both calls together.
         */
        private const val ROOT_NAME_VERSION = "v2"
    }

    @Headers(CONTENT_TYPE_JSON)
    @POST("user-commutes/$ROOT_NAME_VERSION/orgs/{orgId}/users/{userId}/commute-query")
    fun queryUserBehavior(
        @Path("orgId") orgId: String,
        @Path("userId") userId: String,
        @Body request: UserBehaviorRequestSchema
    ): Call<UserBehaviorSchema>

    @Headers(CONTENT_TYPE_JSON)
    @POST("user-commutes/$ROOT_NAME_VERSION/orgs/{orgId}/users/{userId}/commute-query/save")
    fun saveCommute(
        @Path("orgId") orgId: String,
        @Path("userId") userId: String,
        @Body request: UserBehaviorSaveRequestSchema
    ): Call<UserBehaviorSaveSchema>
}
