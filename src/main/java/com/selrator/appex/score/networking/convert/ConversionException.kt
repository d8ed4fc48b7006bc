/*
 * Internal ArityException subtype that the score converter declares it may throw.
 */
package com.selrator.appex.score.networking.convert

import com.selrator.appex.core.api.exception.ArityException

internal class ConversionException(msg: String) : ArityException(msg)
