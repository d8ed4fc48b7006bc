package com.selrator.appex.score.networking.endpoint

import com.selrator.appex.core.api.schema.score.ScoreSchema
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

/**
 * Endpoint definitions for score related queries.
 */
interface ScoreEndpoint {
    /**
     * Queries the score details for the given user.
     * @param orgId The id of the organization.
     * @param userId The id of the user.
     * @returns The score for the user.
     */
    @GET("$ROOT_NAME/$ROOT_NAME_VERSION/orgs/{orgId}/users/{userId}/score")
    @Headers("Content-Type: application/json")
    fun queryScore(
        @Path("orgId") orgId: String,
        @Path("userId") userId: String
    ): Call<ScoreSchema>

    /**
     * Queries the simple score details for the given user.
     * @param orgId The id of the organization.
     * @param userId The id of the user.
     * @returns The simple score for the user.
     */
    @GET("$ROOT_NAME/$ROOT_NAME_VERSION/orgs/{orgId}/users/{userId}/user-score")
    @Headers("Content-Type: application/json")
    fun querySimpleScore(
        @Path("orgId") orgId: String,
        @Path("userId") userId: String
    ): Call<ScoreSchema>

    /**
     * Both queries share the drivinginsights/v1 prefix, for example
     * drivinginsights/v1/orgs/{orgId}/users/{userId}/score. Changing these constants moves both
     * paths, and both responses still parse into ScoreSchema.
     */
    companion object {
        private const val ROOT_NAME = "drivinginsights"
        private const val ROOT_NAME_VERSION = "v1"
    }
}
