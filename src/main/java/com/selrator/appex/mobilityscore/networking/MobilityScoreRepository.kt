package com.selrator.appex.mobilityscore.networking

/**
 * Every overload returns null when the server has no score, and reports all failures as
 * MobilityScoreException.
 */
internal interface MobilityScoreRepository {

    @Throws(MobilityScoreException::class)
    suspend fun queryMobilityScore(
        since: Long,
    ): MobilityScore?

    @Throws(MobilityScoreException::class)
    suspend fun queryMobilityScore(
        since: Long,
        until: Long,
    ): MobilityScore?

    @Throws(MobilityScoreException::class)
    suspend fun queryMobilityScore(
        tripId: String
    ): MobilityScore?

    class MobilityScoreException(message: String, stack: Throwable = Throwable()) : Exception(message, stack)
}
