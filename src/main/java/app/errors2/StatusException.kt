/*
 * Exception type that carries only its message string and has no cause.
 */
package app.errors2

class StatusException(msg: String) : Exception(msg)
