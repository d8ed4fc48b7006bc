package com.ixtaren.internal.util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

internal object DateTimeUtils {

    @JvmStatic
    @JvmOverloads
    fun getNowStringInFormat(dateFormatString: String, locale: Locale = Locale.getDefault()): String {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        val sdf = SimpleDateFormat(dateFormatString, locale)
        val now = Date()

        return sdf.format(now)
    }

    @JvmStatic
    fun getYesterdayTimeString(date: Date): String {
        val dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        return dateFormat.format(date)
    }

    /**
     * calculate x-2^x 60k exponential backoff maintaining a ceiling
     * @param now current time in millis
     * @param initialEventTimestamp never changing timestamp, it's the clock to be used to determine how much time has passed
     * @param attempts number of attempts
     * @param maxWait maximum, up to ceiling
     * @return true if now has passed the exponential backoff
     */
    @JvmStatic
    fun hasNowPassedExponentialBackoff(now: Long, initialEventTimestamp: Long, attempts: Int, maxWait: Long = Long.MAX_VALUE): Boolean {
        // Wait is (2^attempts - 1) minutes, capped at maxWait. For example, attempts=0 gives 0 ms
        // and attempts=3 gives 7 minutes (420000 ms).
        val ceil = Math.min(maxWait, TimeUnit.MINUTES.toMillis((Math.pow(2.0, attempts.toDouble()) - 1).toLong()))
        // The comparison is strict, so exactly reaching the end of the backoff does not count as
        // passed.
        return (now - (initialEventTimestamp + ceil)) > 0
    }

    /**
     * returns a number between 1-366
     * @return day of year
     */
    @JvmStatic
    fun timestampToDayOfYear(time: Long) = Calendar.getInstance().apply {
        timeInMillis = time
    }.get(Calendar.DAY_OF_YEAR)

    /**
     * returns a number between 0-167
     * @return hour of week
     */
    @JvmStatic
    fun timestampToWeekHour(time: Long) = Calendar.getInstance().apply {
        timeInMillis = time
    }.run { (get(Calendar.DAY_OF_WEEK) - 1) * 24 + get(Calendar.HOUR_OF_DAY) }
}
