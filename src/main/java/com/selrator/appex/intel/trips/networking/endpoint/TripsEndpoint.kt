/*
 * Declares the trip HTTP calls as a Retrofit service. The read calls identify the caller through
 * the userId and deviceId headers. The two write calls put the user id in the path and send a JSON
 * body. Each method returns an unexecuted Call, so the caller decides whether it runs
 * synchronously or asynchronously. The implementation comes from Networking.create in
 * TripsEndpointProvider.
 */
package com.selrator.appex.intel.trips.networking.endpoint

import com.selrator.appex.core.api.schema.trips.TripDetailsSchema
import com.selrator.appex.core.api.schema.trips.TripGeopointSchema
import com.selrator.appex.core.api.schema.trips.TripRejectionSchema
import com.selrator.appex.core.api.schema.trips.TripSummarySchema
import com.selrator.appex.core.api.schema.trips.TripUpdatePropertiesSchema
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface TripsEndpoint {

    @GET("drivingBehavior/$ROOT_NAME_VERSION/trips/{tripId}")
    @Headers("Content-Type: application/json")
    fun queryTripDetails(
        @Header("userId") userId: String,
        @Header("deviceId") deviceId: String,
        @Path("tripId") tripId: String
    ): Call<TripDetailsSchema>

    /**
     * Sends limit and offset together. The since and until strings are passed through as given,
     * with no formatting here.
     */
    @GET("drivingBehavior/$ROOT_NAME_VERSION/trips")
    @Headers("Content-Type: application/json")
    fun queryTrips(
        @Header("userId") userId: String,
        @Header("deviceId") deviceId: String,
        @Query("since") since: String,
        @Query("until") until: String,
        @Query("limit") pageSize: Int,
        @Query("offset") pageNo: Int
    ): Call<TripSummarySchema>

    /**
     * This overload has no page size, so Retrofit sends no limit parameter at all.
     */
    @GET("drivingBehavior/$ROOT_NAME_VERSION/trips")
    @Headers("Content-Type: application/json")
    fun queryTrips(
        @Header("userId") userId: String,
        @Header("deviceId") deviceId: String,
        @Query("since") since: String,
        @Query("until") until: String,
        @Query("offset") pageNo: Int
    ): Call<TripSummarySchema>

    @GET("drivingBehavior/$ROOT_NAME_VERSION/trips/{tripId}/events")
    @Headers("Content-Type: application/json")
    fun queryTripDetailsWithEvents(
        @Header("userId") userId: String,
        @Header("deviceId") deviceId: String,
        @Path("tripId") tripId: String
    ): Call<TripDetailsSchema>

    /**
     * The parameters are in a different order than in the other read calls, but Retrofit binds
     * them by annotation name, so the same headers are sent.
     */
    @GET("drivingBehavior/$ROOT_NAME_VERSION/trips/{tripId}/geopoints")
    @Headers("Content-Type: application/json")
    fun fetchTripGeopoints(
        @Path("tripId") tripId: String,
        @Header("deviceId") deviceId: String,
        @Header("userId") userId: String
    ): Call<TripGeopointSchema>

    /**
     * Returns the raw ResponseBody rather than a parsed schema, and serializes the
     * TripRejectionSchema as the JSON body.
     */
    @POST("drivingbehavior/$ROOT_NAME_VERSION/users/{userId}/trips/{tripId}")
    @Headers("Content-Type: application/json")
    fun rejectTrip(
        @Path("userId") userId: String,
        @Path("tripId") tripId: String,
        @Body properties: TripRejectionSchema
    ): Call<ResponseBody>

    @PUT("drivingbehavior/$ROOT_NAME_VERSION/users/{userId}/trips/{tripId}")
    @Headers("Content-Type: application/json")
    fun updateTrip(
        @Path("userId") userId: String,
        @Path("tripId") tripId: String,
        @Body properties: TripUpdatePropertiesSchema
    ): Call<ResponseBody>

    companion object {
        // This must stay a compile-time const because it is interpolated into the annotation paths
        // above. Changing it changes the path of every call.
        private const val ROOT_NAME_VERSION = "v3"
    }
}
