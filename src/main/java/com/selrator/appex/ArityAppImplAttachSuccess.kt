package com.selrator.appex

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The receiver is cast only when invoked, so a null or non-callback receiver throws then, not at
 * construction.
 */
internal class ArityAppImplAttachSuccess(receiver: Any?) : FunctionReferenceImpl(
    2,
    receiver,
    ArityApp.InitializationCallback::class.java,
    "onArityInitializationSuccess",
    "onArityInitializationSuccess(Lcom/selrator/appex/ArityApp;Lcom/selrator/appex/ArityApp\$InitializationType;)V",
    0
), (ArityApp, ArityApp.InitializationType) -> Unit {
    override fun invoke(p1: ArityApp, p2: ArityApp.InitializationType) {
        (receiver as ArityApp.InitializationCallback).onArityInitializationSuccess(p1, p2)
    }
}
