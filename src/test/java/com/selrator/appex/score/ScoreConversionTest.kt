/*
 * Robolectric tests of ScoreConverterImpl. A score response is parsed into ScoreSchema with
 * Moshi's reflective Kotlin adapter and converted into a Score. This happens once with every field
 * set and once with an empty data object, which checks the converter's defaults.
 */
package com.selrator.appex.score

import android.app.Application
import com.selrator.appex.core.api.schema.score.ScoreSchema
import com.selrator.appex.score.networking.convert.ScoreConverterImpl
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Driver score: the score service's answer, read by the SDK's Moshi set-up and adapters, becomes
 * the Score the app shows (miles to kilometres, times in the service's format).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScoreConversionTest {

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    @Test
    fun scoreResponseBecomesScore() {
        val schema = moshi.adapter(ScoreSchema::class.java).fromJson(
            """{"data":{"score":87,"brakingScore":90,"totalMiles":10.0,"tripCount":4,
               "timeCalculated":"2024-05-01T10:00:00.000Z"}}"""
        )!!

        // The converter needs no setup and takes the parsed schema as it is.
        val score = ScoreConverterImpl().toScore(schema)

        assertEquals(87, score.overallScore)
        assertEquals(90, score.brakingScore)
        assertEquals(4, score.tripCount)
        assertEquals(10.0, score.totalDistance.toMiles(), 1e-9)
        // 10 miles times 1.609344 km per mile gives 16.09344 km.
        assertEquals(16.09344, score.totalDistance.toKilometers(), 1e-9)
        // timeCalculated from the JSON, expressed as epoch milliseconds.
        assertEquals(1714557600000L, score.timeCalculated.toTime())
    }

    @Test
    fun missingValuesTakeTheDefaults() {
        // No score means 100, no trips 0, no distance 0; an absent time is an empty date.
        val schema = moshi.adapter(ScoreSchema::class.java).fromJson("""{"data":{}}""")!!

        val score = ScoreConverterImpl().toScore(schema)

        assertEquals(100, score.overallScore)
        assertEquals(0, score.tripCount)
        assertEquals(0.0, score.totalDistance.toKilometers(), 0.0)
        // earliestActiveTime is set in neither JSON, and here it is the field checked for an empty
        // date.
        assertNull(score.earliestActiveTime.toDate())
    }
}
