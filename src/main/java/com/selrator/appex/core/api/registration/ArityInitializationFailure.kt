/*
 * Declares the error type raised for failed initialization, with default message and cause.
 */
package com.selrator.appex.core.api.registration

import com.selrator.appex.core.api.exception.ArityException

class ArityInitializationFailure(message: String = "Initialization Error Occurred", cause: Throwable = Throwable()) : ArityException(message, cause)
