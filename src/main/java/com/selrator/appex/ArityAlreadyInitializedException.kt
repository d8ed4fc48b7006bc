package com.selrator.appex

import com.selrator.appex.core.api.exception.ArityException

/*
An exception that is thrown when initialisation of SDK is called more than 1 time.
 */
class ArityAlreadyInitializedException(cause: Throwable = Throwable()) :
    ArityException("AritySDK is already initialized", cause)
