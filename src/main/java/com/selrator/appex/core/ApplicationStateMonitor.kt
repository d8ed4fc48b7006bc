/*
 * Tracks whether the app process is in the foreground or background by observing the process
 * lifecycle. onResume and onStop feed notify, which stores the latest state for currentState and
 * passes it to every registered callback.
 */
package com.selrator.appex.core

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.selrator.appex.core.operators.Atomic
import com.selrator.appex.logging.DeviceSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal object ApplicationStateMonitor : DefaultLifecycleObserver, CoroutineScope {

    override val coroutineContext: CoroutineContext = Dispatchers.Default

    init {
        // The observer is registered from the main dispatcher because lifecycle observers must be
        // added on the main thread. Until the first onResume arrives, the state stays UNKNOWN.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                ProcessLifecycleOwner.get().lifecycle.addObserver(this@ApplicationStateMonitor)
            } catch (e: Exception) {
                Log.e("AritySDK", Log.getStackTraceString(e))
            }
        }
    }

    private var applicationState by Atomic(DeviceSnapshot.ApplicationState.UNKNOWN)

    fun currentState() = applicationState

    internal val listeners by Atomic(mutableListOf<(DeviceSnapshot.ApplicationState) -> Unit>())

    /**
     * Each change runs in its own coroutine on Dispatchers.Default. Listeners are therefore called
     * off the main thread, and currentState may still return the earlier value just after a
     * lifecycle callback.
     */
    private fun notify(state: DeviceSnapshot.ApplicationState) = launch {
        applicationState = state
        listeners.forEach {
            it(state)
        }
    }

    internal fun onApplicationEntersBackground() {
        notify(DeviceSnapshot.ApplicationState.BACKGROUND)
    }

    internal fun onApplicationEntersForeground() {
        notify(DeviceSnapshot.ApplicationState.FOREGROUND)
    }

    override fun onResume(owner: LifecycleOwner) {
        onApplicationEntersForeground()
        super.onResume(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        onApplicationEntersBackground()
        super.onStop(owner)
    }

    interface Listener {
        fun onDeviceStateChanged(state: DeviceSnapshot.ApplicationState)
    }

    fun subscribe(listener: Listener) {
        listeners += listener::onDeviceStateChanged
    }
}
