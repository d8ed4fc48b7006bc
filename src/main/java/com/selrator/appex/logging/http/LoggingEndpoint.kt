/*
 * Declares the Retrofit call that posts a batch of log data to the upload endpoint.
 */
package com.selrator.appex.logging.http

import com.selrator.appex.logging.http.request.LoggingMetaInfoRequest
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Define logging http requests
 */
interface LoggingEndpoint {

    /**
     * The fixed header tags each upload with its data type.
     */
    @POST("drivingbehavior/v3/mobileAnalyticsDataUpload")
    @Headers("dataType: appex-log-data")
    suspend fun uploadLogs(@Body request: LoggingMetaInfoRequest)
}
