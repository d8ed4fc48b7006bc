/*
 * A no-op success handler that ArityAppImplExecuteLogOutShutdown installs as ArityAppImpl's
 * initSuccessLambda.
 */
package com.selrator.appex

import kotlin.jvm.internal.Lambda

internal object ArityAppImplExecuteLogOutInitSuccess : Lambda<Unit>(2), Function2<ArityApp, ArityApp.InitializationType, Unit> {
    override fun invoke(p1: ArityApp, p2: ArityApp.InitializationType) {
    }
}
