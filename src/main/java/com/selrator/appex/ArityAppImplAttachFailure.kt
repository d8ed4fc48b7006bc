package com.selrator.appex

import com.selrator.appex.core.api.registration.ArityInitializationFailure
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The leading 1 matches invoke's single parameter; the failure object reaches the callback
 * unchanged.
 */
internal class ArityAppImplAttachFailure(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    ArityApp.InitializationCallback::class.java,
    "onArityInitializationFailure",
    "onArityInitializationFailure(Lcom/selrator/appex/core/api/registration/ArityInitializationFailure;)V",
    0
), (ArityInitializationFailure) -> Unit {
    override fun invoke(p1: ArityInitializationFailure) {
        (receiver as ArityApp.InitializationCallback).onArityInitializationFailure(p1)
    }
}
