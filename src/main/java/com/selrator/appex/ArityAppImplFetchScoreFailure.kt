package com.selrator.appex

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Exceptions reach onFailure untouched; the receiver is cast afresh on each call.
 */
internal class ArityAppImplFetchScoreFailure(receiver: Any?) : FunctionReferenceImpl(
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
