/*
 * Exception that holds only a message, passed unchanged to its ArityException parent.
 */
package com.selrator.appex.fuel.networking.convert

import com.selrator.appex.core.api.exception.ArityException

class ConversionException(msg: String) : ArityException(msg) {}
