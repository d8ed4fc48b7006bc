/*
 * Is passed to AritySDK.removeInstance by the opt-out shutdown, and replaces both of
 * ArityAppImpl's initialization handlers with no-op objects.
 */
package com.selrator.appex

import kotlin.jvm.internal.Lambda

internal class ArityAppImplExecuteOptOutReset(
    private val impl: ArityAppImpl
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        impl.initSuccessLambda = ArityAppImplExecuteOptOutInitSuccess
        impl.initFailureLambda = ArityAppImplExecuteOptOutInitFailure
    }
}
