/*
 * A shared no-op failure handler that ArityAppImplExecuteLogOutShutdown installs as ArityAppImpl's
 * initFailureLambda, so failures routed through that field do nothing.
 */
package com.selrator.appex

import com.selrator.appex.core.api.registration.ArityInitializationFailure
import kotlin.jvm.internal.Lambda

internal object ArityAppImplExecuteLogOutInitFailure : Lambda<Unit>(1), Function1<ArityInitializationFailure, Unit> {
    override fun invoke(it: ArityInitializationFailure) {
    }
}
