/*
 * Robolectric tests of converting a trips-service page into TripIntelInfo. page builds the schema
 * from one JSON document with Moshi's reflective Kotlin adapter, varying only the status code, and
 * the converter turns it into trips and paging. A 200 status yields the converted trip and the
 * page counts. A 500 status makes the converter throw with the error message the service sent.
 */
package com.selrator.appex.intel.trips

import android.app.Application
import com.selrator.appex.core.ExceptionManagerImpl
import com.selrator.appex.core.api.schema.trips.TripSummarySchema
import com.selrator.appex.intel.trips.networking.convert.ConversionException
import com.selrator.appex.intel.trips.networking.convert.privy.TripIntelInfoConverterImpl
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Trip history: a page of the trips service, read by the SDK's Moshi set-up, becomes the
 * TripIntelInfo the app receives (trips, units and paging).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TripPageConversionTest {

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    /**
     * The exception manager's coroutine scope uses the Unconfined dispatcher, so its work starts
     * on the calling thread rather than on a pool.
     */
    private val converter =
        TripIntelInfoConverterImpl(ExceptionManagerImpl(CoroutineScope(Dispatchers.Unconfined)))

    /**
     * Every status gets the same body, errors list included, so the code alone decides between
     * success and failure.
     */
    private fun page(status: Int) = moshi.adapter(TripSummarySchema::class.java).fromJson(
        """{"status":{"code":$status,"version":"v3","requestId":"r1","errors":[{"message":"bad range"}]},
           "data":{"since":"2024-05-01","until":"2024-05-02","trips":[{"id":"t1","distance":12.5,
             "duration":600,"averageSpeed":30.0,"maxSpeed":55.0,"hardBrakingCount":2,
             "startLocation":{"latitude":41.0,"longitude":-87.0},
             "endLocation":{"latitude":41.1,"longitude":-87.1},
             "startTime":"2024-05-01T10:00:00Z"}]},
           "paging":{"count":30}}"""
    )!!

    @Test
    fun tripPageBecomesTripIntelInfo() {
        val info = converter.convert(page(200), 0)

        val trip = info.trips.single()
        assertEquals("t1", trip.id)
        assertEquals(2, trip.hardBrakingCount)
        // The JSON distance of 12.5 comes back as 12.5 miles, so the converter reads the service's
        // distance as miles.
        assertEquals(12.5, trip.totalDistance.toMiles(), 1e-9)
        assertEquals(600.0, trip.duration.toSeconds(), 0.0)
        // The startTime from the JSON, expressed as epoch milliseconds.
        assertEquals(1714557600000L, trip.startTime.toTime())
        assertEquals(41.1, trip.endLocation.latitude, 1e-9)
        // Requested with 0, the page comes back numbered 1.
        assertEquals(1, info.paging!!.currentPageNumber)
        // 30 trips at 25 a page make 2 pages, the partial last page counted
        assertEquals(2, info.paging!!.totalPageCount)
    }

    @Test
    fun failedStatusThrowsTheServiceMessage() {
        // Status 500 with an errors entry makes the converter throw, and the exception's message
        // is the service's error text.
        val error = assertThrows(ConversionException::class.java) { converter.convert(page(500), 0) }
        assertEquals("bad range", error.message)
    }
}
