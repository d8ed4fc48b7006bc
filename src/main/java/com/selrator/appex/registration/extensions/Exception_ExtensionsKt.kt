@file:JvmName("Exception_ExtensionsKt")

package com.selrator.appex.registration.extensions

import kotlin.reflect.KClass

fun <T> Exception.multiCatch(vararg checked: KClass<out Throwable?>, block: (e: Exception) -> T): T {
    // Matches a listed type or any of its subclasses; anything else is rethrown.
    return if (checked.any { it.isInstance(this) }) this.let {
        block(this)
    } else throw this
}
