/*
 * Collects the user converter, endpoint and repository Koin modules, plus one more, into a single
 * list so they can be loaded together.
 */
package com.selrator.appex.intel.user

import com.selrator.appex.intel.user.networking.fetchUserRepoModule
import com.selrator.appex.intel.user.networking.convert.fetchUserConverterModule
import com.selrator.appex.intel.user.networking.endpoint.fetchUserEndpointModule
import org.koin.core.module.Module

val userIntelModules: List<Module> =
    listOf(fetchArityUserModule(), fetchUserConverterModule(), fetchUserEndpointModule(), fetchUserRepoModule())
