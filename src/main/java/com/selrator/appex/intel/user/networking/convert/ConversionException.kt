package com.selrator.appex.intel.user.networking.convert

import com.selrator.appex.core.api.exception.ArityException

/**
 * An exception class for throwing exceptions that occur during conversion of data.
 *
 * @param msg The message to display to the consumer.
 */
public class ConversionException(msg: String) : ArityException(msg)
