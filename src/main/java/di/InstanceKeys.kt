/*
 * Builds a string key of class full name, qualifier value or empty, and scope qualifier,
 * colon-joined.
 */
package di

import kotlin.reflect.KClass

import org.koin.core.qualifier.Qualifier
import org.koin.ext.getFullName

object InstanceKeys {

    fun createInstanceKey(clazz: KClass<*>, qualifier: Qualifier?, scopeQualifier: Qualifier): String =
        "${clazz.getFullName()}:${qualifier?.value ?: ""}:$scopeQualifier"
}
