package com.selrator.appex

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The receiver is cast per call; a non-QueryListener receiver throws from invoke.
 */
internal class ArityAppImplFetchDailyDriverPulseFailure2(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    ArityApp.QueryListener::class.java,
    "onFailure",
    "onFailure(Ljava/lang/Exception;)V",
    0
), (Exception) -> Unit {
    override fun invoke(p1: Exception) {
        (receiver as ArityApp.QueryListener).onFailure(p1)
    }
}
