/*
 * Holds minimum, median and maximum as whole numbers in a Parcelable value.
 */
package com.selrator.appex.core.api.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class Duration(
    @get:JvmName(name = "getMinimum") val minimum: Int,
    @get:JvmName(name = "getMedian") val median: Int,
    @get:JvmName(name = "getMaximum") val maximum: Int
) : Parcelable {
    override fun toString(): String {
        // Builds a brace form with unquoted keys, e.g. {minimum: 5, median: 12, maximum: 30}.
        return "{minimum: $minimum, median: $median, maximum: $maximum}"
    }
}
