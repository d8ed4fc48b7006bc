/*
 * Builds an OkHttp client once, on first access, with the given interceptors added in list order,
 * and can evict its response cache.
 */
package com.selrator.appex.registration.networking

import com.selrator.appex.core.observable.BaseObservableImpl
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class ClientAuthOkHttpImpl(
    clientBuilder: OkHttpClient.Builder,
    interceptors: List<Interceptor>
) : ClientAuthOkHttp, BaseObservableImpl<ClientAuthOkHttp.Listener>() {
    var clientBuilder: OkHttpClient.Builder = clientBuilder

    init {
        interceptors.forEach { interceptor ->
            this.clientBuilder = this.clientBuilder.addInterceptor(interceptor)
        }
    }

    /**
     * Builder changes made after the first access no longer reach this client.
     */
    override val client: OkHttpClient by lazy {
        clientBuilder.build()
    }

    override fun clearCache() {
        // Does nothing when the client has no cache.
        client.cache?.evictAll()
    }
}
