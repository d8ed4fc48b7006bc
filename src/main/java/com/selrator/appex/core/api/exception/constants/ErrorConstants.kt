/*
 * Holds public error messages and builds query failure texts by filling private format templates,
 * naming the receiver's class by default.
 */
package com.selrator.appex.core.api.exception.constants

const val ERROR_MUST_INIT = "Cannot restart, please call init() first"
const val ERROR_NO_SESSION_STORED =
    "Unable to request a session refresh as there is not currently a session stored on this device. Please reinitialize AritySDK."

const val ERROR_ALREADY_INITIALIZED =
    "Unable to start the Arity SDK because an existing user session has already been established. Since the current session is for a different user, you'll need to call logOut or optOut and try again."
const val ERROR_ALREADY_INITIALIZED_WITH_USER =
    "Unable to start the Arity SDK because an existing user session has already been established. Since the user session matches the user provided, call initialize() instead of initialize(ArityUser)."

const val ERROR_UNABLE_TO_ESTABLISH_A_SESSION =
    "Unable to establish a session with Arity, please try again."
const val ERROR_KEY_RETRIEVAL = "Unable to retrieve a key from client app"

/**
 * Each template is filled by exactly one builder below, and its placeholder order must match that
 * builder's arguments.
 */
private const val ERROR_BAD_REQUEST = "Query %s failed: %d - %s"
private const val ERROR_EMPTY_BODY = "Query %s failed: empty body returned"
private const val ERROR_FAILED_TO_PARSE = "Failed to parse web response into %s"
private const val ERROR_UNABLE_TO_PERFORM = "Unable to perform query: %s"

/**
 * The default name is the simple class name of whatever object calls this. An anonymous class
 * yields null, which formats as the text null.
 */
fun Any.errorUnableToPerformQuery(name: String? = this::class.simpleName) =
    String.format(ERROR_UNABLE_TO_PERFORM, name)

/**
 * For a receiver class named LoginQuery, code 404 and a null message, this gives Query LoginQuery
 * failed: 404 - null, because message.toString() turns null into that text.
 */
fun Any.httpErrorBadRequest(requestCode: Int, message: String?, name: String? = this::class.simpleName) =
    String.format(ERROR_BAD_REQUEST, name, requestCode, message.toString())


fun Any.httpErrorEmptyBody(name: String? = this::class.simpleName) =
    String.format(ERROR_EMPTY_BODY, name)


fun Any.httpSuccessParseBodyFailed(name: String? = this::class.simpleName) =
    String.format(ERROR_FAILED_TO_PARSE, name.toString())
