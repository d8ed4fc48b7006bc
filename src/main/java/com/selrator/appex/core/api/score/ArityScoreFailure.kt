package com.selrator.appex.core.api.score

import com.selrator.appex.core.api.exception.ArityException

/**
 * Represents an exception that occurs when the driver score cannot be provided.
 *
 * @param message A high-level description of the failure.
 */
class ArityScoreFailure(message: String) : ArityException(message)
