/*
 * Keeps the value with its unit and converts on request; toKilometers multiplies the miles by
 * 1.609344, so 10 miles gives 16.09344 km.
 */
package com.selrator.appex.core.api.measurements

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A distance; values without a unit are miles, as the engine and the backend report them.
 */
@Parcelize
class DistanceConverter(
    private val distance: Double,
    private val unit: DistanceUnit = DistanceUnit.MILE
) : Parcelable {

    /**
     * An exhaustive when with no else branch, so a new unit will not compile until it is handled
     * here.
     */
    fun toMiles(): Double = when (unit) {
        DistanceUnit.MILE -> distance
    }

    fun toKilometers(): Double = toMiles() * KILOMETERS_PER_MILE

    enum class DistanceUnit {
        MILE
    }

    private companion object {
        const val KILOMETERS_PER_MILE = 1.609344
    }
}
