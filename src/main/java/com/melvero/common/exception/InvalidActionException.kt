/*
 * A checked exception (kotlin.Exception here) for rejected actions; the map constructor uses the
 * map's toString as its message.
 */
package com.melvero.common.exception

class InvalidActionException : Exception {
    constructor() : super()

    constructor(message: String) : super(message)

    constructor(message: Map<String, Any?>) : super(message.toString())

    constructor(message: String, cause: Throwable) : super(message, cause)

    constructor(cause: Throwable) : super(cause)
}
