package com.selrator.appex.score.networking

import com.selrator.appex.core.api.exception.ArityException
import com.selrator.appex.core.api.score.Score

/**
 * Both queries return null on a 404 instead of throwing. Any other failure throws, so callers must
 * handle both a null result and an exception.
 */
interface ScoreRepository {

    /**
     * Fetches the user's score.
     *
     * @return The converted user's Score, or null when the service responds with 404.
     * @throws Exception           - There is not a valid session stored on the device
     * @throws ScoreException      - The response had no body, could not be converted into a score,
     *                               or came back with an error code other than 404
     */
    suspend fun queryScore(): Score?

    /**
     * Fetches the user's simple score.
     *
     * @return The converted user's Score, or null when the service responds with 404.
     * @throws ScoreException      - There is not a valid session stored on the device, the response
     *                               had no body, could not be converted into a score, or came back
     *                               with an error code other than 404
     */
    suspend fun querySimpleScore(): Score?

    /**
     * Exception dedicated to the Scoring Microservice.
     */
    class ScoreException(message: String, cause: Throwable = Throwable()) : ArityException(message, cause)
}
