/*
 * Pairs a Koin module with one instance factory as a value.
 */
package di

import org.koin.core.instance.InstanceFactory
import org.koin.core.module.Module

data class KoinDefinition(val module: Module, val factory: InstanceFactory<*>)
