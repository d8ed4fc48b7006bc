package com.selrator.appex

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Each invoke casts the receiver again; a receiver that is not an UpdateListener throws here.
 */
internal class ArityAppImplDataSaleOptOutFailure(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    ArityApp.UpdateListener::class.java,
    "onFailure",
    "onFailure(Ljava/lang/Exception;)V",
    0
), (Exception) -> Unit {
    override fun invoke(p1: Exception) {
        (receiver as ArityApp.UpdateListener).onFailure(p1)
    }
}
