package com.selrator.appex.core

import com.selrator.appex.core.observable.BaseObservableImpl
import kotlinx.coroutines.CoroutineScope

/**
 * Implementation for [ExceptionManager]
 * Uses injected CoroutineScope for notifying registered exception listeners.
 */
internal class ExceptionManagerImpl constructor(
    override val scope: CoroutineScope
) : BaseObservableImpl<ExceptionManager.ArityExceptionListener>(), ExceptionManager {
    override fun notifyExceptionOccurred(e: java.lang.Exception) {
        // Delivery goes through BaseObservableImpl's notify, which the class doc ties to the
        // injected scope.
        notify {
            onExceptionOccurred(e)
        }
    }
}
