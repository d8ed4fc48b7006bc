/*
 * Builds a Koin module that registers the given provider and one ArityDeviceSnapshot built from
 * it, so the snapshot can be resolved as DeviceSnapshot, UserAgent or ConfigurationSetupModel.
 */
package com.selrator.appex.log

import android.content.Context
import com.selrator.appex.core.api.CoreArityProvider
import com.selrator.appex.core.api.common.UserAgent
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.logging.DeviceSnapshot
import com.selrator.appex.provider.ArityProvider
import com.selrator.sdk.config.ConfigurationSetupModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.binds
import org.koin.dsl.module

fun deviceSnapshotModule(
    provider: ArityProvider,
    context: Context? = null,
    sessionStore: SessionStore? = null,
): Module = module {
    // The provider is also bound as CoreArityProvider, so a request for either type returns this
    // same instance.
    single<ArityProvider> { provider } binds arrayOf(
        CoreArityProvider::class,
        ArityProvider::class
    )
    single<ArityDeviceSnapshot> {
        ArityDeviceSnapshot(
            context ?: androidContext(),
            provider,
            sessionStore ?: get(),
        )
    } binds arrayOf(
        DeviceSnapshot::class,
        UserAgent::class,
        ConfigurationSetupModel::class
    )
}
