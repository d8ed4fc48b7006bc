@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package coroutine

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs suspend blocks directly in the calling thread.
 */
object CoroutineStarters {

    /**
     * Runs [block] at once inside the thread context of [completion] and resumes [completion]
     * with the outcome unless the block suspended.
     */
    fun startUnintercepted(block: suspend () -> Any?, completion: Continuation<Any?>) {
        // The proxy from probeCoroutineCreated is started and resumed instead of completion, so
        // debug probes can track this coroutine.
        val proxy = probeCoroutineCreated(completion)
        val result = runCatching {
            val context = completion.context
            // The value from updateThreadContext goes back to restoreThreadContext in finally, so that call runs whether the
            // block returns, suspends or throws.
            val countOrElement = updateThreadContext(context, null)

            try {
                block.startCoroutineUninterceptedOrReturn(proxy)
            } finally {
                restoreThreadContext(context, countOrElement)
            }
        }

        // An exception from the block resumes the proxy with it instead of escaping to the caller.
        result.onFailure(proxy::resumeWithException)
            .onSuccess {
                // If the block suspended, it resumes the proxy itself later, so resuming here as
                // well would resume it twice.
                if (it !== COROUTINE_SUSPENDED) {
                    proxy.resume(it)
                }
            }
    }

    /**
     * Same as [startUnintercepted] for a block that takes [value] as its receiver.
     */
    fun <T> startWithValueUnintercepted(block: suspend T.() -> Any?, value: T, completion: Continuation<Any?>) {
        val proxy = probeCoroutineCreated(completion)
        val result = runCatching {
            val context = completion.context
            val countOrElement = updateThreadContext(context, null)

            try {
                block.startCoroutineUninterceptedOrReturn(value, proxy)
            } finally {
                restoreThreadContext(context, countOrElement)
            }
        }

        result.onFailure(proxy::resumeWithException).onSuccess {
            if (it !== COROUTINE_SUSPENDED) {
                proxy.resume(it)
            }
        }
    }

    /**
     * Runs [block] in [undispatched] and returns its completed state, or [COROUTINE_SUSPENDED]
     * if it has not completed yet.
     */
    fun <T, R> callUndispatched(undispatched: ScopeCoroutine<T>, value: R, block: suspend R.() -> T): Any? {
        // A thrown exception is wrapped in CompletedExceptionally so that it passes through makeCompletingOnce like a normal result.
        var result = runCatching {
            block.startCoroutineUninterceptedOrReturn(value, undispatched)
        }.getOrElse { CompletedExceptionally(it) }

        if (result === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }

        result = undispatched.makeCompletingOnce(result)

        // A state of COMPLETING_WAITING_CHILDREN from makeCompletingOnce is also reported as suspended.
        if (result === COMPLETING_WAITING_CHILDREN) {
            return COROUTINE_SUSPENDED
        }

        if (result is CompletedExceptionally) {
            throw result.cause
        }

        return result.unboxState()
    }

    /**
     * Like [callUndispatched], but a [TimeoutCancellationException] raised for [undispatched] itself does not fail the call;
     * the block's own result is returned instead.
     */
    fun <T, R> callUndispatchedRethrowing(undispatched: ScopeCoroutine<T>, value: R, block: suspend R.() -> T): Any? {
        val result = runCatching {
            block.startCoroutineUninterceptedOrReturn(value, undispatched)
        }.getOrElse { CompletedExceptionally(it) }

        if (result === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }

        val state = undispatched.makeCompletingOnce(result)

        if (state === COMPLETING_WAITING_CHILDREN) {
            return COROUTINE_SUSPENDED
        }

        if (state is CompletedExceptionally) {
            val cause = state.cause

            // Only a TimeoutCancellationException whose coroutine is undispatched itself is absorbed; any other cause is rethrown.
            if (cause !is TimeoutCancellationException || cause.coroutine !== undispatched) {
                throw cause
            }

            // The block's own outcome then wins: its exception is rethrown, or its raw result is
            // returned without going through unboxState.
            if (result is CompletedExceptionally) {
                throw result.cause
            }

            return result
        }

        return state.unboxState()
    }
}
