/*
 * Zero-argument shutdown callback whose invoke body is empty, so invoking it has no effect.
 */
package com.selrator.appex

object ShutdownNoOpAction : Function0<Unit> {
    override fun invoke() {
    }
}
