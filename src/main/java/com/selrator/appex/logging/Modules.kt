package com.selrator.appex.logging

import com.selrator.appex.logging.convert.arityLoggingConverterModule
import com.selrator.appex.logging.data.db.fetchLoggingDatabaseModule
import com.selrator.appex.logging.http.fetchLoggingEndpointModule
import com.selrator.sdk.config.ConfigurationProvider
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Provides a list of Koin modules associated with logging functionality.
 *
 * @param realtimeExceptionLogging
 *
 * Boolean flag indicating whether the exceptions should be synced in real time
 *
 * @param loggingProvider
 *
 * Implementation of the [LoggingProvider] interface
 *
 * @param configurationProvider
 *
 * Customized [ConfigurationProvider]
 *
 * @return A list of Koin modules associated with logging functionality.
 */
fun fetchLoggingModules(
    realtimeExceptionLogging: Boolean? = null,
    loggingProvider: LoggingProvider?,
    configurationProvider: ConfigurationProvider? = null
): List<Module> {
    // These four modules are always included, and the provider module is appended last.
    val koinModules: MutableList<Module> = mutableListOf(
        arityLoggingConverterModule(),
        fetchLoggingDatabaseModule(),
        arityLoggingModule(),
        fetchLoggingEndpointModule()
    )

    koinModules.add(
        loggingProviderModule(
            configurationProvider,
            realtimeExceptionLogging,
            loggingProvider
        )
    )
    return koinModules
}

fun loggingProviderModule(
    configurationProvider: ConfigurationProvider?,
    realtimeExceptionLogging: Boolean?,
    loggingProvider: LoggingProvider?
) = module {
    // LoggingProvider is bound only when a provider is passed.
    loggingProvider?.let { provider ->
        single<LoggingProvider> { provider } bind LoggingProvider::class
    }
    single {
        // An explicit provider takes precedence over one registered in Koin. If neither exists,
        // LoggingConfigImpl falls back to its defaults.
        val configProvider =
            configurationProvider ?: getOrNull<ConfigurationProvider>()
        // A null flag keeps the constructor default of false.
        realtimeExceptionLogging?.let {
            LoggingConfigImpl(configProvider, it)
        } ?: LoggingConfigImpl(configProvider)
    } bind LoggingConfig::class
}
