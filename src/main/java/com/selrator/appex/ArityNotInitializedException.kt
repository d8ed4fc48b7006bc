/*
 * Signals use of the SDK before initialization, with a default message and cause.
 */
package com.selrator.appex

import com.selrator.appex.core.api.exception.ArityException

class ArityNotInitializedException(
    message: String = "Arity has not been initialized, please initialize Arity and try again",
    cause: Throwable = Throwable()
) :
    ArityException(message, cause)
