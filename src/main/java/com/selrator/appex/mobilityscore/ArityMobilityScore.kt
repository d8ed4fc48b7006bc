package com.selrator.appex.mobilityscore

import com.selrator.appex.core.api.mobilityscore.DailyDriverPulse
import com.selrator.appex.core.api.mobilityscore.DailyDriverPulseDetail

/**
 * The publicly exposed interface for the Mobility Score feature in the SDK.
 * This interface defines the contract for the Mobility Score feature, providing
 * a set of methods to query various aspects of a driver's mobility score.
 */
interface ArityMobilityScore {

    /**
     * Query by time frame
     *
     * Search the mobility score by providing a time frame.
     *
     * @param since The start of the time frame.
     * @param until The end of the time frame.
     * @param onFailure A callback function to be invoked if the query fails.
     * @param onSuccess A callback function to be invoked if the query is successful.
     */
    fun queryMobilityScore(since: Long, until: Long, onFailure: (Exception) -> Unit, onSuccess: (DailyDriverPulse?) -> Unit)

    /**
     * Query by start date
     *
     * Search the mobility score by providing a start date.
     *
     * @param since The start of the time frame.
     * @param onFailure A callback function to be invoked if the query fails.
     * @param onSuccess A callback function to be invoked if the query is successful.
     */
    fun queryMobilityScore(since: Long, onFailure: (Exception) -> Unit, onSuccess: (DailyDriverPulse?) -> Unit)

    /**
     * Query by tripId
     *
     * Query only provides driving scores for the trip. The first score detail of the
     * response is passed to [onSuccess], or null when there is none.
     *
     * @param tripId The ID of the trip to query.
     * @param onFailure A callback function to be invoked if the query fails.
     * @param onSuccess A callback function to be invoked if the query is successful.
     */
    fun queryMobilityScore(
        tripId: String,
        onFailure: (Exception) -> Unit,
        onSuccess: (DailyDriverPulseDetail?) -> Unit
    )
}
