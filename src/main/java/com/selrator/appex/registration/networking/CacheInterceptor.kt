package com.selrator.appex.registration.networking

import okhttp3.Interceptor

/**
 * An interceptor that sets the caching of responses for the http cache (online and offline).
 */
interface CacheInterceptor : Interceptor
