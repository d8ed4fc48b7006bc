/*
 * Suspends on a callback-driven block and returns the value it resumes with, throwing
 * TimeoutCancellationException if timeout milliseconds pass first.
 */
package com.melvero.common.util

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine

suspend inline fun <T> suspendCoroutineWithTimeout(timeout: Long, crossinline block: (Continuation<T>) -> Unit): T {
    // Keeps the result outside the timeout scope so it can be returned after that scope ends.
    val finalValue = Ref.ObjectRef<T>()
    withTimeout(timeout) {
        suspendCancellableCoroutine<T> {
            block(it)
        }.apply {
            finalValue.element = this
        }
    }
    return finalValue.element
}
