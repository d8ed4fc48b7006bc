@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine

import ac.a0_2
import ac.a2_2
import ac.q2_2
import coroutines.main.d0_2
import coroutines.main.l0_2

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
            // The value from l0_2.c goes back to l0_2.a in finally, so that call runs whether the
            // block returns, suspends or throws.
            val countOrElement = l0_2.c(context, null)

            try {
                block.startCoroutineUninterceptedOrReturn(proxy)
            } finally {
                l0_2.a(context, countOrElement)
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
            val countOrElement = l0_2.c(context, null)

            try {
                block.startCoroutineUninterceptedOrReturn(value, proxy)
            } finally {
                l0_2.a(context, countOrElement)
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
    fun <T, R> callUndispatched(undispatched: d0_2<T>, value: R, block: suspend R.() -> T): Any? {
        // A thrown exception is wrapped in a0_2 so that it passes through i0 like a normal result.
        var result = runCatching {
            block.startCoroutineUninterceptedOrReturn(value, undispatched)
        }.getOrElse(::a0_2)

        if (result === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }

        result = undispatched.i0(result)

        // A state of a2_2.b from i0 is also reported as suspended.
        if (result === a2_2.b) {
            return COROUTINE_SUSPENDED
        }

        if (result is a0_2) {
            throw result.a
        }

        return a2_2.h(result)
    }

    /**
     * Like [callUndispatched], but a [q2_2] raised for [undispatched] itself does not fail the call;
     * the block's own result is returned instead.
     */
    fun <T, R> callUndispatchedRethrowing(undispatched: d0_2<T>, value: R, block: suspend R.() -> T): Any? {
        val result = runCatching {
            block.startCoroutineUninterceptedOrReturn(value, undispatched)
        }.getOrElse(::a0_2)

        if (result === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }

        val state = undispatched.i0(result)

        if (state === a2_2.b) {
            return COROUTINE_SUSPENDED
        }

        if (state is a0_2) {
            val cause = state.a

            // Only a q2_2 whose d is undispatched itself is absorbed; any other cause is rethrown.
            if (cause !is q2_2 || cause.d !== undispatched) {
                throw cause
            }

            // The block's own outcome then wins: its exception is rethrown, or its raw result is
            // returned without going through a2_2.h.
            if (result is a0_2) {
                throw result.a
            }

            return result
        }

        return a2_2.h(state)
    }
}
