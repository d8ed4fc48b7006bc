/*
 * Builds a dependency-injection module holding one shared PermissionCheckImpl, bound as
 * PermissionCheck; each argument left null is taken from the graph instead.
 */
package com.selrator.appex.core.permission

import android.content.Context
import android.content.SharedPreferences
import com.selrator.appex.logging.ArityLogging
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module

internal fun fetchPermissionCheckerModule(context: Context? = null, sharedPreferences: SharedPreferences? = null, logger: ArityLogging? = null) = module {
    single {
        PermissionCheckImpl(
            context = context ?: androidContext(),
            sharedPreferences = sharedPreferences ?: get(),
            logger = logger ?: try {
                // A logger that is not defined, or whose lookup throws, leaves the logger null
                // rather than failing creation.
                getOrNull<ArityLogging>()
            } catch (e: Exception) {
                null
            },
        )
    } bind PermissionCheck::class
}
