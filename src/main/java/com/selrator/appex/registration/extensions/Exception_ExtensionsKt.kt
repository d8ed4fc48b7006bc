@file:JvmName("Exception_ExtensionsKt")

package com.selrator.appex.registration.extensions

import kotlin.reflect.KClass

fun <T> Exception.multiCatch(vararg checked: KClass<out Throwable?>, block: (e: Exception) -> T): T {
    // Matches the exact runtime class only, so subclasses of a listed type are rethrown.
    return if (this::class in checked) this.let {
        block(this)
    } else throw this
}
