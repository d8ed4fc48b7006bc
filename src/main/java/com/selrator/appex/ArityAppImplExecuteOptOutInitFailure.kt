/*
 * A shared no-op failure handler that ArityAppImplExecuteOptOutReset installs as ArityAppImpl's
 * initFailureLambda.
 */
package com.selrator.appex

import com.selrator.appex.core.api.registration.ArityInitializationFailure
import kotlin.jvm.internal.Lambda

internal object ArityAppImplExecuteOptOutInitFailure : Lambda<Unit>(1), Function1<ArityInitializationFailure, Unit> {
    override fun invoke(it: ArityInitializationFailure) {
    }
}
