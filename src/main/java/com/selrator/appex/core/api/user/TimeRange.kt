package com.selrator.appex.core.api.user

/**
 * Not a data class, so instances with equal fields still compare unequal.
 */
class TimeRange(
    @get:JvmName(name = "getEarliest") val earliest: Int,
    @get:JvmName(name = "getMedian") val median: Int,
    @get:JvmName(name = "getLatest") val latest: Int
) {
    override fun toString(): String {
        return "{earliest: $earliest, median: $median, latest: $latest}"
    }
}
