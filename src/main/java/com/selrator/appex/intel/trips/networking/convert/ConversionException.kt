/*
 * Declares the conversion failure type, an ArityException carrying a message.
 */
package com.selrator.appex.intel.trips.networking.convert

import com.selrator.appex.core.api.exception.ArityException

class ConversionException(msg: String) : ArityException(msg)
