/*
 * Declares the header names used by UserAgentInterceptor and a Koin module that provides it as a
 * named Interceptor singleton.
 */
@file:JvmName("UserAgentInterceptorKt")

package com.selrator.appex.registration.networking

import okhttp3.Interceptor
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

const val HTTP_HEADER_UA_STRING = "User-Agent"
const val HTTP_HEADER_LIFETIME_GUID = "lifetimeGUID"
const val HTTP_HEADER_SESSION_GUID = "sessionGUID"
const val HTTP_HEADER_CUSTOM_GUID = "customGUID"

fun fetchUserAgentModule(): Module {
    return module {
        single(named("UserAgentInterceptor")) {
            UserAgentInterceptor(
                sessionStore = getOrNull(),
                userAgent = get()
            )
        } bind Interceptor::class
    }
}
