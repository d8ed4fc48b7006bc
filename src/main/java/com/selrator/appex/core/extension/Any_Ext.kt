/*
 * Polls a condition on the calling thread, blocking with sleeps, and throws TimeoutException if
 * the condition never holds.
 */
package com.selrator.appex.core.extension

import java.util.concurrent.TimeoutException

internal fun waitUntil(interval: Long = 1000L, retries: Int = 30, criteria: () -> Boolean) {
    // The range 0..retries is inclusive, so the default checks 31 times and sleeps one second
    // after each failure.
    for (repetition in 0..retries) {
        when (criteria.invoke()) {
            true -> return else -> Thread.sleep(interval)
        }
    }
    throw TimeoutException("waitUntil timed out")
}
