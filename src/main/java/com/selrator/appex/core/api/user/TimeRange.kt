/*
 * Holds earliest, median and latest as whole numbers in a Parcelable value.
 */
package com.selrator.appex.core.api.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class TimeRange(
    @get:JvmName(name = "getEarliest") val earliest: Int,
    @get:JvmName(name = "getMedian") val median: Int,
    @get:JvmName(name = "getLatest") val latest: Int
) : Parcelable {
    override fun toString(): String {
        // Builds a brace form with unquoted keys, e.g. {earliest: 7, median: 8, latest: 9}.
        return "{earliest: $earliest, median: $median, latest: $latest}"
    }
}
