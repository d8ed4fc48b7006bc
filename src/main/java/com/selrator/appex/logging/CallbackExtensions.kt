package com.selrator.appex.logging

/**
 * Hands [value] to a completion callback while holding the callback's lock, so completions
 * reported from the logging coroutines reach one callback one at a time.
 */
internal fun <T> ((T) -> Unit).synchronized(value: T) = kotlin.synchronized(this) { invoke(value) }
