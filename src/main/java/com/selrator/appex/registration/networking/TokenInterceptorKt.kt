/*
 * Registers TokenInterceptor as a Koin singleton named TokenInterceptor and bound to Interceptor,
 * using the supplied SessionStore or else one resolved from the container.
 */
@file:JvmName("TokenInterceptorKt")

package com.selrator.appex.registration.networking

import com.selrator.appex.core.data.SessionStore
import okhttp3.Interceptor
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchTokenInterceptorModule(
    sessionStore: SessionStore? = null
): Module {
    return module {
        single(named("TokenInterceptor")) {
            TokenInterceptor(sessionStore ?: get())
        } bind Interceptor::class
    }
}
