/*
 * Lets a property be read and written through Kotlin delegation while its value lives in an
 * AtomicReference, using its get and set.
 */
package com.selrator.appex.core.operators

import java.util.concurrent.atomic.AtomicReference
import kotlin.reflect.KProperty

/**
 * Property delegate backed by an [AtomicReference].
 */
class Atomic<V : Any?>(value: V? = null) : AtomicReference<V>(value) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): V {
        return get()
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        set(value)
    }
}
