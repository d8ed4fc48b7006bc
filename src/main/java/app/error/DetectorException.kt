/*
 * An Exception subclass whose only content is the given message.
 */
package app.error

class DetectorException(s: String) : Exception(s)
