/*
 * An unchecked exception with no message or cause, separate from the java.text.ParseException that
 * IActionHandler declares.
 */
package com.melvero.auth0

class ParseException : RuntimeException()
