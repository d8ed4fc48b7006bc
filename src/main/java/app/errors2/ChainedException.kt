/*
 * Exception that carries a message along with the exception that caused it.
 */
package app.errors2

class ChainedException(msg: String, parent: Exception) : Exception(msg, parent)
