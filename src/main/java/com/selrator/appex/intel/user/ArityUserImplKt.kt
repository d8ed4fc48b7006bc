/*
 * Registers one ArityUserImpl per Koin container, bound as ArityUser, with each non-null argument
 * replacing its container lookup.
 */
@file:JvmName("ArityUserImplKt")

package com.selrator.appex.intel.user

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.intel.user.networking.UserRepository
import com.selrator.appex.logging.ArityLogging
import com.selrator.sdk.config.ConfigurationProvider
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchArityUserModule(
	repository: UserRepository? = null,
	exceptionManager: ExceptionManager? = null,
	configurationProvider: ConfigurationProvider? = null,
	logger: ArityLogging? = null
): Module {
	return module {
		single {
			// The repository and exception manager must be resolvable from the container. The
			// configuration provider and logger are optional: a missing provider leaves every
			// feature enabled, and a missing logger means nothing is logged.
			ArityUserImpl(
				repository = repository ?: get(),
				exceptionManager = exceptionManager ?: get(),
				configurationProvider = configurationProvider ?: getOrNull(),
				logger = logger ?: getOrNull()
			)
		} bind ArityUser::class
	}
}
