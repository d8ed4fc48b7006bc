package com.selrator.appex

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Passes the exception straight on; a non-QueryListener receiver throws when invoked.
 */
internal class ArityAppImplFetchSimpleScoreFailure(receiver: Any?) : FunctionReferenceImpl(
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
