/*
 * A no-op success handler that ArityAppImplExecuteOptOutReset installs as initSuccessLambda.
 */
package com.selrator.appex

import kotlin.jvm.internal.Lambda

internal object ArityAppImplExecuteOptOutInitSuccess : Lambda<Unit>(2), Function2<ArityApp, ArityApp.InitializationType, Unit> {
    override fun invoke(p1: ArityApp, p2: ArityApp.InitializationType) {
    }
}
