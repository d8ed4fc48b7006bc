/*
 * Retrofit interface for the mobility score insights service. Each call returns an unexecuted Call
 * of MobilityScoreResponseSchema, scoped by organisation and user ids in the path.
 */
package com.selrator.appex.mobilityscore.networking.endpoint

import com.selrator.appex.core.api.schema.mobilityscore.MobilityScoreResponseSchema
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface MobilityScoreEndpoint {
    @GET("mobilityscore/v1/insights/{orgId}/mobility/{userId}")
    @Headers("Content-Type: application/json")
    fun queryMobilityScore(
        @Path("orgId") orgId: String,
        @Path("userId") userId: String,
        @Query("since") since: String
    ): Call<MobilityScoreResponseSchema>


    /**
     * Uses the same path as the since-only query and adds a to parameter for the upper bound;
     * Kotlin overloading picks it by argument count.
     */
    @GET("mobilityscore/v1/insights/{orgId}/mobility/{userId}")
    @Headers("Content-Type: application/json")
    fun queryMobilityScore(
        @Path("orgId") orgId: String,
        @Path("userId") userId: String,
        @Query("since") since: String,
        @Query("to") until: String
    ): Call<MobilityScoreResponseSchema>

    /**
     * Fetches one trip's scores by appending its id to the path, with no date range.
     */
    @GET("mobilityscore/v1/insights/{orgId}/mobility/{userId}/{tripId}")
    @Headers("Content-Type: application/json")
    fun queryMobilityScoreForTrip(
        @Path("orgId") orgId: String,
        @Path("userId") userId: String,
        @Path("tripId") tripId: String
    ): Call<MobilityScoreResponseSchema>
}
