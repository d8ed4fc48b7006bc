package com.melvero.auth0

/**
 * Within com.melvero.auth0, an unqualified Exception resolves to this class, not kotlin.Exception.
 */
class Exception : RuntimeException()
