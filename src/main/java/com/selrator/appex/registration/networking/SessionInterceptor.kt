package com.selrator.appex.registration.networking

import okhttp3.Interceptor

/**
 * The interceptor that keeps authorized calls going with a valid session token.
 */
interface SessionInterceptor : Interceptor
