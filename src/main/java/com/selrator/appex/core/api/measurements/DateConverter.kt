/*
 * Wraps an optional Date and is Parcelable via Parcelize. The Long and String constructors never
 * give an empty converter, because the String one throws instead, so empty ones come only from
 * passing null.
 */
package com.selrator.appex.core.api.measurements

import android.os.Parcelable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.parcelize.Parcelize

/**
 * A point in time handed out by the SDK (trip start/end, upload times, score times). It is empty
 * when the source had no time or could not be read: then [toDate] is null and [toTime] is 0.
 */
@Parcelize
class DateConverter(private val date: Date?) : Parcelable {

    /**
     * @param time UTC milliseconds since the epoch
     */
    constructor(time: Long) : this(Date(time))

    /**
     * Parses [date] with [format] in the default locale; throws ParseException when it does not fit.
     */
    constructor(date: String, format: String) : this(
        SimpleDateFormat(format, Locale.getDefault()).parse(date)
    )

    fun toDate(): Date? = date

    /**
     * Zero is also the epoch itself, so only toDate tells an empty converter from a real epoch
     * instant.
     */
    fun toTime(): Long = date?.time ?: 0L
}
