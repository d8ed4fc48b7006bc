/*
 * Keeps a duration as a Double in any TimeUnit and converts every unit through milliseconds.
 */
package com.selrator.appex.core.api.measurements

import android.os.Parcelable
import java.util.concurrent.TimeUnit
import kotlinx.parcelize.Parcelize

/**
 * A length of time; values without a unit are seconds, as trip and event durations are reported.
 */
@Parcelize
class TimeConverter(
    private val time: Double,
    private val unit: TimeUnit = TimeUnit.SECONDS
) : Parcelable {

    constructor(time: Long, unit: TimeUnit = TimeUnit.SECONDS) : this(time.toDouble(), unit)

    constructor(time: Int, unit: TimeUnit = TimeUnit.SECONDS) : this(time.toDouble(), unit)

    /**
     * Scales by the whole milliseconds in one unit, so 1.5 MINUTES gives 1.5 * 60000 = 90000;
     * units below a millisecond have a toMillis(1) of 0.
     */
    fun toMilliseconds(): Double = time * unit.toMillis(1)

    fun toSeconds(): Double = toMilliseconds() / TimeUnit.SECONDS.toMillis(1)

    fun toMinutes(): Double = toMilliseconds() / TimeUnit.MINUTES.toMillis(1)
}
