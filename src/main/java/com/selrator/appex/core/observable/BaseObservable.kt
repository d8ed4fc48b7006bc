/*
 * Register and unregister take non-null listeners, as the Any bound on ListenerType requires.
 */
package com.selrator.appex.core.observable

/**
 * A source of events that listeners register with; [BaseObservableImpl] keeps the set of listeners.
 */
interface BaseObservable<ListenerType : Any> {
    fun registerListener(listener: ListenerType)

    fun unregisterListener(listener: ListenerType)
}
