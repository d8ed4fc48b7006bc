/*
 * Abstract exception base with a defaulted, final message and cause; equals treats any Exception
 * that has the same message as equal.
 */
package com.selrator.appex.core.api.exception

abstract class ArityException(
    final override val message: String = "Exception Occurred",
    final override val cause: Throwable = Throwable()
) : Exception() {
    final override fun equals(other: Any?): Boolean {
        return when (other) {
            is Exception -> message == other.message
            else -> false
        }
    }
}
