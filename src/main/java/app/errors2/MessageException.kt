/*
 * Exception type that carries only a message and has no cause attached.
 */
package app.errors2

class MessageException(msg: String) : Exception(msg)
