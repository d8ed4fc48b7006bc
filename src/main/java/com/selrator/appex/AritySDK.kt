/*
 * Static entry point: apps call incubate with a Context, then with a provider, and afterwards
 * reach the ArityApp through arity(), all backed by one ArityGlobalImpl.
 */
package com.selrator.appex

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.selrator.appex.core.api.registration.ArityInitializationFailure
import com.selrator.appex.driving.isDrivingEngineEnabled
import com.selrator.appex.provider.ArityProvider

object AritySDK {

    /**
     * Created on first access and then shared by every call in this object.
     */
    internal val global: ArityGlobal by lazy {
        ArityGlobalImpl()
    }

    /**
     * The primary interface to Arity's SDK. Returns the initialized [ArityApp]
     * or throws [ArityNotInitializedException].
     */
    @JvmStatic
    @Throws(ArityNotInitializedException::class)
    fun arity(): ArityApp {
        // Any exception here, including the one thrown for a null instance, is rethrown as
        // ArityNotInitializedException with the original as its cause.
        try {
            return global.instance ?: throw ArityNotInitializedException()
        } catch (ex: Exception) {
            throw ArityNotInitializedException(cause = ex)
        }
    }

    @JvmStatic
    fun isDrivingEngineRunning() =
        isDrivingEngineEnabled()

    @JvmStatic
    fun isInitialized() =
        global.isInitialized

    @JvmStatic
    @Throws(ArityAlreadyInitializedException::class, ArityInitializationFailure::class)
    internal fun with(provider: ArityProvider): ArityApp {
        // Checking the incubated flag first means a missing Context is reported as an
        // ArityInitializationFailure instead of a lateinit error.
        if (this.global.isIncubated) {
            return this.global.initialize(provider) ?: throw ArityInitializationFailure()
        } else {
            throw ArityInitializationFailure("Context was not provided to the Arity SDK")
        }
    }

    fun incubate(context: Context) = global.incubate(context)

    val provider: ArityProvider
        get() {
            return global.provider
        }

    @VisibleForTesting
    internal fun removeInstance(onComplete: () -> Unit = {}) {
        this.global.reset()
        onComplete.invoke()

    }
}
