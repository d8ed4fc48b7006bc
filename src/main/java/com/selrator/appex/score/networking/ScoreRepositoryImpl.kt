/*
 * Fetches the full and the simple score for the stored session's organisation and user, and turns
 * each networking outcome into a Score, null or an exception. Both methods follow one path: read
 * the session, build a Retrofit call from ScoreEndpoint, run it through Networking, then branch on
 * the ArityResponse variant. Conversion failures and empty successful bodies both end up as
 * ScoreException, and a 404 yields null. The two tags only label the error messages.
 */
package com.selrator.appex.score.networking

import com.selrator.appex.score.networking.ScoreRepository.ScoreException
import com.selrator.appex.core.api.common.Session
import com.selrator.appex.core.api.exception.constants.httpErrorBadRequest
import com.selrator.appex.core.api.exception.constants.httpErrorEmptyBody
import com.selrator.appex.core.api.schema.score.ScoreSchema
import com.selrator.appex.core.api.score.Score
import com.selrator.appex.core.data.ArityResponse
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.networking.Networking
import com.selrator.appex.score.networking.convert.ConversionException
import com.selrator.appex.score.networking.convert.ScoreConverter
import com.selrator.appex.score.networking.endpoint.ScoreEndpoint
import retrofit2.Call

/**
 * Keeps no mutable state, and each query reads the session afresh, so a session replaced between
 * calls is used by the next call.
 */
internal class ScoreRepositoryImpl(
    private val sessionStore: SessionStore,
    private val networking: Networking,
    private val scoreEndpoint: ScoreEndpoint,
    private val converter: ScoreConverter
) : ScoreRepository {

    /**
     * Passed as the name to the error-message helpers so a message shows which query failed.
     */
    private val scoreTag = "Score"
    private val simpleScoreTag = "SimpleScore"

    override suspend fun queryScore(): Score? {
        // A missing session stops here with a plain Exception before any network call, whereas
        // querySimpleScore throws ScoreException for the same case.
        val session: Session = sessionStore.fetchSession()
            ?: throw Exception("Unable to request a session refresh as there is not currently a session stored on this device. Please reinitialize AritySDK.")
        val call: Call<ScoreSchema> = scoreEndpoint.queryScore(session.orgId, session.userId)
        return when (val remoteResponse = networking.call(call)) {
            is ArityResponse.Success -> try {
                // A successful response with null data throws ConversionException inside the try.
                // The catch below then turns it into a ScoreException with the empty-body message,
                // the same as a converter failure.
                remoteResponse.data?.let { converter.toScore(it) }
                    ?: throw ConversionException(httpErrorEmptyBody(name = scoreTag))
            } catch (ex: ConversionException) {
                // Only the message is carried over; the ConversionException is not attached as the
                // cause.
                throw ScoreException(ex.message!!)
            }
            is ArityResponse.ErrorNoBody -> throw ScoreException(
                httpErrorEmptyBody(
                    name = scoreTag
                )
            )
            is ArityResponse.ErrorNotOk -> when (remoteResponse.code) {
                // A 404 is treated as "no score for this user", so null is returned instead of an
                // error. Any other code, such as 500, falls to the else branch and throws with the
                // code, the server message and the tag.
                404 -> null
                else -> throw ScoreException(
                    httpErrorBadRequest(
                        requestCode = remoteResponse.code,
                        message = remoteResponse.message,
                        name = scoreTag
                    )
                )
            }
        }
    }

    override suspend fun querySimpleScore(): Score? {
        val session: Session = sessionStore.fetchSession()
            ?: throw ScoreException("Unable to request a session refresh as there is not currently a session stored on this device. Please reinitialize AritySDK.")
        val call: Call<ScoreSchema> = scoreEndpoint.querySimpleScore(session.orgId, session.userId)
        return when (val remoteResponse = networking.call(call)) {
            is ArityResponse.Success -> try {
                remoteResponse.data?.let { converter.toScore(it) }
                    ?: throw ConversionException(httpErrorEmptyBody(name = simpleScoreTag))
            } catch (ex: ConversionException) {
                throw ScoreException(ex.message!!)
            }
            is ArityResponse.ErrorNoBody -> throw ScoreException(
                httpErrorEmptyBody(
                    name = simpleScoreTag
                )
            )
            is ArityResponse.ErrorNotOk -> when (remoteResponse.code) {
                404 -> null
                else -> throw ScoreException(
                    httpErrorBadRequest(
                        requestCode = remoteResponse.code,
                        message = remoteResponse.message,
                        name = simpleScoreTag
                    )
                )
            }
        }
    }
}
