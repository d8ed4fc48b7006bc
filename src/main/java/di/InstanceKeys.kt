package di

import kotlin.reflect.KClass

import nd.Qualifier

object InstanceKeys {

    /**
     * Fields are joined by colons as class, qualifier, scope; a null qualifier leaves the middle
     * field empty.
     */
    fun createInstanceKey(clazz: KClass<*>, qualifier: Qualifier?, scopeQualifier: Qualifier): String =
        "${rd.a_2.a(clazz)}:${qualifier?.value ?: ""}:$scopeQualifier"
}
