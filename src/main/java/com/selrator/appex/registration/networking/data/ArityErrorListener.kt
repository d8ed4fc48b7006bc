package com.selrator.appex.registration.networking.data

/**
 * Base of the listeners told about the authorized client's session work; it asks for no members
 * of its own.
 */
interface ArityErrorListener
