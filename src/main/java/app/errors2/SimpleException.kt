/*
 * Minimal exception type built from a single message string and nothing else.
 */
package app.errors2

class SimpleException(s: String) : Exception(s)
