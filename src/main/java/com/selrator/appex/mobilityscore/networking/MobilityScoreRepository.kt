/*
 * Declares the contract for fetching a DailyDriverPulse by start time, by a time range or by trip
 * id. A null result means there is no score, and failures surface as MobilityScoreException.
 */
package com.selrator.appex.mobilityscore.networking

import com.selrator.appex.core.api.mobilityscore.DailyDriverPulse

internal interface MobilityScoreRepository {

    @Throws(MobilityScoreException::class)
    suspend fun queryMobilityScore(
        since: Long,
    ): DailyDriverPulse?

    @Throws(MobilityScoreException::class)
    suspend fun queryMobilityScore(
        since: Long,
        until: Long,
    ): DailyDriverPulse?

    @Throws(MobilityScoreException::class)
    suspend fun queryMobilityScore(
        tripId: String
    ): DailyDriverPulse?

    class MobilityScoreException(message: String, stack: Throwable = Throwable()) : Exception(message, stack)
}
