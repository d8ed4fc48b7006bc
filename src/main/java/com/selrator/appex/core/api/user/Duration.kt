package com.selrator.appex.core.api.user

class Duration(
    @get:JvmName(name = "getMinimum") val minimum: Int,
    @get:JvmName(name = "getMedian") val median: Int,
    @get:JvmName(name = "getMaximum") val maximum: Int
) {
    override fun toString(): String {
        return "{minimum: $minimum, median: $median, maximum: $maximum}"
    }
}
