package com.selrator.appex

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The exception is passed through unwrapped; a null or mismatched receiver throws on invoke.
 */
internal class ArityAppImplFetchFuelEfficiencyFailure2(receiver: Any?) : FunctionReferenceImpl(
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
