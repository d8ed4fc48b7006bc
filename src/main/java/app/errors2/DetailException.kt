/*
 * Plain exception type that carries only a message string.
 */
package app.errors2

class DetailException(msg: String) : Exception(msg)
