package di

import jd.c_2
import ld.Module

/**
 * Being a data class, equality compares both the module and the factory.
 */
data class KoinDefinition(val module: Module, val factory: c_2)
