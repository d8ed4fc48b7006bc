/*
 * Both operations first read the stored session, pass its orgId and userId with a request body to
 * a UserEndpoint method, and run the result through Networking.call. The returned ArityResponse
 * variant is then mapped to a value or an exception. Queries convert both the outgoing request and
 * the incoming schema with UserConverter, while saves build the request schema directly and read
 * the commute id from the response. An outer catch rewraps every Exception, including the method's
 * own UserExceptions, so callers see only UserException.
 */
package com.selrator.appex.intel.user.networking

import com.selrator.appex.core.api.common.Session
import com.selrator.appex.core.api.exception.constants.httpErrorBadRequest
import com.selrator.appex.core.api.exception.constants.httpErrorEmptyBody
import com.selrator.appex.core.api.schema.user.UserBehaviorSaveRequestSchema
import com.selrator.appex.core.api.schema.user.UserBehaviorSaveSchema
import com.selrator.appex.core.api.schema.user.UserBehaviorSchema
import com.selrator.appex.core.api.user.CommuteRequest
import com.selrator.appex.core.api.user.UserCommutes
import com.selrator.appex.core.data.ArityResponse
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.networking.Networking
import com.selrator.appex.intel.user.networking.convert.ConversionException
import com.selrator.appex.intel.user.networking.convert.UserConverter
import com.selrator.appex.intel.user.networking.endpoint.UserEndpoint
import com.selrator.appex.logging.ArityLogging

/**
 * The Impl class for User API, which has the different methods to perform APIs operations.
 *
 */
internal class UserRepositoryImpl(
    private val sessionStore: SessionStore,
    private val networking: Networking,
    private val userEndpoint: UserEndpoint,
    private val converter: UserConverter,
    private val logger: ArityLogging?
) : UserRepository {

    /**
     * Passed as the tag argument to the shared empty-body and bad-request message builders.
     */
    private val userTag = "user"


    /**
     * Queries the user's commute behavior for the given request.
     */
    override suspend fun queryUserBehavior(request: CommuteRequest): UserCommutes {
        try {
            // With no stored session this throws before any network call; the outer catch wraps it
            // again but keeps the message.
            val session = sessionStore.fetchSession() ?: throw UserRepository.UserException(
                "Unable to request a session refresh as there is " +
                        "not currently a session stored on this device. " +
                        "Please reinitialize AritySDK."
            )

            // The when has no else branch, so these three cases cover every ArityResponse the call
            // can return.
            return when (val response: ArityResponse<UserBehaviorSchema> =
                    networking.call(
                        userEndpoint.queryUserBehavior(
                            session.orgId,
                            session.userId,
                            converter.convert(request)
                        )
                    )) {
                is ArityResponse.Success -> {
                    // Only response conversion is guarded here, so its failures are logged; a
                    // ConversionException from converting the request goes straight to the outer
                    // catch without logging.
                    try {
                        // A null body short-circuits to null and falls through to the empty-body
                        // exception below.
                        val value = response.data?.let(converter::convert)
                        value ?: throw UserRepository.UserException(
                            this.httpErrorEmptyBody(userTag
                            )
                        )
                    } catch (e: ConversionException) {
                        // The logger may be null, in which case the failure is rethrown without
                        // logging.
                        logger?.logException("Query User Behavior failed", e)
                        throw UserRepository.UserException(e.message)
                    }
                }
                is ArityResponse.ErrorNoBody -> throw UserRepository.UserException(
                    this.httpErrorEmptyBody(userTag
                    )
                )
                is ArityResponse.ErrorNotOk -> throw UserRepository.UserException(
                    this.httpErrorBadRequest(response.code,
                        response.message,
                        userTag
                    )
                )
            }
        } catch (e: Exception) {
            // The rethrown UserException carries the caught exception's message, so inner messages
            // survive the double wrapping.
            throw UserRepository.UserException(e)
        }
    }

    override suspend fun saveUserCommute(commuteId: String): String {
        try {
            val session: Session = sessionStore.fetchSession() ?: throw UserRepository.UserException(
                "Unable to request a session refresh as there is " +
                        "not currently a session stored on this device. " +
                        "Please reinitialize AritySDK."
            )
            // The save request carries only the commute id; the org and user come from the
            // session.
            val requestSchema =
                UserBehaviorSaveRequestSchema(commuteId = commuteId)
            // The else branch covers every non-success variant, building a bad-request message
            // from the response's code and message.
            return when (val response: ArityResponse<UserBehaviorSaveSchema> =
                networking.call(
                    userEndpoint.saveCommute(
                        session.orgId,
                        session.userId,
                        requestSchema,
                    )
                )) {
                is ArityResponse.Success -> {
                    // Two null checks apply: the response body itself, then the commuteId inside
                    // its nested data.
                    val data = response.data ?: throw Exception("Response is null")
                    data.data?.commuteId ?: throw Exception("Response Data Missing")

                }

                else -> {
                    throw Exception(
                        this.httpErrorBadRequest(response.code,
                            response.message,
                            userTag
                        )
                    )
                }
            }
        } catch (e: Exception) {
            throw UserRepository.UserException(e)
        }
    }
}
