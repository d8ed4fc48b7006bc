package com.selrator.appex.core.observable

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.operators.Atomic
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseObservableImpl<ListenerType : Any> : BaseObservable<ListenerType> {
    /**
     * The delegate makes only the reference atomic; changes to the set's contents are guarded by
     * synchronizing on the set.
     */
    private val listenerSet: MutableSet<ListenerType> by Atomic(mutableSetOf())
    val listeners: Set<ListenerType>
        get() = synchronized(listenerSet) {
            try {
                Collections.unmodifiableSet(LinkedHashSet(listenerSet))
            } catch (e: Exception) {
                linkedSetOf()
            }
        }
    open val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    open val exceptionManager: ExceptionManager? = null

    /**
     * This event will be automatically run on a worker thread and will notify listeners of an event
     * @param onComplete is the callback that informs that publishing has finished
     * @param event is the lambda that will iterate through your listeners and do something with them
     */
    fun notify(
        onComplete: () -> Unit = {},
        event: ListenerType.() -> Unit
    ) {
        // Listeners run one after another on scope, not the caller's thread; onComplete runs in
        // finally, so it fires even when publishing fails or no listener is registered.
        scope.launch {
            try {
                val currentListeners = listeners
                if (currentListeners.isNotEmpty()) {
                    for (listener in currentListeners) {
                        try {
                            listener.event()
                        } catch (e: Exception) {
                            // A failing listener does not stop the others from being notified
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures while publishing are ignored
            } finally {
                onComplete.invoke()
            }
        }
    }

    /**
     * This event will be automatically run on a worker thread and will notify listeners of an event
     * @param data is the data to pass to each listener
     * @param onComplete is the callback that informs that publishing has finished
     * @param event is the lambda that will iterate through your listeners and do something with them
     */
    fun <T> notify(
        data: T,
        onComplete: () -> Unit = {},
        event: suspend ListenerType.(data: T) -> Unit
    ) {
        // Because event may suspend, a listener that suspends delays every listener after it.
        scope.launch {
            try {
                val currentListeners = listeners
                if (currentListeners.isNotEmpty()) {
                    for (listener in currentListeners) {
                        try {
                            listener.event(data)
                        } catch (e: Exception) {
                            // A failing listener does not stop the others from being notified
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures while publishing are ignored
            } finally {
                onComplete.invoke()
            }
        }
    }

    /**
     * Unregistering first means registering a listener again does not duplicate it and moves it to
     * the end of the notification order.
     */
    override fun registerListener(listener: ListenerType) {
        // Synchronized because removing and adding automatically should be considered atomic
        // in the situations where you are blindly adding/removing on an event
        synchronized(listenerSet) {
            // The lock is reentrant, so the nested lock in unregisterListener does not block.
            unregisterListener(listener)
            try {
                listenerSet.add(listener)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Removing a listener that was never registered leaves the set unchanged.
     */
    override fun unregisterListener(listener: ListenerType) {
        synchronized(listenerSet) {
            try {
                if (
                    listenerSet.isNotEmpty() &&
                    listenerSet.contains(listener)
                ) {
                    listenerSet.remove(listener)
                }
            } catch (e: Exception) {
            }
        }
    }
}
