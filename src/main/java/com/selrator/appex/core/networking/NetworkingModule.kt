/*
 * Builds a Koin module with two singleton NetworkingImpl instances, qualified "NetworkNoAuth" and
 * "NetworkingWithAuth", each bound to Networking. Arguments passed in take precedence; otherwise
 * the ExceptionManager and the Retrofit are resolved from Koin, the Retrofit by "FactoryNoAuth" or
 * "FactoryWithAuth".
 */
@file:JvmName("NetworkingImplKt")

package com.selrator.appex.core.networking

import com.selrator.appex.core.ExceptionManager
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module
import retrofit2.Retrofit

const val INTERCEPTOR_HTTP_LOGGING = "HttpLoggingInterceptor"
const val INTERCEPTOR_USER_AGENT = "UserAgentInterceptor"

fun fetchNetworkingModule(
    authorizedApiFactory: Retrofit? = null,
    unauthorizedApiFactory: Retrofit? = null,
    exceptionManager: ExceptionManager? = null
) = module {

    single(named("NetworkNoAuth")) { NetworkingImpl(
        exceptionManager = (exceptionManager ?: get()),
        apiFactory = (unauthorizedApiFactory ?: get(named("FactoryNoAuth")))
    )} bind Networking::class

    single(named("NetworkingWithAuth")) { NetworkingImpl(
        exceptionManager = (exceptionManager ?: get()),
        apiFactory = (authorizedApiFactory ?: get(named("FactoryWithAuth")))
    )} bind Networking::class
}
