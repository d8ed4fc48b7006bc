package com.selrator.appex.fuel.networking.endpoint

import com.selrator.appex.core.api.schema.fuelefficiency.FuelEfficiencySchema
import com.selrator.appex.core.networking.constants.FUEL_EFFICIENCY_BASE_URL
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The fuel efficiency insights service, laid out like the mobility score service next to it.
 */
interface FuelEfficiencyEndpoint {
    /**
     * Fuel efficiency of the user's trips since the day given as yyyy-MM-dd.
     */
    @GET("$FUEL_EFFICIENCY_BASE_URL/{orgId}/fuel/{userId}")
    @Headers("Content-Type: application/json")
    fun queryFuelEfficiency(
        @Path("orgId") orgId: String,
        @Path("userId") userId: String,
        @Query("since") since: String
    ): Call<FuelEfficiencySchema>

    /**
     * Fuel efficiency of one trip.
     */
    @GET("$FUEL_EFFICIENCY_BASE_URL/{orgId}/fuel/{userId}/{tripId}")
    @Headers("Content-Type: application/json")
    fun queryFuelEfficiencyForTrip(
        @Path("orgId") orgId: String,
        @Path("userId") userId: String,
        @Path("tripId") tripID: String?
    ): Call<FuelEfficiencySchema>
}
