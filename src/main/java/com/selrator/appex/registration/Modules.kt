package com.selrator.appex.registration

import com.selrator.appex.registration.data.fetchSessionStoreModule
import com.selrator.appex.registration.encryption.fetchCipherWrapperModule
import com.selrator.appex.registration.encryption.fetchEncoderModule
import com.selrator.appex.registration.encryption.fetchEncryptionModule
import com.selrator.appex.registration.encryption.fetchEncryptionParamsModule
import com.selrator.appex.registration.networking.fetchClientAuthModule
import com.selrator.appex.registration.networking.fetchClientCache
import com.selrator.appex.registration.networking.fetchHttpLoggingInterceptor
import com.selrator.appex.registration.networking.fetchRegistrationRepositoryModule
import com.selrator.appex.registration.networking.fetchSessionInterceptorModule
import com.selrator.appex.registration.networking.fetchTokenInterceptorModule
import com.selrator.appex.registration.networking.fetchUserAgentModule
import com.selrator.appex.registration.networking.convert.fetchSessionConverterModule
import com.selrator.appex.registration.networking.di.fetchAuthorizedNetworkModule
import com.selrator.appex.registration.networking.endpoint.fetchReconnectEndpointProviderModule
import com.selrator.appex.registration.networking.endpoint.fetchRegistrationEndpointModule
import com.selrator.appex.registration.networking.fetchTokenRefreshModule
import org.koin.core.module.Module
import org.koin.dsl.module
import unnamed.CacheModule

/**
 * @exclude
 */
internal val registrationModules: List<Module> = listOf(
    fetchAuthorizedNetworkModule(),
    module(moduleDeclaration = CacheModule(null, null)), fetchCipherWrapperModule(), fetchClientAuthModule(),
    fetchClientCache(),
    fetchEncoderModule(), fetchEncryptionModule(),
    fetchEncryptionParamsModule(), fetchReconnectEndpointProviderModule(),
    fetchRegistrationEndpointModule(), fetchRegistrationModule(),
    fetchRegistrationRepositoryModule(), fetchSessionConverterModule(),
    fetchSessionInterceptorModule(), fetchSessionStoreModule(), fetchTokenInterceptorModule(),
    fetchTokenRefreshManagerModule(), fetchTokenRefreshModule(), fetchUserAgentModule(),
    fetchHttpLoggingInterceptor()
)
