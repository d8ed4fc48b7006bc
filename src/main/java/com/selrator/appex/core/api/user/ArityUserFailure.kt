/*
 * Exception subclass of ArityException that carries only a message string.
 */
package com.selrator.appex.core.api.user

import com.selrator.appex.core.api.exception.ArityException

public class ArityUserFailure(message: String) : ArityException(message)
