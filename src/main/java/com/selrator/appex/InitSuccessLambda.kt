/*
 * No-op initialization success handler; the app and type are ignored.
 */
package com.selrator.appex

internal object InitSuccessLambda : (ArityApp, ArityApp.InitializationType) -> Unit {
    override fun invoke(arityApp: ArityApp, type: ArityApp.InitializationType) {}
}
