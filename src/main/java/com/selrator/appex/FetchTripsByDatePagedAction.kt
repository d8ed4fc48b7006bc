/*
 * Does the same parse-then-fetch as the unpaged date action, but also needs a page size and passes
 * the parsed Date objects to impl unchanged. A page size of 0 or less, a null parse result or a
 * thrown exception ends at listener.onFailure with no fetch. Thrown exceptions go to the exception
 * manager first.
 */
package com.selrator.appex

import com.selrator.appex.core.api.trips.TripIntelInfo
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

internal class FetchTripsByDatePagedAction(
    private val dateFormatString: String,
    private val since: String,
    private val until: String,
    private val pageSize: Int,
    private val impl: ArityAppImpl,
    private val pageNumber: Int,
    private val listener: ArityApp.QueryListener<TripIntelInfo>
) : () -> Unit {
    override fun invoke() {
        try {
            val dateFormat = SimpleDateFormat(dateFormatString, Locale.getDefault())
            val sinceDate = dateFormat.parse(since)
            val untilDate = dateFormat.parse(until)
            if (sinceDate != null && untilDate != null && pageSize > 0) {
                impl.fetchTrips(sinceDate, untilDate, pageNumber, pageSize, listener)
            } else when {
                // The page size test comes first, so pageSize 0 reports the page size error even
                // when both dates also came back null.
                pageSize <= 0 -> {
                    listener.onFailure(Exception("Page Size must be at least 1 or greater"))
                }
                sinceDate == null && untilDate == null -> {
                    listener.onFailure(ParseException("Unable to parse the since / until date strings passed", 0))
                }
                sinceDate == null && untilDate != null -> {
                    listener.onFailure(ParseException("Unable to parse the since date string passed", 0))
                }
                else -> {
                    listener.onFailure(ParseException("Unable to parse the until date string passed", 0))
                }
            }
        } catch (e: Exception) {
            // Reporting happens before the listener is told, so the exception is recorded whatever
            // the listener then does.
            impl.exceptionManager.notifyExceptionOccurred(e)
            listener.onFailure(e)
        }
    }
}
