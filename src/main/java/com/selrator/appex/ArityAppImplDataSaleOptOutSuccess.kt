package com.selrator.appex

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Takes no arguments, matching the leading 0; it only signals onSuccess.
 */
internal class ArityAppImplDataSaleOptOutSuccess(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    ArityApp.UpdateListener::class.java,
    "onSuccess",
    "onSuccess()V",
    0
), Function0<Unit> {
    override fun invoke() {
        (receiver as ArityApp.UpdateListener).onSuccess()
    }
}
