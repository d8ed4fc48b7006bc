/*
 * No-op handler for an initialization failure; the failure value is ignored.
 */
package com.selrator.appex

import com.selrator.appex.core.api.registration.ArityInitializationFailure

internal object InitFailureLambda : (ArityInitializationFailure) -> Unit {
    override fun invoke(failure: ArityInitializationFailure) {}
}
