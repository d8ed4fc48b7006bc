/*
 * Thrown when Arity's Koin is used before it starts; a null message gets the default text.
 */
package com.selrator.appex.di

class ArityKoinNotStartedException(
    message: String? = null,
    cause: Throwable = Throwable()
) : Exception(
    message
        ?: "Can't access Arity's Koin instance because it hasn't been started yet",
    cause
) {
}
